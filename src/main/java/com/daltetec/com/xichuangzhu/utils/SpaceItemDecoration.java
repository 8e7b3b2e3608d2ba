/*
 * Adds equal spacing around every RecyclerView item: each side gets half the given space, so two
 * neighbours together leave the full space between them.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目间距：左右各留 horizontalSpace 的一半，上下各留 verticalSpace 的一半（px）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace;
    private int verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops odd remainders, e.g. 15 px gives 7 per side, so the gap between
        // items is 14 px and the outer edges get 7 px.
        outRect.left = horizontalSpace / 2;
        outRect.right = horizontalSpace / 2;
        outRect.top = verticalSpace / 2;
        outRect.bottom = verticalSpace / 2;
    }
}
