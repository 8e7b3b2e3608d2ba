/*
 * A ListView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size the remaining 30 bits can hold; AT_MOST with that size lets the list take as much
        // height as its rows need.
        int expandHeightMeasureSpec  = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        //以尽可能大的高度测量，使列表完全展开
        setMeasuredDimension(widthMeasureSpec, expandHeightMeasureSpec);
        // The super call measures the rows against the large AT_MOST bound and replaces the
        // dimension set just above with the real content height.
        super.onMeasure(widthMeasureSpec, expandHeightMeasureSpec);
    }
}
