/*
 * Shows one user's following or followers list in a single-page ViewPager. The user (as an AVUser)
 * and type 0 or 1 come from the intent. The type sets the title and is passed to the
 * MyAttentionListView that builds the page. When a page is selected, the radio button at the same
 * index is checked.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.MyAttentionListView;

import java.util.ArrayList;
import java.util.List;

public class UserFollFansActivity extends XCZBaseFragmentActivity {
    private AVUser user;
    private int type;
    private TextView title;
    private ViewPager vp;
    private RadioGroup radioGroup;
    /**
     * Each MyAttentionListView created by the pager is added here.
     */
    List<MyAttentionListView> attentionListViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foll_fans);
        user = getIntent().getParcelableExtra("user");
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_text);
        // Type 0 gets the following title; any other value gets the followers title.
        title.setText(type == 0 ? "TA的关注" : "TA的粉丝");
        radioGroup = (RadioGroup) findViewById(R.id.attention_group);
        vp = (ViewPager) findViewById(R.id.attention_vp);
        vp.setAdapter(new MyPagerAdapter());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Needs the radio group's children to be RadioButtons in page order; a child that
                // is not a RadioButton would fail this cast.
                RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The pager has one page, so ViewPager clamps type 1 to page 0. The list still follows
        // type, because type is passed to MyAttentionListView.
        vp.setCurrentItem(type);
    }


    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page content comes from MyAttentionListView, built with the same type and user
            // this activity read.
            MyAttentionListView stv = new MyAttentionListView(UserFollFansActivity.this, type, user);
            attentionListViews.add(stv);
            View v = stv.getView();
            container.addView(v);
            return v;
        }
    }
}
