/*
 * A tab cell: a text title and an initially hidden drop-down arrow, centered in a horizontal row.
 * selected and blue are kept in fields, and update derives the title's weight and colour from
 * both. show, hide and setBlue may therefore be called in any order with a consistent result. Blue
 * mode fixes the colour, while selection still controls boldness.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * One tab of a TabPageIndicator: a title, bold and dark when shown as current (show/hide), with an
 * optional drop-down icon (showIV/hideIV) and a blue mode (setBlue).
 */
public class TabViewItem extends LinearLayout {
    private TextView title;
    private ImageView icon;
    private boolean selected;
    private boolean blue;

    public TabViewItem(Context context) {
        // Starts with an empty title.
        this(context, "");
    }

    public TabViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML path also starts with an empty title, set later by the caller.
        init(context, "");
    }

    public TabViewItem(Context context, String text) {
        super(context);
        init(context, text);
    }

    private void init(Context context, String text) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = ScreenUtils.dip2px(context, 10);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(15);
        title.setText(text);
        addView(title);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.arrow_down_float);
        icon.setVisibility(GONE);
        addView(icon);
        // Applies the unselected style at once, so a new tab starts gray and at normal weight.
        hide();
    }

    public void show() {
        selected = true;
        update();
    }

    public void hide() {
        selected = false;
        update();
    }

    public void showIV() {
        icon.setVisibility(VISIBLE);
    }

    public void hideIV() {
        icon.setVisibility(GONE);
    }

    public void setBlue(boolean blue) {
        this.blue = blue;
        update();
    }

    private void update() {
        title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Blue overrides the colour whether or not the tab is selected.
        if (blue) {
            title.setTextColor(Color.parseColor("#3b7ddd"));
        } else {
            // Selected tabs are dark and others light gray.
            title.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        }
    }
}
