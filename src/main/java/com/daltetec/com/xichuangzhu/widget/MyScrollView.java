/*
 * Forwards each over-scroll event from ScrollView to one listener, adding the height of the first
 * child so the listener can compare scrollY with the size of the content.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports when a scroll hits its top or bottom edge.
 */
public class MyScrollView extends ScrollView {
    private OnOverScrollListener listener;

    public interface OnOverScrollListener {
        /** maxScrollY is the height of the content. */
        void onOverScroll(int scrollY, boolean clampedY, int maxScrollY);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the reports.
     */
    public void setOnOverScrollLintener(OnOverScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (listener != null) {
            // A ScrollView holds a single child; with no child the content height is reported as
            // 0.
            int content = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            listener.onOverScroll(scrollY, clampedY, content);
        }
    }
}
