/*
 * Screen where the user types a correction for a work and saves it as a new WorkErrata object
 * holding the text, the current user and the work id from the Intent. On success it returns
 * RESULT_OK and closes; on failure it shows a hint and stays open so the text can be sent again.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class AddWorkErrataActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_errata);
        initToolbar();
        initViews();
    }

    /**
     * Its public signature taking a View matches what a layout onClick attribute requires.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar() {
        TextView workText = (TextView) findViewById(R.id.back_text);
        workText.setText("勘误记录");

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("添加勘误");
    }

    private EditText workErrata;
    private Button submitBtn;

    private void initViews() {
        workErrata = (EditText) findViewById(R.id.tv_work_errata);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is refused before any object is created.
                if (TextUtils.isEmpty(workErrata.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容不可为空");
                    return;
                }
                AVObject workErrataObj = new AVObject("WorkErrata");
                // The content is stored untrimmed, exactly as typed.
                workErrataObj.put("content", workErrata.getText().toString());
                workErrataObj.put("user", AVUser.getCurrentUser());
                // workId defaults to -1 when the Intent has no such extra.
                workErrataObj.put("workId", getIntent().getIntExtra("workId", -1));
                // The save runs in the background; the screen closes only from its callback, once
                // the save has succeeded.
                workErrataObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            AddWorkErrataActivity.this.setResult(RESULT_OK);
                            AddWorkErrataActivity.this.finish();
                        } else {
                            DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容提交失败，请重试");
                        }
                    }
                });
            }
        });

    }
}
