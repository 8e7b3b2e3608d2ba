/*
 * A screen for activating membership with a code. The code entered is trimmed and sent to the
 * cloud function "usePromotionCode". If the call fails, the error message is shown. If it
 * succeeds, VipSuccessActivity opens, and when that screen returns, this activity reports
 * RESULT_OK to its caller and closes.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class VipCardActivity extends XCZBaseFragmentActivity {

    private Button button;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        TextView back = findViewById(R.id.back_text);
        back.setText(getString(R.string.vipcenter));
        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.vip_activate));
        button = findViewById(R.id.vip_btn);
        editText = findViewById(R.id.vip_edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActivate();
            }
        });
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    private void doActivate() {
        // Trimming makes whitespace-only input count as empty, so it is rejected before any
        // network call.
        String code = editText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToastInfo("请输入激活码");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("code", code);
        // A null exception means the cloud function accepted the code. The returned object is not
        // used.
        AVCloud.callFunctionInBackground("usePromotionCode", param, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {

                if (e == null) {
                    showToastInfo("激活成功");
                    Intent it = new Intent(VipCardActivity.this, VipSuccessActivity.class);
                    // Request code 109 is not checked when the result arrives.
                    startActivityForResult(it, 109);
                } else {
                    showToastInfo(e.getMessage());
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result is treated as success, whatever its request or result code. This
        // screen only starts VipSuccessActivity, and only after a successful activation.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
