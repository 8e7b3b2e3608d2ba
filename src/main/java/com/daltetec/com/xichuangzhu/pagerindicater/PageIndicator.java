package com.daltetec.com.xichuangzhu.pagerindicater;

import android.support.v4.view.ViewPager;

/**
 * An indicator is itself the pager's page-change listener, so callers register their own listener
 * through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     *   set a OnPageChangeListener for developer who used custom indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * notifyDataSetChanged when adapter data set changed;
     */
    public void notifyDataSetChanged();

}
