/*
 * Shares touch handling between a ScrollView and an AppBarLayout given through setParent. A press
 * stops the parent from intercepting, and release, cancel or reaching the vertical scroll limit
 * lifts that block so the parent can take the gesture. Without setParent it behaves as a plain
 * ScrollView.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView inside a collapsing page: it keeps the touch while it can scroll and gives it back to
 * the AppBarLayout once it reaches its top or bottom edge.
 */
public class EdgeScrollView extends ScrollView {
    private AppBarLayout parent;

    public EdgeScrollView(Context context) {
        super(context);
    }

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(AppBarLayout parent) {
        this.parent = parent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parent != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Set on the press so the parent cannot take the following moves while the content
                // still scrolls.
                parent.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY is true when the scroll hit the top or bottom limit during the gesture, so the
        // parent may intercept the rest of the drag.
        if (parent != null && clampedY) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
