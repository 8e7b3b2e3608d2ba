/*
 * Opens the handwriting screen, choosing TabletWriteActivity on devices ScreenUtils reports as
 * tablets and HandTabletActivity otherwise; both receive the same text and isPoetry extras.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.handpractice.HandTabletActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;

public class ActivityRouterUtils {

    public static void goHandWritingAct(Context context, String selectText, boolean isPoetry) {
        if (ScreenUtils.isTabletDevice(context)) {
            context.startActivity(new Intent(context, TabletWriteActivity.class).putExtra("text",selectText)
                    .putExtra("isPoetry", isPoetry));
        } else {
            context.startActivity(new Intent(context, HandTabletActivity.class).putExtra("text",selectText)
                    .putExtra("isPoetry", isPoetry));
        }
    }
}
