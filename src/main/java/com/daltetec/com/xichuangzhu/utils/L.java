/*
 * A log front that drops every message while the public isDebug flag is false; calls without a tag
 * use "xcz".
 */
package com.daltetec.com.xichuangzhu.utils;

import android.util.Log;

/**
 * 日志工具，isDebug 为 false 时不输出
 */
public class L {
    public static boolean isDebug = true;
    private static final String TAG = "xcz";

    public static void i(String msg) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }
}
