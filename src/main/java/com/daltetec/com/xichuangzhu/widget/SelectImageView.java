/*
 * Image view that swaps between two drawable resources whenever its selected state changes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Template thumbnail: shows selectRes while selected and normalRes otherwise.
 */
public class SelectImageView extends ImageView {
    private int normalRes, selectRes;

    public SelectImageView(Context context, int normalRes, int selectRes) {
        super(context);
        this.normalRes = normalRes;
        this.selectRes = selectRes;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // With normalRes 0 the image is left to the caller and only the selected state changes.
        if (normalRes != 0) setImageResource(selected ? selectRes : normalRes);
    }
}
