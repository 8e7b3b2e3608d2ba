/*
 * Draws the normal image, then, when gifShow is set, paints a half-transparent black box with
 * white "GIF" text over the lower right corner.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Post picture that marks a GIF with a small "GIF" label in its lower right corner.
 */
public class PostImageView extends ImageView {
    private boolean gifShow;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PostImageView(Context context) {
        super(context);
    }

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifShow(boolean show) {
        gifShow = show;
        // invalidate makes onDraw run again, so the label appears or vanishes at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gifShow) return;
        int pad = ScreenUtils.dip2px(getContext(), 4);
        paint.setTextSize(ScreenUtils.dip2px(getContext(), 10));
        // The box is the text plus pad on every side; with a text size of 20 px and a pad of 8 px
        // it is 36 px tall.
        float w = paint.measureText("GIF") + pad * 2;
        float h = paint.getTextSize() + pad * 2;
        // Alpha 0x88 leaves the image partly visible under the box.
        paint.setColor(0x88000000);
        canvas.drawRect(getWidth() - w, getHeight() - h, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The baseline sits one descent above the box's inner bottom, so letters with descenders
        // stay a pad clear of the view's edge.
        canvas.drawText("GIF", getWidth() - w + pad, getHeight() - pad - paint.descent(), paint);
    }
}
