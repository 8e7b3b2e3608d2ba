/*
 * A RecyclerView decoration that reserves dividerHeight pixels under every item in getItemOffsets
 * and paints a grey bar into that gap in onDraw. The bar runs from marginLeft past the left
 * padding to the right padding. With firstNoDiv set, adapter position 0 gets neither the space nor
 * the bar.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：左边距 marginLeft（px），线高 dividerHeight（px），画在每项下方
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int marginLeft;
    private int dividerHeight;
    private boolean firstNoDiv = false;
    private Paint paint;

    public DividerDecoration(Context context, int marginLeft, int dividerHeight) {
        this.marginLeft = marginLeft;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFE5E5E5);
    }

    /** 第一项（如头部）下方不画分割线 */
    public DividerDecoration setFirstNot(boolean firstNot) {
        this.firstNoDiv = firstNot;
        return this;
    }

    /** 同 setFirstNot */
    public DividerDecoration setFirstNoDIV(boolean firstNoDiv) {
        // Both setters write the same flag, so the last call wins.
        this.firstNoDiv = firstNoDiv;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Checked by adapter position, so only the item at index 0 is skipped, wherever it has
        // scrolled to.
        if (firstNoDiv && parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (firstNoDiv && parent.getChildAdapterPosition(child) == 0) continue;
            // Starts at the child's layout bottom, so the bar fills the gap getItemOffsets
            // reserved below it.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
