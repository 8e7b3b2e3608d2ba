/*
 * Adds a clear button at the right end of an EditText; updateClear shows it only while the field
 * has focus and text. Text changes and focus changes both refresh it, and an ACTION_UP inside the
 * icon's area empties the field.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and text.
 */
public class AutoClearEditText extends EditText {
    private Drawable clear;

    public AutoClearEditText(Context context) {
        super(context);
        init();
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The platform's clear/cancel icon is sized to 1.2 times the text size; compound drawables
        // need bounds set before they are drawn.
        clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called once at the end so the initial state matches any text set before the watcher was
        // added.
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // replaced.
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus callbacks can arrive before init has set clear, so the null check skips them.
        if (clear != null) updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps while the icon is showing count; the hit area is a strip as wide as the icon,
        // just inside the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
            // Clearing the text fires onTextChanged, which hides the icon again; returning true
            // consumes the tap so the cursor does not move.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
