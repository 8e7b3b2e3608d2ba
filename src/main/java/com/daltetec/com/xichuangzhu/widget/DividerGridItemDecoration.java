/*
 * Reserves a strip right of and below every grid cell and paints it grey, so the cells are
 * separated by divider lines. getItemOffsets makes the room and onDraw fills it, both using the
 * same pixel size.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Grid divider: a line of the given width (dp) right of and below every cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int size;
    private Paint paint = new Paint();

    public DividerGridItemDecoration(Context context, int dp) {
        // Clamped to at least one pixel, so a width of 0 dp still draws a visible line.
        size = Math.max(1, ScreenUtils.dip2px(context, dp));
        paint.setColor(Color.parseColor("#e5e5e5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs down an extra size pixels so it also fills the corner where it
            // meets the bottom strip.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
