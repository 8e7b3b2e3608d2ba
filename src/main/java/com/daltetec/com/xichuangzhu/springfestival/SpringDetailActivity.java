/*
 * Shows one Spring Festival custom entry: the title comes from the "title" extra and the body from
 * the "info" list, with paragraphs separated by a blank line.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.ArrayList;

/**
 * 春节习俗词条："title" 词条名，"info" 各段说明
 */
public class SpringDetailActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_detail);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        ArrayList<String> info = getIntent().getStringArrayListExtra("info");
        // With no "info" list the body keeps whatever the layout gives it.
        if (info != null) {
            ((TextView) findViewById(R.id.spring_info)).setText(TextUtils.join("\n\n", info));
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
