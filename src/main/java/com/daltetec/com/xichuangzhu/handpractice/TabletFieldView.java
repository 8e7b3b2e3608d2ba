/*
 * Draws a practice sheet as a grid of single characters inside a bordered box, either in rows read
 * left to right or in columns read right to left, with optional divider lines between rows or
 * columns. setText cleans and stores the characters and picks the typeface. meauFontWidth reads
 * the glyph size from the paint. meauText combines these with the static parent size in
 * TabletWriteActivity to produce per-character positions, divider offsets and the view's long
 * side. onMeasure and onDraw use those cached results, and the changeFont, changeSize and
 * changeDirection methods rerun the steps in that order.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextTools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TabletFieldView extends View {
    // 画文字
    private TextPaint textPaint;
    // 画边框
    private Paint borderPaint;
    // 画实线
    private Paint solidPaint;

    private Context context;
    // 是否是诗词
    private boolean isPoetry;

    /**
     * Static, so a size set by init from preferences or by changeSize is shared by every instance
     * and by views created later.
     */
    public static int defaultSize=100;
    // 内容
    private String content;


    /**
     * Minimum gap around a cell in rows; meauText widens it into linePadding so leftover width is
     * spread evenly.
     */
    private int defaultLineSpace=50;
    // 默认行间隔
    private int linePadding=defaultLineSpace;

    /**
     * Minimum gap around a cell in columns; meauText widens it into columnSpace.
     */
    private int defaultColumnSpace=50;
    // 默认列间隔
    private int columnSpace=defaultColumnSpace;
    // 边框坐标
    private float left, top, right, bottom;
    // 字符信息
    private float lineHeight;
    // 位移信息
    private float baseTop, baseBottom,textWidth;
    // 背景颜色
    private int bgColor;
    // 存储文字的坐标位置
    private List<PointF> pointList=new ArrayList<>();
    // 实线坐标
    private List<Float> linePoints=new ArrayList<>();
    // 存储文字的数组
    private char[] chars;
    // 边框大小
    private int maxWidth,maxHeight;
    // 实线的宽度
    private int solidWidth=2;
    // 边框宽度
    private int strokeWidth=8;
    // 是否显示分割线
    private boolean showDivider=true;
    // 是否隐藏文字
    private boolean isHide;

    private int parentWidth,parentHeight;

    /**
     * 0 lays text out in rows; any other value lays it out in columns.
     */
    private int direction;

    public TabletFieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public void setText(String text, boolean isPoetry) {
        this.isPoetry=isPoetry;
        if (isPoetry){
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
        }else {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
        }
        // All whitespace, including line breaks, is removed before the special-character
        // replacement, so every remaining char gets its own cell; longer text is cut to its first
        // 1000 characters.
        String fieldName = Pattern.compile("\\s*|\t|\r|\n").matcher(text).replaceAll("");
        this.content = TextTools.replaceSpecial(fieldName);
        if (fieldName.length()>1000){
            content =content.substring(0,1000);
        }
        // Positions are not recomputed here; they are only refreshed by the next changeFont,
        // changeSize or changeDirection call.
        chars=content.toCharArray();
    }

    private void init() {
        // A stored size above zero overrides the static default before the paint is sized; zero or
        // a negative value keeps the current default.
        int size = SharedParametersService.getIntValue(context, "TABLET_FONT_SIZE");
        if (size>0){
            defaultSize=size;
        }
        bgColor = getResources().getColor(R.color.color_white);

        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.head_line_color));
        //设置样式
        textPaint.setStyle(Paint.Style.FILL);
        //文字大小
        textPaint.setTextSize(defaultSize);

        solidPaint=new Paint();
        solidPaint.setColor(getResources().getColor(R.color.app_theme_color));
        solidPaint.setStrokeWidth(solidWidth);
        solidPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.app_theme_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);

        meauFontWidth();
    }

    private void meauFontWidth() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        baseTop = fontMetrics.top;
        baseBottom = fontMetrics.bottom;

        // lineHeight spans the font's full top to bottom so any glyph fits a cell, while textWidth
        // comes from the tight bounds of one sample character and is used as every cell's width.
        lineHeight = baseBottom - baseTop;
        Rect rect=new Rect();
        textPaint.getTextBounds("能",0,1,rect);
        textWidth=rect.width();
        L.i("font===="+lineHeight+"=="+baseTop+"=="+rect.width()+"=="+ rect.height());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the growing dimension comes from meauText, height for rows and width for columns;
        // both are zero until meauText has run.
        if (direction==0){
            setMeasuredDimension(widthMeasureSpec,maxHeight);
        }else {
            setMeasuredDimension(maxWidth,heightMeasureSpec);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Insetting by the stroke width keeps the whole border stroke inside the view, because a
        // stroke is centred on the rectangle edge.
        left = strokeWidth;
        top = strokeWidth;
        right = width - strokeWidth;
        bottom = height - strokeWidth;
        canvas.drawColor(bgColor);
        // The border is drawn only on the white background; after changeBg to another colour only
        // the fill shows.
        if (bgColor==getResources().getColor(R.color.color_white)){
            canvas.drawRect(left, top, right, bottom, borderPaint);
        }
        // Hiding keeps the background and border but skips the characters and dividers.
        if (isHide){
            return;
        }
        if (direction==0){
            for (int i = 0; i < pointList.size() && i < chars.length; i++) {
                // pointList may be older than chars after setText, so only the indices both hold
                // are drawn; pointList is empty until meauText has run.
                char ch = chars[i];
                PointF pointF = pointList.get(i);
                canvas.drawText(String.valueOf(ch), pointF.x, pointF.y, textPaint);
            }

            if (showDivider){
                for (int i = 0; i < linePoints.size(); i++) {
                    canvas.drawLine(left,linePoints.get(i),right,linePoints.get(i), solidPaint);
                }
            }

        }else {
            for (int i = 0; i < pointList.size() && i < chars.length; i++) {
                char ch = chars[i];
                PointF pointF = pointList.get(i);
                canvas.drawText(String.valueOf(ch), pointF.x, pointF.y, textPaint);
            }

            if (showDivider){
                for (int i = 0; i < linePoints.size(); i++) {
                    canvas.drawLine(linePoints.get(i),top,linePoints.get(i),bottom, solidPaint);
                }
            }
        }
    }

    /**
     * Needs chars from setText and the metrics from meauFontWidth; with no text yet, the earlier
     * positions and sizes are left untouched.
     */
    private void meauText() {
        parentWidth= TabletWriteActivity.parentWidth;
        parentHeight=TabletWriteActivity.parentHeight;
        if (chars ==null){
            return;
        }
        if (direction==0){
            // 水平布局
            maxWidth = parentWidth - strokeWidth * 2-defaultLineSpace*2;
            // Cells that fit in one row, at least one so the divisions below never divide by
            // zero.
            int perCount = Math.max(1, (int)(maxWidth / (textWidth+defaultLineSpace)));
            L.i("lien--"+parentHeight+"="+maxWidth+"=="+textWidth+"==="+perCount);
            // Spare width is spread over the perCount+1 gaps. Example: parentWidth 1080 gives
            // maxWidth 964; with textWidth 100, perCount is 964/150 = 6, and linePadding is 50 +
            // (964 - 900 + 50)/7 = 50 + 16 = 66, so cell k of a row starts at x = 66 + 166k.
            linePadding=defaultLineSpace+(int)((maxWidth-perCount*(textWidth+defaultLineSpace)+defaultLineSpace)/(perCount+1));
            int rows = (int)Math.ceil(content.length()/(double)perCount);
            pointList.clear();
            linePoints.clear();
            for (int i = 0; i < chars.length; i++) {
                int j=i/perCount;
                float x=linePadding+(i-j*perCount)*(linePadding+textWidth);
                // Each row takes lineHeight plus one padding above and one below; adding |baseTop|
                // moves from the cell top down to the baseline.
                float y = linePadding* (j * 2 + 1) + lineHeight * j + Math.abs(baseTop);
                PointF pointF=new PointF(x,y);
                pointList.add(pointF);
                // The first character of each row after the first records a divider at that row's
                // top edge.
                if (j>0&&i%perCount==0){
                    linePoints.add(j*(linePadding*2+lineHeight));
                }
            }
            maxHeight=(int)((linePadding*2+lineHeight)*rows);
        }else {
            // 垂直布局
            maxHeight = parentHeight - defaultColumnSpace*2 - strokeWidth * 2;
            // Cells that fit in one column, at least one just as in rows.
            int perCount = Math.max(1, (int)(maxHeight / (defaultColumnSpace+lineHeight)));
            // Example: parentHeight 1920 gives maxHeight 1804; with lineHeight 117, perCount is
            // 1804/167 = 10, and columnSpace is 50 + (1804 - 1670 + 50)/11 = 50 + 16 = 66.
            columnSpace=defaultColumnSpace+(int)((maxHeight-perCount*(lineHeight+defaultColumnSpace)+defaultColumnSpace)/(perCount+1));
            int columns = (int)Math.ceil(content.length()/(double)perCount);
            maxWidth=(int)(textWidth+columnSpace*2)*columns+strokeWidth*2;
            L.i("max--="+maxHeight+"=="+(lineHeight+defaultColumnSpace)+"=="+columnSpace+"=="+textWidth);
            pointList.clear();
            linePoints.clear();
            for (int i = 0; i < chars.length; i++) {
                int j=i/perCount;
                // Column j sits j column widths in from the right edge, so reading runs top to
                // bottom, then right to left.
                float x=maxWidth-(textWidth*(j+1)+columnSpace*(2*j+1))-strokeWidth;
                float y=columnSpace+Math.abs(baseTop)+(lineHeight+columnSpace)*(i-j*perCount)+strokeWidth;
                PointF pointF=new PointF(x,y);
                pointList.add(pointF);
                if (j>0&&i%perCount==0){
                    linePoints.add(maxWidth-(textWidth+columnSpace*2)*j);
                }
            }
        }

    }

    /**
     * When direction is 1, the parent height is returned; otherwise the height meauText computed
     * for rows is returned.
     */
    public int getMaxHeight() {
        if (direction==1){
            return TabletWriteActivity.parentHeight;
        }else {
            return maxHeight;
        }
    }

    /**
     * When direction is 0, rows fill the parent width; otherwise the width meauText computed for
     * columns is returned.
     */
    public int getMaxWidth() {
        if (direction==0){
            return TabletWriteActivity.parentWidth;
        }else {
            return maxWidth;
        }
    }

    /**
     * Colour affects only drawing, so no relayout is requested.
     */
    public void changeBg(int bgColor) {
        this.bgColor=bgColor;
        invalidate();
    }

    /**
     * A new typeface changes the glyph metrics, so they are remeasured before meauText uses them;
     * layout and drawing are then refreshed.
     */
    public void changeFont(){
        if (isPoetry){
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
        }else {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
        }
        meauFontWidth();
        meauText();
        requestLayout();
        invalidate();
    }

    /**
     * This also writes the shared static size, so views created later start at this size too.
     */
    public void changeSize(int size){
        defaultSize=size;
        textPaint.setTextSize(size);
        meauFontWidth();
        meauText();
        requestLayout();
        invalidate();
    }

    /**
     * requestLayout lets onMeasure pick up the long side that meauText recomputes for the new
     * orientation.
     */
    public void changeDirection(int direction) {
        this.direction=direction;
        meauFontWidth();
        meauText();
        requestLayout();
        invalidate();
    }

    public void hideTxt(boolean b) {
        this.isHide=b;
        invalidate();
    }

    public void showDivider(boolean b) {
        this.showDivider=b;
        invalidate();
    }
}
