/*
 * Shows a TextView's text turned 90 degrees in a typeface loaded from the app's assets:
 * measurement and frame sizes are swapped, and the canvas is rotated before the normal draw.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/wyue.otf");
        setTypeface(tf);
        final int gravity = getGravity();
        // Bottom vertical gravity selects drawing rotated -90 degrees, reading bottom to top, and
        // is swapped for top gravity while keeping the horizontal part.
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the width and height specs exchanged, then reports the result exchanged
        // back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Keeps the top-left corner and swaps the frame's width and height to match the swapped
        // measurement.
        return super.setFrame(l, t, l + (b - t), t + (r - l)); //交换长宽
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0); //交换x，y轴
            canvas.rotate(90f);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90f);
        }

        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE); //没有这个变换顺序改变，原因未知
        super.draw(canvas);
    }
}
