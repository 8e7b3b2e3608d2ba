/*
 * Draws a green check mark as two joined strokes and animates it by drawing a growing leading part
 * of the path. progress starts at 1, so the full tick shows before any animation. startTickAnim
 * runs progress from 0 to 1 over 600 ms and invalidates on each frame. onDraw rebuilds the path
 * from the view's current size each time, so the tick scales with the view.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Check mark that draws itself stroke by stroke when startTickAnim() is called.
 */
public class SuccessTickView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Share of the tick's length to draw: 0 draws nothing, 1 the whole mark.
     */
    private float progress = 1f;
    private Path tick = new Path();
    private Path part = new Path();

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#a5dc86"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startTickAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Stroke is a tenth of the smaller side but at least 2 px, e.g. 100x80 gives 8 px.
        paint.setStrokeWidth(Math.max(2f, Math.min(w, h) / 10f));
        tick.reset();
        // Points are fractions of width and height, so the shape stretches with the view's
        // proportions.
        tick.moveTo(w * 0.2f, h * 0.5f);
        tick.lineTo(w * 0.42f, h * 0.72f);
        tick.lineTo(w * 0.8f, h * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        part.reset();
        // Copies the path from its start to progress times its length, e.g. 0.5 draws the first
        // half of the combined length of both strokes.
        measure.getSegment(0, measure.getLength() * progress, part, true);
        canvas.drawPath(part, paint);
    }
}
