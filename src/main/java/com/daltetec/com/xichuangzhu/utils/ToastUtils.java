package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局 Toast，Application 中先调用 init
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void shortShowToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longShowToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
