/*
 * Quiz landing screen. It shows the quiz from the "quiz" extra and starts a new attempt. When
 * opened with "show" and a "quizResult", it also shows that attempt's counts and time. Starting
 * needs a logged-in user. It then loads every QuizQuestion of this quiz, with its work, hands them
 * to QuestionGameActivity and closes this screen. The result-detail button opens MyResultActivity
 * with the same quiz and result.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 测验页：显示测验（"quiz"），开始答题；答完后带着 "quizResult" 和 "show" 回到这里显示成绩
 */
public class RankListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Must be present: onCreate reads its title, count and cover straight away.
     */
    private Quiz quiz;
    /**
     * May be null; the result row shows only when it is set and "show" is true.
     */
    private QuizResult quizResult;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        quiz = getIntent().getParcelableExtra("quiz");
        quizResult = getIntent().getParcelableExtra("quizResult");
        boolean show = getIntent().getBooleanExtra("show", false);
        // Created once here and shown while the questions load.
        loadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.title_text)).setText(quiz.getTitle());
        ((TextView) findViewById(R.id.quiz_count)).setText(quiz.getUserCount() + "人参与");
        ImageUtils.loadImage(quiz.getCover(), (ImageView) findViewById(R.id.quiz_cover));
        TextView start = (TextView) findViewById(R.id.quiz_start);
        start.setOnClickListener(this);
        findViewById(R.id.result_detail).setOnClickListener(this);
        // 答完测验时显示自己的成绩
        if (show && quizResult != null) {
            findViewById(R.id.result_line).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.result_right)).setText("答对 " + quizResult.getCorrectCount() + " 道");
            ((TextView) findViewById(R.id.result_wrong)).setText("答错 " + quizResult.getInCorrectCount() + " 道");
            ((TextView) findViewById(R.id.result_skip)).setText("跳过 " + quizResult.getSkipCount() + " 道");
            ((TextView) findViewById(R.id.result_time)).setText("用时 " + Utils.getDuration(quizResult.getDuration()));
            // After a finished attempt the start button is relabelled, but it still runs the same
            // start path.
            start.setText("再测一次");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quiz_start:
                // Without a logged-in user the login screen opens and no questions load; starting
                // needs another tap after logging in.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                loadQuestions();
                break;
            case R.id.result_detail:
                startActivity(new Intent(this, MyResultActivity.class)
                        .putExtra("quizResult", quizResult).putExtra("quiz", quiz));
                break;
        }
    }

    private void loadQuestions() {
        loadingDialog.show();
        // include("work") fetches each question's linked Works in the same query, which is what
        // QuizQuestion.getWorks reads.
        AVQuery<QuizQuestion> query = new AVQuery<>("QuizQuestion");
        query.whereEqualTo("quiz", quiz);
        query.include("work");
        query.findInBackground(new FindCallback<QuizQuestion>() {
            @Override
            public void done(List<QuizQuestion> list, AVException e) {
                // Dismissed first so the dialog closes whether the load succeeds or fails.
                loadingDialog.dismiss();
                // An empty list counts as a failure, so a quiz with no questions never starts a
                // game.
                if (e != null || list == null || list.isEmpty()) {
                    ToastUtils.shortShowToast("获取题目失败");
                    return;
                }
                startActivity(new Intent(RankListActivity.this, QuestionGameActivity.class)
                        .putExtra("quiz", quiz)
                        .putParcelableArrayListExtra("questions", new ArrayList<>(list)));
                // This screen closes once the game has started.
                finish();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
