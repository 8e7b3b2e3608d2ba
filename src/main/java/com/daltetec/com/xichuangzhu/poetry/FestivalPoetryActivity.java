/*
 * Hosts two festival fragments in a ViewPager and lets a radio group choose the page:
 * FestivalPoetryFragment is page 0 and FestivalContentFragment page 1. initView builds the
 * fragment list and sets the adapter, and onCheckedChanged maps each radio id to a page index.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FestivalContentFragment;
import com.daltetec.com.xichuangzhu.fragment.FestivalPoetryFragment;

import java.util.ArrayList;

public class FestivalPoetryActivity extends XCZBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private ViewPager vp;
    private RadioGroup radio;
    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_poetry);
        initView();
    }

    private void initView() {
        vp = findViewById(R.id.sel_vp);
        radio = findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);
        adapter = new MyAdapter(getSupportFragmentManager());
        fragmentList = new ArrayList<>();
        fragmentList.add(new FestivalPoetryFragment());
        // The list is filled before setAdapter because the adapter reads pages from it by index.
        fragmentList.add(new FestivalContentFragment());
        vp.setAdapter(adapter);
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two fragments added in initView; a larger count would make
            // getItem index past the list.
            return 2;
        }
    }

    /**
     * The View parameter lets this serve as a click handler that closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Radio id fpost selects page 0 and fcreate page 1; any other id leaves the page
        // unchanged.
        switch (i){
            case R.id.fpost:
                vp.setCurrentItem(0);
                break;
            case R.id.fcreate:
                vp.setCurrentItem(1);
                break;
        }
    }
}
