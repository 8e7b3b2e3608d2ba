/*
 * Draws an animated stroke: a flat midline while stopped, or three sine curves while running.
 * startAnim and stopAnim flip running and ask for a redraw. Each running onDraw advances phase
 * and, unless paused, schedules the next frame itself, so the animation is a self-repeating draw
 * loop. setVolume only stores a clamped value, which the next frame reads for the amplitude.
 * onPause lets the loop end at the next frame, and onResume restarts it with invalidate.
 */
package com.daltetec.com.xichuangzhu.widget.waveline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving voice wave drawn while recording or listening: a few sine lines whose height follows
 * setVolume (0-100). startAnim/stopAnim run and stop it; onPause/onResume hold it with the screen.
 */
public class WaveLineView extends View {
    /**
     * Per-line factors for both amplitude and opacity; the number of curves is this array's
     * length.
     */
    private static final float[] LINE_SCALES = {1f, 0.6f, 0.3f};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private boolean running;
    private boolean paused;
    private int volume = 10;
    private float phase;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.parseColor("#c53c3c"));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void setVolume(int volume) {
        // Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void release() {
        running = false;
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        int w = getWidth();
        if (!running) {
            canvas.drawLine(0, mid, w, mid, paint);
            return;
        }
        // Amplitude is a share of half the height, with a floor of 10%: volume 0 still gives
        // mid*0.1, and volume 50 gives mid*0.5.
        float amp = mid * Math.max(0.1f, volume / 100f);
        for (int l = 0; l < LINE_SCALES.length; l++) {
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                // The ends stay flat, the middle swings most.
                float edge = (float) Math.sin(Math.PI * x / Math.max(1, w));
                // Two full waves fit across the width; adding l shifts each line's phase by l
                // radians, so the three curves never overlap exactly.
                float y = mid + (float) Math.sin(2 * Math.PI * x / Math.max(1, w) * 2 + phase + l) * amp * LINE_SCALES[l] * edge;
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setAlpha((int) (255 * LINE_SCALES[l]));
            canvas.drawPath(path, paint);
        }
        // Restores full alpha, so the flat line drawn while stopped is opaque.
        paint.setAlpha(255);
        phase += 0.2f;
        // Without this call the loop ends; phase has already moved one step for this frame.
        if (!paused) postInvalidateOnAnimation();
    }
}
