/*
 * Search hub: a text box feeds work or author search, alongside voice input and photo recognition.
 * Typed and spoken text both go through search, which trims the text and opens the chosen search
 * screen with it in the "search" extra. For a photo, the chosen recognition kind is kept in
 * checkType. The camera writes the picture to the file from FileUtils.getSaveFile through a
 * FileProvider uri. When the camera returns, onActivityResult opens OrcResultActivity, and the
 * intent carries only that kind.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.bdsdk.orc.OrcResultActivity;
import com.daltetec.com.xichuangzhu.bdsdk.speech.SpeechSearchView;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * 综合搜索: the entry of work and author search, voice search and photo recognition.
 */
public class SearchAllActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to tell the camera's result apart from any other.
     */
    private static final int REQUEST_CAMERA = 21;
    /**
     * Indexed by the dialog row, so its order must follow the four labels: 识文字 → TEXT_CODE, 识植物 →
     * PLANT_CODE, 识动物 → ANIMAL_CODE, 识物体 → GENERAL_CODE.
     */
    private static final int[] CHECK_TYPES = {OrcResultActivity.TEXT_CODE, OrcResultActivity.PLANT_CODE,
            OrcResultActivity.ANIMAL_CODE, OrcResultActivity.GENERAL_CODE};
    private EditText searchEdit;
    private SpeechSearchView speechView;
    /**
     * Written when a recognition kind is picked and read back when the camera result arrives.
     */
    private int checkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        searchEdit = (EditText) findViewById(R.id.search_edit_text);
        speechView = (SpeechSearchView) findViewById(R.id.speech_view);
        speechView.setSpeechListener(new SpeechSearchView.SpeechListener() {
            @Override
            public void onfinish(String result) {
                // A finished recognition fills the box and then runs a work search, so spoken text
                // is trimmed and checked just like typed text.
                searchEdit.setText(result);
                search(SearchActivity.class);
            }
        });
        findViewById(R.id.search_works).setOnClickListener(this);
        findViewById(R.id.search_authors).setOnClickListener(this);
        findViewById(R.id.search_voice).setOnClickListener(this);
        findViewById(R.id.search_photo).setOnClickListener(this);
        findViewById(R.id.search_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_works:
                search(SearchActivity.class);
                break;
            case R.id.search_authors:
                search(SearchAuthorActivity.class);
                break;
            case R.id.search_voice:
                // This only shows the panel; the text comes back through the listener set in
                // onCreate.
                speechView.setVisibility(View.VISIBLE);
                break;
            case R.id.search_photo:
                new AlertDialog.Builder(this).setItems(new String[]{"识文字", "识植物", "识动物", "识物体"},
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // which is the tapped row, 0 to 3. For example, 识动物 is row 2 and
                                // picks ANIMAL_CODE.
                                checkType = CHECK_TYPES[which];
                                // The authority string has to match the FileProvider declared for
                                // the app. The write-permission flag below lets the camera app
                                // write into the save file through this uri.
                                Uri uri = FileProvider.getUriForFile(SearchAllActivity.this,
                                        "com.daltetec.com.xichuangzhu.FileProvider", FileUtils.getSaveFile(SearchAllActivity.this));
                                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
                            }
                        }).show();
                break;
            case R.id.search_close:
                finish();
                break;
        }
    }

    private void search(Class<?> screen) {
        // Trimmed, so input made only of spaces counts as empty and gets a toast instead of a
        // search.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.shortShowToast("请输入搜索内容");
            return;
        }
        startActivity(new Intent(this, screen).putExtra("search", key));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture does not return RESULT_OK, so nothing opens.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            startActivity(new Intent(this, OrcResultActivity.class).putExtra("checkType", checkType));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // speechView is set in onCreate, so it is always there by the time the screen is
        // destroyed.
        speechView.destroyRec();
    }
}
