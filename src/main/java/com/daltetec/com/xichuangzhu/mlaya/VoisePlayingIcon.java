/*
 * Custom view that draws four equally spaced bars, each height a fraction of the content height.
 * start posts a frame runnable that steps each bar, redraws, and reposts itself every 80 ms while
 * isPlaying is true. stop clears the flag, drops pending frames and flattens every bar to 0.3.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;

/**
 * "Now playing" icon: four bars that bounce while started and rest at a low height when stopped.
 */
public class VoisePlayingIcon extends View {

    private static final int BAR_COUNT = 4;
    private static final long FRAME_DELAY = 80;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] heights = new float[BAR_COUNT];
    /**
     * Each bar has its own step, which keeps the bars out of phase. The signs flip at the limits,
     * and stop does not reset them.
     */
    private float[] steps = {0.13f, 0.21f, 0.09f, 0.17f};
    private boolean isPlaying;

    private Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Each bar moves by its own step and turns back at the top or bottom.
            for (int i = 0; i < BAR_COUNT; i++) {
                heights[i] += steps[i];
                // The bar reflects off the limit. A bar at 0.95 with step 0.13 reaches 1.08; the
                // step becomes -0.13 and the height becomes 1.08 - 0.26 = 0.82.
                if (heights[i] > 1f || heights[i] < 0.2f) {
                    steps[i] = -steps[i];
                    heights[i] += 2 * steps[i];
                }
            }
            invalidate();
            // The runnable reposts only while playing, which lets stop end the loop.
            if (isPlaying) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public VoisePlayingIcon(Context context) {
        this(context, null);
    }

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.app_theme_color));
        for (int i = 0; i < BAR_COUNT; i++) {
            // The starting heights are 0.3, 0.45, 0.6 and 0.75.
            heights[i] = 0.3f + 0.15f * i;
        }
    }

    public void start() {
        // The guard stops a second start from posting a second chain of frames, which would double
        // the animation speed.
        if (isPlaying) return;
        isPlaying = true;
        post(frame);
    }

    public void stop() {
        isPlaying = false;
        removeCallbacks(frame);
        for (int i = 0; i < BAR_COUNT; i++) {
            heights[i] = 0.3f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars and gaps share the width equally.
        float barWidth = w / (BAR_COUNT * 2f - 1);
        float bottom = getPaddingTop() + h;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * barWidth * 2;
            // Each bar grows upward from the bottom padding edge, to height h times its fraction.
            canvas.drawRect(left, bottom - h * heights[i], left + barWidth, bottom, paint);
        }
    }
}
