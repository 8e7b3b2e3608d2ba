/*
 * Spring Festival feature screen: a ViewPager with two fragments (customs and poems, then
 * couplets) whose tabs come from the pager's titles.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;

import java.util.ArrayList;

/**
 * 春节专题：春节（习俗、诗词）和春联两页
 */
public class SpringFestivalActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_festival);
        ((TextView) findViewById(R.id.title_text)).setText("春节");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The fragment order sets the page order and must line up with the title array below.
        fragments.add(new SpringChunFragment());
        fragments.add(new SpringLianFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.spring_vp);
        // Titles are matched by index: page 0 is "春节" and page 1 is "春联".
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments, new String[]{"春节", "春联"}));
        ((TabLayout) findViewById(R.id.spring_tab)).setupWithViewPager(viewPager);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
