/*
 * Shows the user's per-question results for one quiz. The QuizResult and Quiz passed in the intent
 * drive both the share button and the query. The list is backed by quesResults, which the adapter
 * holds. getResults calls the getMyQuizQuestionResults cloud function, appends whatever comes back
 * and refreshes the adapter.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的答题结果
 */

public class MyResultActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    private QuizResult myResult;
    private ImageView share;
    private Quiz quiz;
    private LoadingDialog loadingDialog;
    /**
     * The adapter keeps this same list, so rows appear by appending here and calling
     * notifyDataSetChanged.
     */
    private List<QuizQuestionResult> quesResults = new ArrayList<>();
    private QuestionResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_result);
        // When absent, the share button is hidden. getResults still reads the quiz ID from it, so
        // the screen needs it to load.
        myResult = getIntent().getParcelableExtra("quizResult");
        quiz = getIntent().getParcelableExtra("quiz");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        share = (ImageView) findViewById(R.id.rank_share);
        share.setVisibility(myResult == null ? View.GONE : View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share view built from the same result and quiz passed to this screen.
                new QuestionShareActivity(MyResultActivity.this, myResult, quiz).show();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rank_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new QuestionResultAdapter(this, quesResults, myResult);
        recyclerView.setAdapter(adapter);
        getResults();
    }

    private void getResults() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", myResult.getQuiz().getObjectId());
        // rpcFunctionInBackground converts the response into QuizQuestionResult objects for the
        // callback.
        AVCloud.rpcFunctionInBackground("getMyQuizQuestionResults", params, new FunctionCallback<List<QuizQuestionResult>>() {

            @Override
            public void done(List<QuizQuestionResult> list, AVException e) {
                // The dialog closes on success and failure alike. An error, null or empty list
                // leaves the list unchanged, and nothing is reported to the user.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (list != null && list.size() > 0) {
                    quesResults.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
