/*
 * Clips the ImageView's normal drawing to a rounded rectangle. Each onDraw rebuilds one reused
 * path from the view's current size, then draws the image inside that clip.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * ImageView drawn inside a rounded rectangle (avatars, covers).
 */
public class XCRoundRectImageView extends ImageView {
    private Path path = new Path();
    private RectF rect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from ScreenUtils.dip2px for 5 on every draw and is used for both x and
        // y, so each corner is a circular arc.
        float r = ScreenUtils.dip2px(getContext(), 5);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        // save/restore keeps the clip from reaching anything drawn on this canvas after the view.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
