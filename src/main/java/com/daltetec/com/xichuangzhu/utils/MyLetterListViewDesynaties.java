/*
 * Vertical index bar that draws a fixed list of dynasty names in equal-height slices and reports
 * the name under the finger to a listener as the user touches or drags along it.
 * dispatchTouchEvent maps the touch y to a slice index, stores it in choose and redraws; lifting
 * the finger clears the choice.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyLetterListViewDesynaties extends View {
    /**
     * Receives the key under the finger; until it is set, touches select nothing.
     */
    OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    protected String[] keys = { "宋","周","唐","明","清","元","汉","三国","晋","南北朝","商","五代十国","现代","金" };
    /**
     * Index of the key last reported, or -1 when no touch is active.
     */
    int choose = -1;
    Paint paint = new Paint();
    boolean showBkg = false;

    public MyLetterListViewDesynaties(Context context) {
        super(context);
    }

    public MyLetterListViewDesynaties(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListViewDesynaties(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#00000000"));
        }

        int height = getHeight();
        int width = getWidth();
        // Integer slice height: 700 px over 14 keys gives 50 px each, and any remainder is left
        // blank at the bottom.
        int singleHeight = height / keys.length;

        for (int i = 0; i < keys.length; i++) {
            paint.setColor(Color.parseColor("#ff0033"));
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            paint.setTextSize(16);
            if (i == choose) {

                paint.setColor(Color.parseColor("#ff0033"));
            }
            // Centres each key horizontally, with its baseline at the bottom of its slice; with 50
            // px slices, key 2 is drawn at y = 150.
            float xPos = width / 2 - paint.measureText(keys[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(keys[i], xPos, yPos, paint);
            // Resetting clears every paint setting, which is why they are set again at the start
            // of each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener onTouchingLetterChangedListener = this.onTouchingLetterChangedListener;
        // The index is the slice under the finger. With 14 keys on 700 px, a touch at y = 120 gives
        // 120 / 700 × 14 = 2.4, which truncates to index 2. Touches outside the view give an
        // out-of-range index and are ignored.
        final int c = (int) (y / getHeight() * keys.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // The listener fires only when the finger enters a different slice, not on every
                // move within one.
                if (oldChoose != c) {
                    if (onTouchingLetterChangedListener != null) {
                        if (c >= 0 && c < keys.length) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(keys[c]);
                            choose = c;
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c) {
                    if (onTouchingLetterChangedListener != null) {
                        if (c >= 0 && c < keys.length) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(keys[c]);
                            choose = c;
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                showBkg = false;
                // Clearing the choice lets the next touch report the same key again.
                choose = -1;
                invalidate();
                break;
        }
        // Every event is consumed here without calling super, so the view's onTouchEvent is not
        // reached through this path.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
