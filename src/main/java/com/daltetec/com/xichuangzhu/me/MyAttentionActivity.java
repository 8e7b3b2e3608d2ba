/*
 * Shows follow lists for the current user. Types 0 and 1 from the intent show one page under a
 * fixed title, and type 2 shows two pages that are switched with a radio group. The radio group
 * and the ViewPager are kept in step both ways: checking a button moves the pager, and swiping to
 * a page checks the button at the same index. Each page is a MyAttentionListView built for the
 * current user and collected in attentionListViews.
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
import com.daltetec.com.xichuangzhu.widget.MyAttentionListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends MyBaseActivity {

    private int type ;
    private RadioGroup radioGroup;
    private TextView title;
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // Defaults to 0, the single-page layout titled with the myattention string.
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
    private void initView() {
        title = (TextView) findViewById(R.id.title_text);
        TextView back = (TextView) findViewById(R.id.back_text);
        back.setText("我");
        radioGroup = (RadioGroup)findViewById(R.id.attention_group);
        vp = (ViewPager)findViewById(R.id.attention_vp);
        // Any type other than 0 or 1 shows the radio group in place of the title. Only type 2 also
        // gets two pages from the adapter.
        if (type == 0 || type == 1){
            title.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            title.setText(getString(type == 0?R.string.myattention:R.string.attentionme));
        }else{
            title.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.attention_button:
                        // false switches pages without the scroll animation.
                        vp.setCurrentItem(0,false);
                        break;
                    case R.id.attentioned_button:
                        vp.setCurrentItem(1,false);
                        break;
                }
            }
        });
        vp.setAdapter(new MyPagerAdapter());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the radio group's child at the page index. This requires the buttons to be
                // its children in page order, so page 1 checks the second child.
                RadioButton button = (RadioButton) radioGroup.getChildAt(position);
                button.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Collects each page list view the adapter creates, in the order they are created.
     */
    List<MyAttentionListView> attentionListViews = new ArrayList<>();

    private class MyPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // Two pages only for type 2; every other type gets one.
            return type == 2 ? 2 : 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyAttentionListView attentionListView;
            // With two pages, the page index serves as the list kind (0, then 1). Otherwise the
            // single page is given type itself.
            if (type == 2){
                attentionListView = new MyAttentionListView(MyAttentionActivity.this,
                        position, AVUser.getCurrentUser());
            }else{
                attentionListView = new MyAttentionListView(MyAttentionActivity.this,
                        type, AVUser.getCurrentUser());
            }
            attentionListViews.add(attentionListView);
            View view = attentionListView.getView();
            container.addView(view);
            return view;
        }
    }
}
