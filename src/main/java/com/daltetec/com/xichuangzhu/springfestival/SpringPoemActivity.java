/*
 * Reads the "workId" string extra, loads the matching Works through CollectionKindListDao, and
 * calls showData only when a record is found.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.app.Activity;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * 诗
 */
public class SpringPoemActivity extends Activity {

    private String  workId;
    private Works works;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_poem);
        workId = getIntent().getStringExtra("workId");
        getWorks();
    }

    private void getWorks() {
        works = new CollectionKindListDao(this).getWorksById(workId);
        // A null lookup result stops here and showData is skipped.
        if (works == null) return;
        showData();
    }

    private void showData() {

    }
}
