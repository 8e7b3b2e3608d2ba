/*
 * Changes the signed-in user's password. The submit button checks that both fields are filled and
 * at least six characters long, then calls updatePasswordInBackground with the old and new values;
 * success toasts, returns RESULT_OK and finishes, while any failure shows the wrong-old-password
 * hint.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class ChangePasswordActivity extends MyBaseActivity {

    private EditText oldPasw;
    private EditText newPasw;
    private Button submitBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setToolbar();
        initViews();

    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void setToolbar() {
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.acount_change_password));
    }

    private void initViews() {
        oldPasw = (EditText) findViewById(R.id.et_old_pasw);
        newPasw = (EditText) findViewById(R.id.et_new_pasw);
        submitBtn = (Button)findViewById(R.id.submit_btn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: old empty, new empty, then length, so only the first
                // failing rule shows a hint. Fields are not trimmed, so spaces count as
                // characters.
                if(TextUtils.isEmpty(oldPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_not_empity));
                }else if(TextUtils.isEmpty(newPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this,getString(R.string.acount_change_new_password_not_empity));
                }else if(oldPasw.getText().toString().length() < 6 || newPasw.getText().toString().length() < 6 ){
                    DialogFactory.hintDialog(ChangePasswordActivity.this,getString(R.string.acount_change_new_password_less_than_6));
                }else{
                    AVUser.getCurrentUser().updatePasswordInBackground(oldPasw.getText().toString(), newPasw.getText().toString(), new UpdatePasswordCallback() {
                        @Override
                        public void done(AVException e) {
                            if(e==null){
                                showToastInfo(getString(R.string.acount_change_password_sucessed));
                                // RESULT_OK tells a caller that started this screen for a result
                                // that the change went through.
                                setResult(RESULT_OK);
                                finish();
                            }
                            else{
                                // Every error from the update, including network ones, is reported
                                // with the same old-password-error message.
                                DialogFactory.hintDialog(ChangePasswordActivity.this,getString(R.string.acount_change_old_password_error));
                            }
                        }
                    });
                }
            }
        });

    }


}
