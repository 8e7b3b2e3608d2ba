/*
 * Converts dp to pixels and reads screen sizes, status bar height and the screen size class from
 * the context's resources and window manager. Each method is independent and reads the current
 * values on every call.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 rather than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        // Usable height from the resources' metrics; getRealHeight below reads the display's real
        // metrics instead, which include the navigation bar.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕真实高度，含导航栏 */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics fills dm in place with the full physical display size.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /** 状态栏高度 */
    public static int intgetStatusBarHeight(Context context) {
        // The dimen is looked up by name in the android package; getIdentifier returns 0 when it
        // is missing, and the ternary then yields 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 平板：屏幕尺寸为 large 及以上 */
    public static boolean isTabletDevice(Context context) {
        // The mask isolates the size bits of screenLayout, so both LARGE and XLARGE pass the >=
        // test while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
