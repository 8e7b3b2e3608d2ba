/*
 * Two-tab screen for study plans: a ViewPager holds "my plans" and the plan square, kept in step
 * with a RadioGroup in both directions. The add button opens CreatePlanActivity for a result with
 * request code 104 and passes a returned plan to the my-plans fragment. onResume refreshes that
 * fragment when the shared static flag Constant.studyPlanChange was set elsewhere.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament;
import com.daltetec.com.xichuangzhu.plan.fragment.PlanSquareFragment;
import com.daltetec.com.xichuangzhu.utils.Constant;

import java.util.ArrayList;

public class MyPlanActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private ViewPager vp;
    private ArrayList<Fragment> fragments;
    private MyPlanFrament planFrament;
    private PlanSquareFragment squareFragment;
    private ImageView planAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each change triggers one refresh.
        if(Constant.studyPlanChange){
            Constant.studyPlanChange = false;
            planFrament.autoRefresh();
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        planAdd = (ImageView) findViewById(R.id.plan_add);
        planAdd.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.msg_radio_group);
        vp = (ViewPager) findViewById(R.id.plan_vp);
        // Page order, 0 for my plans and 1 for the square, must match the order of the
        // RadioGroup's children, because onPageSelected maps a page index to getChildAt(position).
        fragments = new ArrayList<>();
        planFrament = new MyPlanFrament();
        fragments.add(planFrament);
        squareFragment = new PlanSquareFragment();
        fragments.add(squareFragment);
        vp.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than R.id.my selects the square page.
                if (i == R.id.my) {
                    vp.setCurrentItem(0);
                } else {
                    vp.setCurrentItem(1);
                }
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.plan_add:
                createAlert();
                break;
        }
    }

    private void createAlert() {
        // 104 is the request code that onActivityResult matches.
        startActivityForResult(new Intent(this,CreatePlanActivity.class),104);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; data is null when CreatePlanActivity finishes without setting
        // a result, as on back, so that case is skipped.
        if(requestCode == 104 && data != null){
            planFrament.updateData(data);
        }
    }
}
