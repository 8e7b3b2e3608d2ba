/*
 * Pages through a fixed list of fragments, with optional titles matched by position. getPageTitle
 * returns an empty title for any position beyond the titles array or when no titles were given.
 * getTabView builds a custom tab from the tab layout and shows its image only on the first tab.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] arrTitles;


    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

    }

    public HomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public HomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.arrTitles = titles;
    }

    /**
     * Needs the fragments list from the second or third constructor; the one-argument constructor
     * leaves it null.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (arrTitles != null && position < arrTitles.length ) {
            return arrTitles[position];
        } else {
            return "";
        }
    }

    /**
     * Unlike getPageTitle, this needs titles to be set and the position to lie inside them.
     */
    public View getTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_view_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_name);
        tv.setText(arrTitles[position]);
        ImageView tabIv = (ImageView) v.findViewById(R.id.tab_iv);
        if (position == 0) {
            tabIv.setVisibility(View.VISIBLE);
        } else {
            tabIv.setVisibility(View.GONE);
        }
        return v;
    }
}
