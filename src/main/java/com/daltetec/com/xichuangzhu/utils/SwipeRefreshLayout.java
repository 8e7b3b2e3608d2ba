/*
 * Extends the support-library SwipeRefreshLayout so that an upward drag at the bottom of its list
 * fires an OnLoadListener to load more items. The scrolling target is either set by
 * attachRecycleView or found among the children on the first layout. dispatchTouchEvent records
 * the raw Y of the down and move events and checks the load-more conditions when the finger lifts.
 * A load sets isLoading, and isLoading stays true until the caller calls setLoading(false, ...),
 * so no second load can start before then. isEmpty also blocks loading, and setRefreshing and
 * attachRecycleView clear it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    // 滑动到最下面时的上拉操作
    private int mLastY;
    private int mTouchSlop;
    private View mTarget; // ListView, ScrollView or RecyclerView
    private OnLoadListener mOnLoadListener;
    /**
     * Set to true when onLoad fires, and cleared only by a later setLoading(false, ...) call from
     * the caller.
     */
    private boolean isLoading = false;
    private boolean canUp = true;
    private boolean isCheckTen = true;//是否检查10条，才允许上拉加载
    /**
     * While true, load-more is suppressed; set through setLoading or setEmpty.
     */
    private boolean isEmpty = false;

    /**
     * Raw screen Y of the last ACTION_DOWN, compared with mLastY when the finger lifts.
     */
    private int mYDown;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public void setCanUp(boolean canUp) {
        this.canUp = canUp;
    }

    /**
     * A non-null target here stops onLayout from searching the children, so an attached view takes
     * precedence.
     */
    public void attachRecycleView(View view) {
        this.isEmpty = false;
        this.mTarget = view;
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child search runs only while no target is known, so it happens at most once unless
        // the target is cleared.
        if (mTarget == null) {
            getListView();
        }
    }

    /**
     * 获取ListView对象
     */
    private void getListView() {
        int childs = getChildCount();
        // If several children match, the last matching one wins.
        for (int i = 0; i < childs; i++) {
            View childView = getChildAt(i);
            if (childView instanceof ListView || childView instanceof ScrollView
                    || childView instanceof RecyclerView) {
                mTarget = getChildAt(i);
            }
        }
        if (mTarget instanceof RecyclerView){
            // Consumes the RecyclerView's touches while a refresh runs, so the list cannot be
            // scrolled during it.
            mTarget.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isRefreshing()){
                        return true;
                    }
                  return false;
                }
            });
        }
    }

    /**
     * 判断子视图是否还能向下滚动
     *
     * @return true 还能向下滚动，false 已到最底部
     */
    public boolean canChildScrollDown() {
        if (mTarget == null) {
            // With no target it reports that scrolling is still possible, which keeps the
            // load-more check from ever passing.
            return true;
        }
        if (Build.VERSION.SDK_INT < 14) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                final View lastItem = absListView.getChildAt(absListView.getChildCount() - 1);
                if (lastItem == null) {
                    return false;
                } else if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    // Once the last adapter position is visible, the list can still scroll only if
                    // the last child's bottom is greater than the bottom padding.
                    return lastItem.getBottom() > absListView.getPaddingBottom();
                } else {
                    return false;
                }
            } else {
                int scrollY = mTarget.getScrollY();
                int height = mTarget.getHeight();
                return height - scrollY > 0;
            }
        } else {
            // Direction 1 asks whether the content can still move toward its end.
            return ViewCompat.canScrollVertically(mTarget, 1);
        }
    }

    private boolean canScrollDown(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        boolean ret = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange();
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the distance is measured on screen, not inside the
                // scrolling child.
                mYDown = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 判断上拉到底部
                if ((mLastY > 0) && (mYDown - mLastY >= 100)) {
                    //判断是否禁止上拉刷新
                    if (!isLoading && !canChildScrollDown() && !isEmpty && isGtthanTen() && canUp && !isRefreshing()) {
                        // An upward drag of at least 100 px starts the load, for example a down at
                        // y=800 and a last move at y=690. Setting isLoading before onLoad makes
                        // extra releases during the load fail the check. mLastY > 0 means a move
                        // event has been recorded.
                        setLoading(true, false);
                        if (mOnLoadListener != null) {
                            mOnLoadListener.onLoad();
                        }
                    }
                }
                break;
        }
        // Every event still reaches the parent, so pull-to-refresh keeps working.
        return super.dispatchTouchEvent(event);
    }

    public void checkTen(boolean isCheck) {
        this.isCheckTen = isCheck;
    }

    private boolean isGtthanTen() {
        // With the check turned off, a list of any size may load more.
        if (!isCheckTen) return true;

        try {
            if (mTarget instanceof ListView){
                // With fewer than 10 items, for example 7, the list does not load more. A missing
                // adapter throws, and the catch below turns that into false.
                if (((ListView) mTarget).getAdapter().getCount() < 10) {
                    return false;
                }
            }else if (mTarget instanceof RecyclerView){
                if (((RecyclerView)mTarget).getAdapter().getItemCount() < 10){
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        // A ScrollView target, or a list with 10 or more items, passes this check.
        return true;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setLoading(boolean isLoad, boolean isEmpty) {
        isLoading = isLoad;
        this.isEmpty = isEmpty;
        // Marks the end of the data: the toast is shown and further loads stay blocked until a
        // refresh or a new attach.
        if (isEmpty) {
            ToastUtils.shortShowToast("暂无更多数据");
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setColors() {
        super.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // A refresh clears the end-of-data flag, so load-more works again afterward.
        isEmpty = false;
        if (refreshing) {
            // Moves the spinner's end position to 24dp below the top before it shows.
            setProgressViewOffset(false, 0, Utils.dip2px(getContext(),24));
        }
        super.setRefreshing(refreshing);

    }
}
