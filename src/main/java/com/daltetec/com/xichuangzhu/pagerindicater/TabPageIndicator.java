/*
 * Horizontally scrolling tab strip that mirrors a ViewPager. It registers itself as the pager's
 * page-change listener and builds one tab view per adapter page through a caller-supplied
 * ViewHolderCreator. It keeps the tabs' selected state and scroll position in step with the
 * current page, and forwards page events to an optional outside listener. Tapping a tab switches
 * pages, or reports a reselect if that tab is already current. Call setViewHolderCreator before
 * setViewPager, because binding a pager builds the tabs at once using the creator.
 */
package com.daltetec.com.xichuangzhu.pagerindicater;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab strip bound to a ViewPager. The only child is a LinearLayout holding one view per
 * page, in page order; the views come from the ViewHolderCreator set by the caller.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Told when the user taps the tab of the page already showing.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    public interface ViewHolderCreator {
        ViewHolderBase createViewHolder();
    }

    /**
     * One holder per tab: createView builds the tab's view once, and updateView restyles it each
     * time the selected page changes.
     */
    public interface ViewHolderBase {
        View createView(LayoutInflater layoutInflater, int position);

        void updateView(int position, boolean isSelected);
    }

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    private ViewHolderCreator viewHolderCreator;
    /**
     * Parallel to tabLayout's children: index i holds the holder for child view i.
     */
    private List<ViewHolderBase> holders = new ArrayList<>();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets tabs with weight fill the width when they are narrower than the strip.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the strip scroll when the tabs together are wider than the
        // view.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewHolderCreator(ViewHolderCreator creator) {
        viewHolderCreator = creator;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing, so this listener is never added twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the old pager so it no longer drives this strip.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        viewPager.setCurrentItem(initialPosition);
        // Selecting directly keeps the strip right even when the pager raises no selection event,
        // as when the page is unchanged.
        selectTab(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier listener; only one outside listener is kept.
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so call this after the adapter's page count changes. A
        // pager without an adapter yields no tabs.
        tabLayout.removeAllViews();
        holders.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            ViewHolderBase holder = viewHolderCreator.createViewHolder();
            View tab = holder.createView(inflater, i);
            // A final copy of the loop index, so each click listener captures its own page.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current tab is a reselect; any other tap switches the page.
                    if (viewPager.getCurrentItem() == index && tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(index);
                    } else {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            holders.add(holder);
            tabLayout.addView(tab);
        }
        // Marks the pager's current page as selected in the new holders.
        selectTab(viewPager.getCurrentItem());
        requestLayout();
    }

    private void selectTab(int position) {
        // Every holder is updated first, so exactly one tab shows as selected. After that, an
        // out-of-range position returns before any scrolling.
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).updateView(i, i == position);
        }
        if (position < 0 || position >= tabLayout.getChildCount()) {
            return;
        }
        final View tab = tabLayout.getChildAt(position);
        // Scrolls after layout so the tab's position is known; the selected tab ends up centred.
        post(new Runnable() {
            @Override
            public void run() {
                // In a 400 px strip, a 100 px tab at left 500 scrolls to 500 - 150 = 350, which
                // places the tab at 150..250, the centre. smoothScrollTo clamps the value at the
                // strip's ends.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before the outside listener hears of the change.
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
