/*
 * Lets the signed-in user change one profile field and save it to the server. The int extra
 * "editFlag" picks the field: 1, which is also the default, means the nickname, and any other
 * value means the signature. The title comes from "appTitle" and the box is pre-filled from
 * "userInfo". Tapping save trims the text, writes it to the current AVUser and saves in the
 * background. On success the screen returns RESULT_OK and closes; on failure it stays open and
 * toasts the error message.
 */
package com.daltetec.com.xichuangzhu.me;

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
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * 修改昵称（editFlag 1）或个性签名（editFlag -1），保存到当前用户
 */
public class EditUserInfoActivity extends XCZBaseFragmentActivity {

    private EditText editText;
    private int editFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // A missing extra falls back to 1, so the nickname branch is the default.
        editFlag = getIntent().getIntExtra("editFlag", 1);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("appTitle"));
        editText = (EditText) findViewById(R.id.edit_info);
        String info = getIntent().getStringExtra("userInfo");
        if (!TextUtils.isEmpty(info)) {
            editText.setText(info);
            // Puts the cursor after the existing text, so typing appends to it.
            editText.setSelection(info.length());
        }
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String text = editText.getText().toString().trim();
        AVUser user = AVUser.getCurrentUser();
        // The nickname must not be empty after trimming, but the signature may be saved empty,
        // which clears it.
        if (editFlag == 1) {
            if (TextUtils.isEmpty(text)) {
                ToastUtils.shortShowToast("昵称不能为空");
                return;
            }
            user.setUsername(text);
        } else {
            // The signature is stored under the "desc" key.
            user.put("desc", text);
        }
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("保存成功");
                    // RESULT_OK is set only after the server save succeeds, so the caller sees OK
                    // only for a stored change.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
