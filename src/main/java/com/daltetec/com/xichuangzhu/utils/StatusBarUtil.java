/*
 * Makes the status bar transparent with content laid out beneath it, and switches its icons
 * between dark and light. setDarkIcon applies the vendor-specific calls from CommonUtils and then,
 * on Android M and later, also applies the standard light-status-bar flag.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏：透明、浅色背景用深色图标、深色背景用浅色图标；MIUI 与 Flyme 走 CommonUtils
 */
public class StatusBarUtil {

    /** 透明状态栏，内容延伸到状态栏下 */
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared, or setStatusBarColor below has no effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no setStatusBarColor, so the translucent flag is the only way to extend
            // content under the bar there. Below KitKat nothing changes.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 浅色模式：深色状态栏图标 */
    public static void setStatusBarLightMode(Activity activity) {
        setDarkIcon(activity, true);
    }

    /** 夜间模式：浅色状态栏图标 */
    public static void StatusBarDarkMode(Activity activity) {
        setDarkIcon(activity, false);
    }

    private static void setDarkIcon(Activity activity, boolean dark) {
        if (CommonUtils.isMIUI()) {
            CommonUtils.setMiuiStatusBarDarkMode(activity, dark);
        } else if (CommonUtils.isFlyme()) {
            CommonUtils.setFlymeStatusBarDarkIcon(activity, dark);
        }
        // This block runs on M and later even when a vendor branch above has already applied, so
        // both settings can take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The current flags are read and changed in place so the layout flags set by
            // transparencyBar are kept.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
