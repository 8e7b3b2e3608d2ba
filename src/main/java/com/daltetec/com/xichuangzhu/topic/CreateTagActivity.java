/*
 * Screen for creating a post tag: the name field is prefilled from the incoming "tag" extra, and
 * the confirm button sends the trimmed name and description to the cloud function createPostTag.
 * On success the returned PostTag goes back to the caller as the "postTag" result extra with
 * RESULT_OK, and the screen closes. On failure the error message is shown and the screen stays
 * open for another try.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class CreateTagActivity extends XCZBaseFragmentActivity {

    private EditText titleEd;
    private EditText descEd;
    private TextView confirm;

    private String keyTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);

        // May be null when the caller passes no "tag" extra, which leaves the name field empty.
        keyTag = getIntent().getStringExtra("tag");
        titleEd = findViewById(R.id.tag_title);
        descEd = findViewById(R.id.tag_desc);
        confirm = findViewById(R.id.tag_confirm);
        titleEd.setText(keyTag);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEd.getText().toString().trim();
                String desc = descEd.getText().toString().trim();
                // A name of only spaces trims to empty and is rejected here before any request is
                // sent; the description may be empty.
                if (TextUtils.isEmpty(title)) {
                    showToastInfo("名称不能为空");
                    return;
                }

                Map<String, Object> param = new HashMap<>();
                param.put("name", title);
                param.put("desc", desc);
                AVCloud.rpcFunctionInBackground("createPostTag", param, new FunctionCallback<PostTag>() {
                    @Override
                    public void done(PostTag postTag, AVException e) {
                        if (e == null) {
                            showToastInfo("提交成功");
                            Intent intent = new Intent();
                            intent.putExtra("postTag", postTag);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            showToastInfo(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * Takes a View so it fits a layout click handler; it closes the screen without setting a
     * result.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

}
