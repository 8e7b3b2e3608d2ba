/*
 * Draws a draggable scroll bar, vertical or horizontal according to a style attribute, as a
 * rounded outline track with a filled rounded bar inside it. reset sets the bar's length from a
 * page position and invalidates. onDraw turns that into barHeight or barWidth and draws the bar at
 * curY or curX. onTouchEvent moves that position under the finger, clamped by the length onDraw
 * last computed, and reports the bar's fraction of its free travel to an OnDragListener, so touch
 * clamping depends on at least one draw having run.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * 自定义滚动条
 */
public class TouchBar extends View {
    private Paint strokePaint;
    private float barWidth;
    private float barHeight;
    private Paint barPaint;
    private float defaultWidth;
    private RectF strokeRect;
    private RectF barRect;
    /**
     * Gap in raw pixels, not dp, kept between each end of the track and the bar; it is both the
     * bar's start position and its clamp margin.
     */
    private float defaultBarOff=10;
    private float left, right, top, bottom;
    private int strokeWidth=2;
    private float curY;
    /**
     * -1 is a sentinel: the next onDraw in horizontal mode places the bar at the right end of the
     * track.
     */
    private float curX=-1;//水平
    private float defbarWidth;
    private float defbarHeight;
    /**
     * -1 means reset has not been called and the bar keeps its default length; any other value is
     * the share of the track that the bar leaves empty.
     */
    private float mpPercent =-1;
    private int direction=0;//0 为垂直 1 水平

    public TouchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        curY = defaultBarOff;
        strokeRect = new RectF();
        barRect = new RectF();
        TypedArray tabarray = context.obtainStyledAttributes(attrs, R.styleable.touch_tab);
        // Index 0 of the touch_tab styleable; a missing attribute gives 0, the vertical mode.
        direction = tabarray.getInt(0, 0);
        tabarray.recycle();
        defaultWidth = ScreenUtils.dip2px(context, 20);

        // The bar is 22dp thick, slightly thicker than the 20dp track, and 60dp long along the
        // scroll axis.
        if (direction == 0) {
            defbarWidth = ScreenUtils.dip2px(context, 22);
            defbarHeight = ScreenUtils.dip2px(context, 60);
        } else {
            defbarWidth = ScreenUtils.dip2px(context, 60);
            defbarHeight = ScreenUtils.dip2px(context, 22);
        }

        init();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.c_d6d6d6));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setColor(getResources().getColor(R.color.c_d6d6d6));
        barPaint.setAntiAlias(true);
    }

    /**
     * 重置滚动条位置
     * @param currentPage
     * @param total
     */
    public void reset(int currentPage, int total) {
        // k is a float, so the division is not integer: for page 3 of 10, k is 7 and mpPercent
        // 0.7, so onDraw gives the bar 30% of the track.
        float k = total-currentPage;
        mpPercent = k / total;
        L.i("pp===" + currentPage + "==" + total);
        // Moves the bar back to its start: the top in vertical mode, the right end through the
        // curX sentinel in horizontal mode.
        curY = defaultBarOff;
        curX = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // This local curX shadows the field, so the horizontal branch writes the field through
            // this.curX.
            float curX = event.getX();
            float curoY = event.getY();
            if (direction == 0) {
                L.i("cury--" + curY);
                // The touch point is taken as the bar's centre; points within half a bar of either
                // end clamp, so the bar stays defaultBarOff inside the view.
                if (curoY < barHeight / 2 + defaultBarOff) {
                    this.curY = defaultBarOff;
                } else if (curoY > this.getHeight() - barHeight / 2 - defaultBarOff) {
                    this.curY = this.getHeight() - barHeight - defaultBarOff;
                } else {
                    this.curY = curoY - barHeight / 2;
                }
                invalidate();
                if (dragListener!=null) {
                    // Fraction of the free travel, e.g. height 500, offset 10, bar 60: curY 225
                    // gives (225-10)/(500-20-60) = 0.51. When the bar fills the track there is no
                    // travel left and the value is 0.
                    float travel = getHeight() - 2 * defaultBarOff - barHeight;
                    float pp = travel > 0 ? (curY - defaultBarOff) / travel : 0;
                    dragListener.onDrag(pp);
                }
            } else {
                if (curX < barWidth / 2 + defaultBarOff) {
                    this.curX = defaultBarOff;
                } else if (curX > this.getWidth() - barWidth / 2 - defaultBarOff) {
                    this.curX = this.getWidth() - barWidth - defaultBarOff;
                } else {
                    this.curX = curX - barWidth / 2;
                }
                invalidate();
                if (dragListener != null) {
                    // Same fraction along the width; when barWidth fills the track the value is 0.
                    float travel = getWidth() - 2 * defaultBarOff - barWidth;
                    float pp = travel > 0 ? (this.curX - defaultBarOff) / travel : 0;
                    dragListener.onDrag(pp);
                }
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the view receiving the MOVE
        // events that follow in the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (direction == 0) {//垂直
            float usemWidth = defaultWidth;
            float usemHeight = getHeight();

            barWidth = defbarWidth;
            // Bar length is the default when reset was never called, the whole track when
            // mpPercent is 0 or less, and otherwise the track times (1 - mpPercent); height 500,
            // offset 10 and mpPercent 0.7 give 480 * 0.3 = 144.
            if (mpPercent == -1) {
                barHeight = defbarHeight;
            } else {
                if (mpPercent <= 0) {
                    barHeight = usemHeight - 2 * defaultBarOff;
                } else {
                    barHeight = (usemHeight - 2 * defaultBarOff) * (1 - mpPercent);
                }
            }
            // The outline starts strokeWidth in, shifted right by half the difference between bar
            // and track thickness, so it sits within the wider bar's span.
            left=strokeWidth+(barWidth-defaultWidth)/2;
            top=strokeWidth;
            right=usemWidth-strokeWidth;
            bottom=usemHeight-strokeWidth;
            strokeRect.set(left, top,right, bottom);
            canvas.drawRoundRect(strokeRect, 5, 5, strokePaint);

            // The bar spans the full thickness from x 0 and runs barHeight down from curY.
            barRect.set(0, curY,barWidth,barHeight+curY);
            canvas.drawRoundRect(barRect, 2, 2, barPaint);
        }else{//水平
            float usemWidth = getWidth();
            float usemHeight = defaultWidth;

            barHeight = defbarHeight;
            if (mpPercent == -1) {
                barWidth = defbarWidth;
            } else {
                if (mpPercent <= 0) {
                    barWidth = usemWidth - 2 * defaultBarOff;
                } else {
                    barWidth = (usemWidth - 2 * defaultBarOff) * (1 - mpPercent);
                }
            }

            // The sentinel is resolved here because barWidth and the view width are known only
            // now; width 500, bar 60 and offset 10 put the bar at x 430.
            if (curX == -1) {
                curX = getWidth() - barWidth - defaultBarOff;
            }

            left=strokeWidth;
            top=strokeWidth+(barHeight-defaultWidth)/2;
            right=usemWidth-strokeWidth;
            bottom=usemHeight-strokeWidth;
            strokeRect.set(left, top, right, bottom);
            canvas.drawRoundRect(strokeRect, 5, 5, strokePaint);

            barRect.set(curX, 0 , curX + barWidth, barHeight);
            canvas.drawRoundRect(barRect, 2, 2, barPaint);
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Optional; while null, dragging only moves the bar.
     */
    private OnDragListener dragListener;

    public interface OnDragListener {
        void onDrag(float percent);
    }
}
