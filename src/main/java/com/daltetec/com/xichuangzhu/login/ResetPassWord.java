/*
 * Sets a new password after SMS verification, in one of two modes chosen by the intent action. For
 * RESET_PASSWORD it calls the cloud function resetPassword with the stored phone number and the
 * new password, then returns to LoginActivity on success. For BIND_PHONE_NUM it sets the password
 * and mobile number on the current user, saves in the background and calls clearList. Both modes
 * rely on ReceiveSmsCodeActivity.phoneNumber having been set earlier in the flow.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

//重置密码
public class ResetPassWord extends XCZBaseFragmentActivity{
    TextView rightText;
    TextView titleText;
    ImageView tLeftImage;
    private EditText passWord;
    private Button set;
    /**
     * Set by SmsCodeVerifyActivity to RESET_PASSWORD or BIND_PHONE_NUM. Any other value keeps the
     * layout labels, and the button then only runs the length check.
     */
    private String action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        XichuangzhuApplication.setAcList(this);
        action = getIntent().getAction();
        initView();
    }
    public void initView(){
        passWord=(EditText)findViewById(R.id.password);
        titleText=(TextView)findViewById(R.id.title_text);
        rightText=(TextView)findViewById(R.id.right_text);
        set=(Button)findViewById(R.id.send_button);
        // The right-side title text is hidden on this screen.
        rightText.setVisibility(View.GONE);
        if("RESET_PASSWORD".equals(action)){
            titleText.setText("重置密码");
            set.setText("重置");
        }else if("BIND_PHONE_NUM".equals(action)){
            titleText.setText("设置密码");
            set.setText("设置");
        }
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassWord();
            }
        });
    }
   public void onComeBackForFinish(View view){
       this.finish();
   }

    private void resetPassWord(){
        // Trimmed only for validation. The value sent later is read again without trimming, so "
        // abcdef " passes the check and is sent with its spaces.
        String pass = passWord.getText().toString().trim();
        boolean passError = TextUtils.isEmpty(pass);
        // The single | evaluates both sides, but an empty string already has length 0. The rule
        // therefore reduces to at least six characters after trimming: "12345" is rejected and
        // "123456" is accepted.
        if (pass.length()<6|passError) {
            DialogFactory.hintDialog(ResetPassWord.this, getResources().getString(R.string.reset_password_no_nolone));
            return;
        }
        if("RESET_PASSWORD".equals(action)){//单独重置密码
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phoneNumber", ReceiveSmsCodeActivity.phoneNumber);
            params.put("password",passWord.getText().toString());
            // The parameter keys phoneNumber and password are what the resetPassword cloud
            // function receives.
            AVCloud.callFunctionInBackground("resetPassword", params, new FunctionCallback<Object>() {
                public void done(Object object, AVException e) {
                    // 返回object, 如果出错则返回e
                    if(e==null){
                        ToastUtils.shortShowToast("密码设置成功，请重新登录");
                        Intent intent=new Intent(ResetPassWord.this,LoginActivity.class);
                        // With CLEAR_TOP, if a LoginActivity is already in the back stack, the
                        // activities above it are removed and the user returns to that login
                        // screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        // Shows the server's error message as it is.
                        DialogFactory.hintDialog(ResetPassWord.this,e.getMessage());
                    }
                }
            });
        }
        // This is a separate if rather than an else-if, but since the two actions differ, at most
        // one branch runs.
        if("BIND_PHONE_NUM".equals(action)){
            AVUser.getCurrentUser().setPassword(passWord.getText().toString());
            AVUser.getCurrentUser().setMobilePhoneNumber(ReceiveSmsCodeActivity.phoneNumber);
            // The save runs with no callback, and clearList is called immediately without waiting
            // for the save result.
            AVUser.getCurrentUser().saveInBackground();
            XichuangzhuApplication.clearList();
        }
    }
}
