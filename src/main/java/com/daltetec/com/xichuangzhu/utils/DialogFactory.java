/*
 * Builds three dialogs in the LoadingDialogStyle theme from layout files. The loading dialog
 * cannot be dismissed by the user and is returned without being shown, so the caller must show and
 * later dismiss it. The hint dialog and the bottom-anchored verification menu are shown before
 * being returned, each with a button that dismisses it; if show() throws, the exception is ignored
 * and the unshown dialog is still returned.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class DialogFactory {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root LayoutParams, which is why
        // setContentView passes explicit ones below.
        View v = inflater.inflate(R.layout.dialog_consume_time, null);
        TextView tvMsg = v.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        // Neither back nor an outside touch closes it; only code calling dismiss() does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return dialog;
    }
    public static Dialog hintDialog(Context context,String msg) {
        // A null message is replaced by empty text before it reaches setText.
        if(msg==null) msg="";
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_common_hint, null);
        TextView tvMsg = v.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View button = v.findViewById(R.id.sure_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any exception from show() is dropped, and the caller still receives the dialog.
        try{
            dialog.show();
        }catch (Exception ex){

        }

        return dialog;
    }
    public static Dialog verifyCodeMenu(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.verify_code_menu, null);

        final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        // An outside touch closes the menu; back keeps the Dialog default and also closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View button = v.findViewById(R.id.cancle_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog window to the bottom of the screen, so the menu appears at the bottom
        // edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        try{
            dialog.show();
        }catch (Exception ex){

        }

        return dialog;
    }

}
