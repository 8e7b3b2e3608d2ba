/*
 * Records each touch gesture as a Stroke of points, each point carrying the width it was drawn
 * with, and paints it into an offscreen bitmap as it happens; onDraw only copies that bitmap to
 * the screen. Because colour, pen and widths are saved per stroke, redraw can wipe the bitmap and
 * replay drawList exactly. Undo, redo, clearing and a new canvas size all go through it.
 * initCanvas must be called first, since nothing is recorded or drawn while the bitmap is null.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting canvas. Strokes are drawn from touch into a bitmap of the size given to initCanvas
 * and kept as point lists, so they can be undone (backStep) and redone (reStep).
 * Pen config 1 draws a line of even width; pen config 2 is a brush whose width thins as the pen
 * moves faster, by the factor given to initParams/setFactor.
 * Canvas code 0 wipes the picture; 1 and 2 name the pen in use.
 */
public class NewDrawPenView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int penColor = Color.BLACK;
    private int strokeWidth = 40;
    private float factor = 0.02f;
    private int penConfig = 2;
    private int canvasCode = 2;
    private List<Stroke> drawList = new ArrayList<>();
    private List<Stroke> redoList = new ArrayList<>();
    private Stroke current;

    /**
     * One stroke: its colour and pen, and per point x, y and width.
     */
    private static class Stroke {
        int color;
        int config;
        List<float[]> points = new ArrayList<>();
    }

    public NewDrawPenView(Context context) {
        this(context, null);
    }

    public NewDrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void initCanvas(int width, int height) {
        // createBitmap rejects a zero or negative size, so each side is kept at least 1 px.
        // Strokes already recorded are replayed into the new bitmap, clipped to its size.
        bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        redraw();
    }

    public void initParams(int color, int width, float factor) {
        this.penColor = color;
        this.strokeWidth = width;
        this.factor = factor;
    }

    public void setPenconfig(int penConfig) {
        this.penConfig = penConfig;
    }

    public void setCanvasCode(int canvasCode) {
        this.canvasCode = canvasCode;
        // Code 0 only erases the pixels and keeps drawList, so a later undo or redraw brings the
        // strokes back. That is why callers clear the lists as well.
        if (canvasCode == 0 && bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    public int getCanvasCode() {
        return canvasCode;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public int getFactor() {
        return (int) factor;
    }

    public void setPaintColor(int color) {
        this.penColor = color;
    }

    public void backStep() {
        if (drawList.size() == 0) return;
        // drawList and redoList act as stacks. Undo moves the newest stroke to redoList and redo
        // moves it back, and each is followed by a full replay.
        redoList.add(drawList.remove(drawList.size() - 1));
        redraw();
    }

    public void reStep() {
        if (redoList.size() == 0) return;
        drawList.add(redoList.remove(redoList.size() - 1));
        redraw();
    }

    public void clearDrawList() {
        drawList.clear();
        redoList.clear();
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        // The view may be scrolled over the canvas, so touches are moved into canvas coordinates.
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.color = penColor;
                current.config = penConfig;
                current.points.add(new float[]{x, y, strokeWidth});
                // The stroke joins drawList at touch down, so it can be undone while it is still
                // being drawn. A new stroke empties redoList because the undone strokes no longer
                // follow it.
                drawList.add(current);
                redoList.clear();
                drawDot(current, current.points.get(0));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) break;
                float[] last = current.points.get(current.points.size() - 1);
                float[] point = new float[]{x, y, nextWidth(current, last, x, y)};
                current.points.add(point);
                // Only the new segment is painted, on top of what the bitmap already holds, rather
                // than replaying the whole stroke on each move.
                drawSegment(current, last, point);
                if (event.getAction() == MotionEvent.ACTION_UP) current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Brush width for the next point: the further the pen moved since the last point, the thinner
     * the line, eased from the last width so it changes smoothly.
     */
    private float nextWidth(Stroke stroke, float[] last, float x, float y) {
        // Any pen other than 2 uses the current set width for every point.
        if (stroke.config != 2) return strokeWidth;
        float distance = (float) Math.hypot(x - last[0], y - last[1]);
        // Example with strokeWidth 60 and factor 0.01: a 30 px move gives a target of 60 × 0.7 =
        // 42, and a width of 60 × 0.7 + 42 × 0.3 = 54.6. Any move of 80 px or more hits the 0.2
        // floor, a target of 12.
        float target = strokeWidth * Math.max(0.2f, 1f - distance * factor);
        return last[2] * 0.7f + target * 0.3f;
    }

    private void drawDot(Stroke stroke, float[] p) {
        paint.setColor(stroke.color);
        bitmapCanvas.drawCircle(p[0], p[1], p[2] / 2, paint);
    }

    private void drawSegment(Stroke stroke, float[] from, float[] to) {
        paint.setColor(stroke.color);
        if (stroke.config != 2) {
            paint.setStrokeWidth(from[2]);
            bitmapCanvas.drawLine(from[0], from[1], to[0], to[1], paint);
            return;
        }
        // The brush lays circles along the segment, their size going from one width to the next.
        float distance = (float) Math.hypot(to[0] - from[0], to[1] - from[1]);
        // Circles are spaced a quarter of the thinner end's width apart, at least 1 px, with at
        // least one step. Widths 60 and 54.6 over 30 px give a spacing of 13.65 and 2 steps, with
        // circles at t = 0.5 and t = 1. t starts above 0 because the start point was already
        // painted by the dot or the previous segment.
        int steps = Math.max(1, (int) (distance / Math.max(1f, Math.min(from[2], to[2]) / 4)));
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            bitmapCanvas.drawCircle(from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t,
                    (from[2] + (to[2] - from[2]) * t) / 2, paint);
        }
    }

    private void redraw() {
        if (bitmap == null) return;
        bitmap.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : drawList) {
            // Every stroke has at least its touch-down point, so the first point always exists.
            // Replay uses each stroke's stored colour and widths, not the current pen settings.
            drawDot(stroke, stroke.points.get(0));
            for (int i = 1; i < stroke.points.size(); i++) {
                drawSegment(stroke, stroke.points.get(i - 1), stroke.points.get(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is drawn at the content origin, so scrolling the view moves it by the
            // same offset that onTouchEvent adds to touches.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
