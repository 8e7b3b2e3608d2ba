/*
 * Runs the final registration screen. It collects a username and password, confirms the username
 * is not taken, and signs up a new AVUser bound to the phone number stored by
 * ReceiveSmsCodeActivity. Control runs from registerUser to the non-empty check, then to an
 * asynchronous count query on _User, then to signUpInBackground. On success it opens
 * RecommendUsesActivity and closes this screen; on failure it maps the server's JSON error code to
 * a hint.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.SignUpCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaststepActivity extends XCZBaseFragmentActivity {
    private EditText userName;
    private EditText passWord;
    private TextView backText;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laststep);
        // Read once at creation from another screen's static field, so it holds whatever number
        // that screen stored last.
        phone = ReceiveSmsCodeActivity.phoneNumber;
        initView();
    }

    /**
     * 返回
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    public void initView() {
        userName = (EditText) findViewById(R.id.user_name);
        passWord = (EditText) findViewById(R.id.password);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.the_last_step));
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void registerUser() {
        final String userNamestr = userName.getText().toString().trim();
        // Trimmed like the username, so leading and trailing spaces never become part of the
        // password.
        final String passWordstr = passWord.getText().toString().trim();
        L.d("LastStep", userNamestr + "   " + userName.getText().toString());
        final boolean flag = checkUserNameAndPasswd(userNamestr, passWordstr);
        if (!flag) return;
        checkUsername(userNamestr, passWordstr);
    }

    private boolean checkUserNameAndPasswd(String user, String passwd) {
        // If either value is empty after trimming, a hint is shown and nothing is sent.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(passwd)) {
            DialogFactory.hintDialog(this, getResources().getString(R.string.input_info_no_completion));
            return false;
        }
        return true;
    }

    private void signUpWithNameAndPasswd(String user, String passwd) {
        AVUser avUser = new AVUser();
        avUser.setUsername(user);
        avUser.setPassword(passwd);
        // Binds the account to the phone number read in onCreate and stores "device" as an extra
        // user attribute.
        avUser.setMobilePhoneNumber(this.phone);
        avUser.put("device", "android");
        avUser.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("注册成功");
                    startRecommendActivity();
                } else {
                    handleSignUpFailed(e);
                }
            }
        });
    }

    /**
     * 跳转至推荐用户页
     */
    private void startRecommendActivity() {
        startActivity(new Intent(this, RecommendUsesActivity.class));
        // Runs after the next screen is requested and before this one finishes.
        XichuangzhuApplication.clearList();
        finish();
    }


    /**
     * 注册失败
     */
    private void handleSignUpFailed(AVException e) {
        final String msg = e.getMessage();
        // An empty message ends handling without any feedback to the user.
        if (TextUtils.isEmpty(msg)) return;
        try {
            JSONObject json = new JSONObject(msg);
            // getString returns a number in its string form, so a message such as {"code":214,...}
            // yields "214" and shows the hint. Any other code shows nothing, and text that is not
            // JSON only prints a stack trace.
            final String code = json.getString("code");
            if ("137".equals(code) || "214".equals(code))
                DialogFactory.hintDialog(this,getResources().getString(R.string.number_is_registed));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 判断用户名是否存在
     */
    private void checkUsername(final String username, final String password) {
        // Counts the users with exactly this username; the callback decides on the count alone.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("username", username);
        avQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A count of one or more stops with a toast; a count of zero goes on to sign-up.
                if (i != 0) {
                    showToastInfo("该用户名已存在");
                } else {
                    signUpWithNameAndPasswd(username, password);
                }

            }
        });
    }
}
