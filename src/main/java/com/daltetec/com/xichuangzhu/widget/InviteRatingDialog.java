/*
 * Shows a two-button alert. The positive button opens the app's own market page by package name;
 * the negative one only closes the alert.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * After a post is published, asks the user to rate the app in the market.
 */
public class InviteRatingDialog {

    public static void showRatingDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("给个好评吧")
                .setMessage("喜欢这个应用吗？去应用市场给我们评个分吧！")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        // Needed when the context is not an activity, since starting an activity
                        // from one requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.shortShowToast("未找到应用市场");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
