/*
 * Runs the first screen of the password-reset flow. It reads a phone number, checks its format,
 * and asks LeanCloud to text a verification code to that number. On success it opens
 * SmsCodeVerifyActivity tagged with the "forgetPassWord" action. The trimmed number goes into a
 * public static field that is shared across the whole process.
 */
package com.daltetec.com.xichuangzhu.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

public class ForgetPassWord extends XCZBaseFragmentActivity {

    private EditText inputPhonenumber;
    /**
     * Overwritten on every send attempt, even when the number then fails the format check.
     */
    public static String phoneNumbe = "";
    private TextView backText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        initView();
    }

    private void initView() {
        inputPhonenumber = (EditText) findViewById(R.id.tv_phone_number);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.forget_password));
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhonenumber();
            }
        });
    }
    /**
     * 返回
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    private void sendPhonenumber() {
        phoneNumbe  = inputPhonenumber.getText().toString().trim();
        boolean flag = PhoneNumberTools.verifyPhoneNumber(phoneNumbe);
        if (!flag) {
            DialogFactory.hintDialog(ForgetPassWord.this,getResources().getString(R.string.mainland_phonenumber));
            return;
        }
        // Stays visible while the request runs; the callback dismisses it before it handles either
        // outcome.
        final Dialog dialog = DialogFactory.createLoadingDialog(this,"");
        // Besides the number, passes two string resources and the value 10 to the SDK. The
        // callback receives a null exception when the code was sent.
        AVOSCloud.requestSMSCodeInBackground(phoneNumbe,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.login_register), 10,
                new RequestMobileCodeCallback() {

                    @Override
                    public void done(AVException e) {
                        dialog.dismiss();
                        if (e == null) {
                            // 发送成功跳转到验证界面
                            Intent intent = new Intent(ForgetPassWord.this,SmsCodeVerifyActivity.class);
                            // The action marks the intent as part of the reset flow. This screen
                            // is not finished, so it stays on the back stack under the verify
                            // screen.
                            intent.setAction("forgetPassWord");
                            startActivity(intent);
                        }else {
                            DialogFactory.hintDialog(ForgetPassWord.this,getResources().getString(R.string.sms_send_error));
                        }
                    }
                });
    }
}
