/*
 * Lets the user suggest a work for inclusion by title and author, saving it as a new RecommendWork
 * object in the cloud backend. onCreate sets the toolbar labels, then wires the button, which
 * validates both fields before a background save; success returns RESULT_OK to the caller and
 * finishes, failure shows a retry hint.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class AddRecmdActivity extends MyBaseActivity {

    private EditText recmdTitle;
    private EditText recmdAuthor;
    private Button recmdBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recmd);

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        ((TextView)findViewById(R.id.back_text)).setText("推荐收录");
        ((TextView)findViewById(R.id.title_text)).setText("推荐");


    }

    private void initViews() {
        recmdTitle = (EditText) findViewById(R.id.tv_recmd_title);
        recmdAuthor = (EditText) findViewById(R.id.tv_recmd_author);
        recmdBtn = (Button) findViewById(R.id.recmd_btn);
        recmdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before author, so with both empty only the title hint appears;
                // both are trimmed, so whitespace-only input counts as empty.
                if (TextUtils.isEmpty(recmdTitle.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddRecmdActivity.this , "作品标题不可为空");
                } else if (TextUtils.isEmpty(recmdAuthor.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddRecmdActivity.this , "作者不可为空");
                } else {

                    // Each valid tap creates and saves a new object.
                    AVObject avObject = new AVObject("RecommendWork");
                    avObject.put("title", recmdTitle.getText().toString().trim());
                    avObject.put("author", recmdAuthor.getText().toString().trim());
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // RESULT_OK lets a caller that started this screen for a result
                                // react to the saved suggestion.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                DialogFactory.hintDialog(AddRecmdActivity.this , "推荐保存失败，请重试");
                            }

                        }
                    });

                }
            }
        });
    }

    /**
     * Only shows a toast; its public void (View) signature fits a layout onClick binding.
     */
    public void recommend(View v) {
        showToastInfo("推荐");
    }

    public void onComeBackForFinish(View v) {
        finish();
    }
}
