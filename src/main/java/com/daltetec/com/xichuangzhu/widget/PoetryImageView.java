/*
 * Holds one full-size, fit-center ImageView whose drawable switches between two resource ids; it
 * starts on normalRes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Section icon of the poem page: shows selectRes when selected, normalRes otherwise.
 */
public class PoetryImageView extends FrameLayout {
    private ImageView image;
    private int selectRes, normalRes;

    public PoetryImageView(Context context, int selectRes, int normalRes) {
        super(context);
        this.selectRes = selectRes;
        this.normalRes = normalRes;
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 by -1 makes the image fill the frame.
        addView(image, new LayoutParams(-1, -1));
        setPoSelect(false);
    }

    /**
     * Only this view's drawable changes; nothing here unselects any other icon.
     */
    public void setPoSelect(boolean select) {
        image.setImageResource(select ? selectRes : normalRes);
    }
}
