/*
 * Edits the title and text of a post passed as the "post" extra. On submit it saves both values in
 * the background, then returns the updated post with RESULT_OK and closes. The close button
 * discards changes by finishing without setting a result.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class EditPostActivity extends XCZBaseFragmentActivity {

    private EditText commentContent;
    private EditText titleEdit;
    private LikePost post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);
        post = getIntent().getParcelableExtra("post");
        // Without the extra, no fields are filled and no buttons are wired.
        if (post == null) return;

        commentContent = findViewById(R.id.comment_content);
        commentContent.setText(post.getQuote());

        // Focus goes to the body field so that editing starts there.
        commentContent.requestFocus();
        titleEdit = findViewById(R.id.comment_title);
        titleEdit.setText(post.getTitle());
        ((ImageView)findViewById(R.id.img_close_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.submit_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentContent.getText().toString().trim();
                // Only the body is required. It is checked after trimming, but the untrimmed text
                // is saved. The title may be empty.
                if(TextUtils.isEmpty(text)){
                    DialogFactory.hintDialog(EditPostActivity.this, "内容不可为空");
                    return;
                }
                post.put("title",titleEdit.getText().toString());
                post.put("text",commentContent.getText().toString());
                post.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null){
                            showToastInfo("编辑成功");
                            Intent intent = new Intent();
                            intent.putExtra("post",post);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            // On failure the server's message is shown and the screen stays open
                            // with the edits kept.
                            showToastInfo(e.getMessage());
                        }
                    }
                });
            }
        });
    }

}
