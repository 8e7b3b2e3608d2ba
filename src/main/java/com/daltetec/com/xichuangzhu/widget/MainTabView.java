/*
 * Marks one bottom tab as current. setSelected reaches the children through the ViewGroup's
 * selection dispatch, and direct TextView children are recoloured red or grey.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One of the main screen's bottom tabs; its icon and label come from the layout. setChecked marks
 * the current tab: the children get the selected state (for selector drawables) and the labels
 * turn red.
 */
public class MainTabView extends LinearLayout {

    public MainTabView(Context context) {
        super(context);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts every inflated tab with the unchecked look until the screen checks one.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are recoloured; a TextView nested deeper keeps its colour.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(checked ? Color.parseColor("#c53c3c") : Color.parseColor("#999999"));
            }
        }
    }
}
