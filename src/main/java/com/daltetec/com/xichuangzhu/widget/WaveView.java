/*
 * Animates a wave by redrawing itself about every 20 ms: each onDraw decreases the phase, rebuilds
 * two filled cosine paths and schedules the next frame. A theme-coloured wave is drawn first and a
 * white wave 1dp lower over it, so a thin coloured band follows the crest; a listener receives
 * each sampled height.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class WaveView extends View {
    private Paint mAboveWavePaint;
    private DrawFilter mDrawFilter;
    private Path mAbovePath = new Path();
    private Path mBelowWavePath = new Path();
    private Paint mBelowWavePaint;
    /**
     * Static, so setRangeY changes the amplitude of every WaveView.
     */
    private static int rangeY = 8;
    private float phase = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAboveWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAboveWavePaint.setAntiAlias(true);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        mAboveWavePaint.setColor(getResources().getColor(R.color.app_theme_color));

        mBelowWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBelowWavePaint.setAntiAlias(true);
        mBelowWavePaint.setStyle(Paint.Style.FILL);
        mBelowWavePaint.setColor(Color.WHITE);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(mDrawFilter);
        // 重置路径
        mAbovePath.reset();
        mBelowWavePath.reset();
        // One full cosine period spans the view width.
        double scaleParam = 2 * Math.PI / getWidth();
        // 相位递减使波形移动
        phase -= 0.1f;
        mAbovePath.moveTo(getLeft(), getBottom());
        mBelowWavePath.moveTo(getLeft(), getBottom());

        // Samples every 20 px; with rangeY 8 each y lies between 0 and 16, because 8 is added to
        // the cosine term.
        for (float i = 0; i <= getWidth(); i += 20) {
            float x = (float) (rangeY * Math.cos(i * scaleParam + phase) + 8);
            float x2 = (float) (rangeY * Math.cos(i * scaleParam + phase) + Utils.dip2px(getContext(), 1) + 8);
            mAbovePath.lineTo(i, x);
            mBelowWavePath.lineTo(i, x2);
            // Called once per sample point, so many times per frame, with the upper wave's y.
            if (mWaveAnimationListener!=null) {
                mWaveAnimationListener.OnWaveAnimation(x);
            }
        }
        mAbovePath.lineTo(getRight(), getBottom());
        mBelowWavePath.lineTo(getRight(), getBottom());
        canvas.drawPath(mAbovePath, mAboveWavePaint);
        canvas.drawPath(mBelowWavePath, mBelowWavePaint);
        // 引发view重绘
        postInvalidateDelayed(20);
    }

    public void setOnWaveAnimationListener(OnWaveAnimationListener listener) {
        this.mWaveAnimationListener = listener;
    }

    private OnWaveAnimationListener mWaveAnimationListener;

    public static void setRangeY(int range) {
        rangeY = range;
    }

    public interface OnWaveAnimationListener {

        void OnWaveAnimation(float y);
    }
}
