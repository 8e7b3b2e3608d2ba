/*
 * An UploadingDialog preset with the text "加载中...", so callers pass only a Context.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

/**
 * 加载中对话框，即带默认文字的 UploadingDialog
 */
public class LoadingDialog extends UploadingDialog {

    public LoadingDialog(Context context) {
        super(context, "加载中...");
    }
}
