/*
 * Shows a static screen whose download button opens BaiKeAct, forwarding the URL received under
 * "url".
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class AncientBooksActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ancient_books);
        // Read once and captured by the listener; it is passed on unchanged, so it is null if the
        // extra was missing.
        final String url = getIntent().getStringExtra("url");
        findViewById(R.id.go_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent baike = new Intent(AncientBooksActivity.this, BaiKeAct.class);
                baike.putExtra("url", url);
                startActivity(baike);
            }
        });
    }

    /**
     * Its public signature taking a View matches what a layout onClick attribute requires.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }
}
