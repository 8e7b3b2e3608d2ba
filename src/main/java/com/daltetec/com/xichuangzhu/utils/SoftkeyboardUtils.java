/*
 * Shows the keyboard for one EditText and hides it for an activity, using the input method
 * service.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class SoftkeyboardUtils {

    public static void showSoftWareInput(EditText editText) {
        // Focus is requested first because the input method only shows for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftWareInput(Activity activity) {
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token covers the whole window, so this works whichever view
        // inside it holds focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
