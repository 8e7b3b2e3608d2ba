/*
 * Collects a phone number, checks its format, and then looks in the cloud user table for an
 * account with that mobilePhoneNumber. It requests an SMS code only when the lookup result fits
 * the flow named by the launching intent's action: register, reset password, change phone or bind
 * phone. That action is read once in onCreate and drives both the screen labels and the lookup
 * rule. After a successful send, the number is stored in the static phoneNumber field before
 * SmsCodeVerifyActivity starts with the same action, so the later screens read the number from
 * that field.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

import java.util.List;

/*接收验证码的界面*/
public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {
    private EditText phoneEdit;//获取手机号的输入框
    private Button sendBtn;//发送验证码的按键
    /**
     * Holds REGISTER_APP, RESET_PASSWORD, CHANGE_PHONE_NUM or BIND_PHONE_NUM. Any other value
     * leaves the layout's default labels, and the lookup callback then does nothing.
     */
    private String intentAction;
    /**
     * Shared across activities. It is written only after an SMS request succeeds and is read by
     * SmsCodeVerifyActivity and ResetPassWord. It starts as an empty string and keeps the last
     * number sent for as long as the class stays loaded.
     */
    public static String phoneNumber="";
    private TextView term,privat;
    private LinearLayout termLine;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        XichuangzhuApplication.setAcList(this);
        // Must be read before initCanvasView, because every label branch there compares against
        // it.
        intentAction=getIntent().getAction();
        initCanvasView();
        setClickListener();
    }

    /**
     * Takes a View parameter, which is the signature a layout onClick attribute calls. It only
     * closes this screen.
     */
    public void onComeBackForFinish(View view){
        this.finish();
    }

    private void initCanvasView(){
        TextView tleftText=(TextView)findViewById(R.id.back_text);
        sendBtn=(Button)findViewById(R.id.send_code_btn);
        phoneEdit=(EditText)findViewById(R.id.phone_edit);
        termLine = (LinearLayout) findViewById(R.id.noti_line);
        privat = (TextView) findViewById(R.id.noti_private);
        term = (TextView) findViewById(R.id.noti_items);
        // Register and reset label the back text as login. Change and bind label it as the
        // account-and-password screen.
        if("REGISTER_APP".equals(intentAction)){
            tleftText.setText(getString(R.string.login));
        }else if("RESET_PASSWORD".equals(intentAction)){
            tleftText.setText(getString(R.string.login));
        }else if("CHANGE_PHONE_NUM".equals(intentAction)){
            // Only the change flow replaces the input hint, asking for the new number.
            phoneEdit.setHint("请输入您的新手机号");
            tleftText.setText(getString(R.string.account_and_passwd));
        }else if("BIND_PHONE_NUM".equals(intentAction)){
            tleftText.setText(getString(R.string.account_and_passwd));
        }

        TextView tmiddleText=(TextView)findViewById(R.id.title_text);
        if("REGISTER_APP".equals(intentAction)){
            tmiddleText.setText(getString(R.string.register));
        }else if("RESET_PASSWORD".equals(intentAction)){
            tmiddleText.setText(getString(R.string.forget_password_account));
        }else if("CHANGE_PHONE_NUM".equals(intentAction)){
            tmiddleText.setText(getString(R.string.acount_change_phonenumber));
        }else if("BIND_PHONE_NUM".equals(intentAction)){
            tmiddleText.setText(getString(R.string.acount_change_bindnumber));
        }
        // Only the register flow shows the terms line and wires its two links. In other flows
        // termLine keeps whatever visibility the layout gives it.
        if("REGISTER_APP".equals(intentAction)){
            sendBtn.setText(getString(R.string.register));
            termLine.setVisibility(View.VISIBLE);
            // The noti_items view opens the bundled privacy.html asset in BaiKeAct, passing url
            // and title extras.
            term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent.putExtra("url", "file:///android_asset/privacy.html");
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                }
            });
            // The noti_private view opens the bundled protocol.html asset with the
            // service-agreement title.
            privat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent.putExtra("url", "file:///android_asset/protocol.html");
                    intent.putExtra("title", "服务协议");
                    startActivity(intent);
                }
            });
        }
    }

    private void setClickListener(){
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that surrounding spaces affect neither validation nor the lookup.
                final String phone = phoneEdit.getText().toString().trim();
                // On invalid input, checkPhoneNumberValid has already shown a dialog, so this
                // returns without any network call.
                if (!checkPhoneNumberValid(phone)) {
                    return;
                }
                checkPhoneIsRegistered(phone);
            }
        });
    }

    //检查号码的有效性
    private boolean checkPhoneNumberValid(String phoneNumber) {
        // The empty check comes first, so an empty field gets its own message rather than the
        // format message.
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getString(R.string.phone_number_not_empity));
            return false;
        }
        // The accepted format is whatever PhoneNumberTools.verifyPhoneNumber enforces. A failure
        // shows the mainland-number hint.
        if (!PhoneNumberTools.verifyPhoneNumber(phoneNumber)) {
            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.mainland_phonenumber));
            return false;
        }
        return true;
    }
    private void checkPhoneIsRegistered(final String phone){
        // Matches accounts on mobilePhoneNumber. The result is used only to decide whether to
        // request an SMS.
        AVQuery<AVUser> query = AVUser.getQuery();
        query.whereEqualTo("mobilePhoneNumber", phone);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> avObjects, AVException e) {
                // Register, change and bind need the number to be unused, meaning a null or empty
                // list. Reset needs at least one match. The exception is not inspected, so a
                // failed query that returns a null list counts as no match; for example, register
                // would then go on to request a code.
                if ("REGISTER_APP".equals(intentAction)) {
                    if (avObjects == null || avObjects.size() == 0) {
                        requestSMSCode(phone);
                    } else {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                    }
                } else if ("RESET_PASSWORD".equals(intentAction)) {
                    if (avObjects == null || avObjects.size() == 0) {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请检查您的手机号");
                    } else {
                        requestSMSCode(phone);
                    }
                } else if("CHANGE_PHONE_NUM".equals(intentAction)){
                    if (avObjects == null || avObjects.size() == 0) {
                        requestSMSCode(phone);
                    } else {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                    }
                }else if("BIND_PHONE_NUM".equals(intentAction)){
                    if (avObjects == null || avObjects.size() == 0) {
                        requestSMSCode(phone);
                    } else {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the static phoneNumber field, which is why the assignment below
     * qualifies its target.
     */
    private void requestSMSCode(final String phoneNumber){
        //发送验证码
        AVOSCloud.requestSMSCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
            public void done(AVException e) {
                if (e == null) {
                    // Stored before the next activity starts, so SmsCodeVerifyActivity reads this
                    // exact number.
                    ReceiveSmsCodeActivity.this.phoneNumber=phoneNumber;
                    // Passes the same action on, so the verify screen picks the matching next
                    // step.
                    startActivity(new Intent(ReceiveSmsCodeActivity.this, SmsCodeVerifyActivity.class).setAction(intentAction));
                    Toast.makeText(ReceiveSmsCodeActivity.this, getResources().getText(R.string.acount_one_phonenumber_resent), Toast.LENGTH_SHORT).show();
                } else {
                    // The error code is turned into a string and compared. Code 601 gets a hint
                    // not to repeat the action too often; every other code gets the generic
                    // send-error message.
                    if ("601".equals(""+e.getCode())) {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请勿频繁操作");
                    } else {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.sms_send_error));
                    }
                }
            }
        });
    }
}
