/*
 * Form for writing a spring couplet and saving it to the cloud under the current user. commit
 * trims the three fields and refuses to save unless all are filled. It then builds a Couplet with
 * the keys its getters read and saves it in the background behind a loading dialog. On success it
 * sets Constant.hasAddCouplet and closes. On failure the screen stays open with the text kept, so
 * the user can retry.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * 写春联：上联、下联、横批，存为当前用户的 Couplet
 */
public class AddCoupletActivity extends XCZBaseFragmentActivity {

    private EditText upper, lower, horizontal;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_couplet);
        ((TextView) findViewById(R.id.title_text)).setText("写春联");
        upper = (EditText) findViewById(R.id.add_upper);
        lower = (EditText) findViewById(R.id.add_lower);
        horizontal = (EditText) findViewById(R.id.add_horizontal);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.add_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        String up = upper.getText().toString().trim();
        String low = lower.getText().toString().trim();
        String hor = horizontal.getText().toString().trim();
        // All three parts are required; because of the trim, a field holding only spaces counts as
        // empty.
        if (TextUtils.isEmpty(up) || TextUtils.isEmpty(low) || TextUtils.isEmpty(hor)) {
            ToastUtils.shortShowToast("请写完上联、下联和横批");
            return;
        }
        Couplet couplet = new Couplet();
        // These keys must match the ones Couplet's getters read: "upper", "lower" and
        // "horizontal".
        couplet.put("upper", up);
        couplet.put("lower", low);
        couplet.put("horizontal", hor);
        // Links the couplet to whoever is logged in at the moment of saving.
        couplet.put("user", AVUser.getCurrentUser());
        loadingDialog.show();
        couplet.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Dismissed first, so the dialog closes on both outcomes.
                loadingDialog.dismiss();
                if (e == null) {
                    ToastUtils.shortShowToast("发布成功");
                    // Set only on a successful save; a failed save leaves it unchanged.
                    Constant.hasAddCouplet = true;
                    finish();
                } else {
                    ToastUtils.shortShowToast("发布失败，请重试");
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
