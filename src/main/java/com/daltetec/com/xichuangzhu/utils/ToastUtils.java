/*
 * Shows short or long toasts from any thread through one application context. init must run before
 * the first toast; show then builds the toast directly on the main thread or posts it to the main
 * looper from other threads.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast，Application 中先调用 init. Callers on other threads (upload callbacks) are shown on the main thread.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept rather than the caller's, so the static field never
        // holds an activity.
        context = ctx.getApplicationContext();
    }

    public static void shortShowToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void longShowToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int length) {
        // Toasts need a thread with a looper, so calls from other threads are moved to the main
        // looper instead of shown in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, length).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, length).show();
            }
        });
    }
}
