/*
 * Verifies the SMS code sent to ReceiveSmsCodeActivity.phoneNumber and routes by intent action.
 * Reset and bind go on to ResetPassWord, register goes to LaststepActivity with a phone extra, and
 * change updates the current user's number in place. A 60-second countdown keeps the resend button
 * disabled. It starts in onCreate because a code was just sent, restarts on every resend, and is
 * cancelled on success or destroy. Verification starts automatically once six characters are
 * typed.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class SmsCodeVerifyActivity extends XCZBaseFragmentActivity {
    private EditText smsCode;//验证码输入框

    private Button sendButton;
    private TextView titleText;
    private String intentAction;

    //控制验证码发送频率
    private CountDownTimer timerCounter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_verify);
        intentAction=getIntent().getAction();
        initView();
        setClickListener();
        // The timer must exist before start is called on it. The click listener reads timerCounter
        // only when clicked, so it can be registered before this line.
        initTimeCounter();
        timerCounter.start();
    }

    public void initView(){
        smsCode=(EditText)findViewById(R.id.sms_code_edit);
        titleText=(TextView)findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.validation_code));
        sendButton=(Button)findViewById(R.id.send_button);

    }

    public void onComeBackForFinish(View view){
        this.finish();
    }


    //初始化发送验证码控件的点击事件
    private void setClickListener(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarting resets the countdown to the full 60 seconds and disables the button
                // on the first tick. This happens before the request, whatever its outcome.
                timerCounter.start();
                requestSMSCode();
            }
        });
        smsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Fires only at exactly six characters. Longer input never verifies. Deleting one
                // digit and retyping it sends another verification request.
                if (s.length() == 6) {
                    requestVerifySmsCode();
                }
            }
        });
    }

    //初始化控制验证码发送频率的计数器
    private void initTimeCounter(){
        // Runs 60000 ms with 1000 ms ticks. Each tick shows the wait text with the remaining whole
        // seconds, so 59500 ms left displays (59). onFinish re-enables the button with the resend
        // text.
        timerCounter = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String tipsOfCounter = getResources().getString(R.string.wait_invalid_code);
                // Disabled on every tick, so a restarted countdown stays locked even if onFinish
                // had already re-enabled the button.
                sendButton.setEnabled(false);
                sendButton.setText(tipsOfCounter + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                sendButton.setText(getResources().getString(R.string.resend_invalid_code));
                sendButton.setEnabled(true);
            }
        };
    }

    private void requestSMSCode(){
        // Resends to the stored static number; this screen has no phone input.
        AVOSCloud.requestSMSCodeInBackground(ReceiveSmsCodeActivity.phoneNumber, new RequestMobileCodeCallback() {
            public void done(AVException e) {
                if (e == null) {
                    Toast.makeText(SmsCodeVerifyActivity.this, getResources().getText(R.string.acount_one_phonenumber_resent), Toast.LENGTH_SHORT).show();
                } else {
                    if ("601".equals(""+e.getCode())) {
                        DialogFactory.hintDialog(SmsCodeVerifyActivity.this, "请勿频繁操作");
                    } else {
                        DialogFactory.hintDialog(SmsCodeVerifyActivity.this, getResources().getString(R.string.sms_send_error));
                    }
                }
            }
        });
    }

    private void requestVerifySmsCode(){
        final String theCode = smsCode.getText().toString().trim();
        final String phone = ReceiveSmsCodeActivity.phoneNumber;
        L.i("pp--" + ReceiveSmsCodeActivity.phoneNumber);
        AVOSCloud.verifySMSCodeInBackground(theCode, phone, new AVMobilePhoneVerifyCallback() {
            public void done(AVException e) {
                if (null == e) { //验证通过
                    // Stops the countdown so it no longer changes the button after a successful
                    // verification.
                    if (null != timerCounter) {
                        timerCounter.cancel();
                    }
                    if("RESET_PASSWORD".equals(intentAction)){
                        ToastUtils.shortShowToast("验证成功");
                        startActivity(new Intent(SmsCodeVerifyActivity.this,ResetPassWord.class).setAction("RESET_PASSWORD"));
                        SmsCodeVerifyActivity.this.finish();
                    }else if("REGISTER_APP".equals(intentAction)){
                        ToastUtils.shortShowToast("验证成功");
                        startActivity(new Intent(SmsCodeVerifyActivity.this, LaststepActivity.class).putExtra("phone",phone));
                        SmsCodeVerifyActivity.this.finish();
                    }else if("CHANGE_PHONE_NUM".equals(intentAction)){
                        // The change flow ends here with no further screen. The new number is
                        // saved in the background with no callback, then clearList runs.
                        ToastUtils.shortShowToast("修改成功");
                        AVUser.getCurrentUser().setMobilePhoneNumber(phone);
                        AVUser.getCurrentUser().saveInBackground();
                        XichuangzhuApplication.clearList();
                        SmsCodeVerifyActivity.this.finish();
                    }else if("BIND_PHONE_NUM".equals(intentAction)){
                        ToastUtils.shortShowToast("验证成功");
                        startActivity(new Intent(SmsCodeVerifyActivity.this,ResetPassWord.class).setAction("BIND_PHONE_NUM"));
                        SmsCodeVerifyActivity.this.finish();
                    }
                } else {
                    String em = e.getMessage();
                    // When the error message is empty, no dialog is shown, and the user can edit
                    // the code to retry.
                    if (TextUtils.isEmpty(em)) {
                        return;
                    }
                    DialogFactory.hintDialog(SmsCodeVerifyActivity.this, em);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here so that pending ticks stop updating the button of a destroyed screen.
        timerCounter.cancel();
    }
}
