/*
 * A FrameLayout with 2 dp of padding holds a 60 by 90 dp center-cropped image of the drawable
 * bgSrc, so the frame's background color shows only as a thin border around it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Background thumbnail of the poem background screen; a red frame marks the chosen one.
 */
public class PoetryBgView extends FrameLayout {
    private int bgSrc;

    public PoetryBgView(Context context, int bgSrc) {
        super(context);
        this.bgSrc = bgSrc;
        int pad = ScreenUtils.dip2px(context, 2);
        setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(bgSrc);
        addView(image, new LayoutParams(ScreenUtils.dip2px(context, 60), ScreenUtils.dip2px(context, 90)));
        setPoSelect(false);
    }

    public void setPoSelect(boolean select) {
        // Selection only swaps the frame color; each new view starts unselected, and getBgSrc
        // gives the caller the drawable id to apply.
        setBackgroundColor(select ? Color.parseColor("#c53c3c") : Color.TRANSPARENT);
    }

    public int getBgSrc() {
        return bgSrc;
    }
}
