/*
 * Modal message dialog in the TransDialog style. The constructor inflates the layout, shows msg in
 * its message view and blocks cancelling by the back key or an outside touch, so the dialog stays
 * up until code calls dismiss.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class UploadingDialog extends Dialog {

    private TextView mTextView;

    public UploadingDialog(Context context, String msg) {
        super(context, R.style.TransDialog);
        setContentView(R.layout.dialog_uploading);
        mTextView = (TextView) findViewById(R.id.message);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(msg);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Exceptions from the framework are discarded here and in dismiss, so a failed call leaves the
     * caller with no error.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }

    }

    /**
     * ACTION_DOWN is reported as unhandled; every other action goes to the Dialog default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
