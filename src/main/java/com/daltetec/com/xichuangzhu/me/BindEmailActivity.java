/*
 * Binds or changes the signed-in user's email. The field is prefilled with the current address; on
 * tap bindEmail skips unchanged input, checks the format with isEmail, then asks the cloud
 * function checkEmailExist whether the address is taken, and only a false answer leads to doBind,
 * which saves it on the current user. The screen expects a signed-in user, since
 * AVUser.getCurrentUser is dereferenced without a null check.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindEmailActivity extends XCZBaseFragmentActivity {

    private EditText emailEdit;
    private Button emailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.bind_email));
        emailBtn = (Button) findViewById(R.id.email_btn);
        emailEdit = (EditText) findViewById(R.id.email_edit);

        if(AVUser.getCurrentUser().getEmail() !=null){
            emailEdit.setText(AVUser.getCurrentUser().getEmail());
        }
        
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });
    }

    private void bindEmail() {
        final String email = emailEdit.getText().toString().trim();
        // Unchanged input finishes without any network call; this comparison comes before the
        // format check, so the existing address is accepted as is.
        if(email.equals(AVUser.getCurrentUser().getEmail())){
            finish();
        }else if(isEmail(email)){
            checkEmail(email);
        }else {
            showToastInfo("邮箱格式不正确");
        }

    }

    private void checkEmail(final String email) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email",email);
        // The callback acts only when there is no error and a result; the result is cast to
        // boolean, true meaning the address is already bound.
        AVCloud.callFunctionInBackground("checkEmailExist", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    boolean exist = (boolean) o;
                    if(exist){
                        showToastInfo("该邮箱已被绑定");
                    }else {
                        doBind(email);
                    }
                }
            }
        });
    }

    private void doBind(String email) {
        // The address is set on the cached user before the save, and the previous address is put
        // back on the local object if the save fails.
        final String oldEmail = AVUser.getCurrentUser().getEmail();
        AVUser.getCurrentUser().setEmail(email);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    showToastInfo("绑定成功");
                    finish();
                }else {
                    AVUser.getCurrentUser().setEmail(oldEmail);
                    showToastInfo(e.getMessage());
                }
            }
        });

    }

    public void onComeBackForFinish(View v) {
        finish();
    }


    public boolean isEmail(String strEmail) {
        // Null and empty strings are rejected before the pattern is compiled.
        if (strEmail == null || "".equals(strEmail)) {
            return false;
        }

        String strPattern = "^([a-z0-9A-Z_+]+[-|\\.]?)+[a-z0-9A-Z_+]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }


}
