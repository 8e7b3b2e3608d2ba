/*
 * Fill-in question. The user types an answer and taps submit, which stops the countdown and sends
 * the trimmed text. The base class still skips the question if time runs out first.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class QuestionFillItem extends BaseQuestionItem {

    private TextView quesTitle, submit;
    private EditText editText;

    public QuestionFillItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // A null question builds no layout, so progressBar stays unset.
        if (quizQuestion == null)
            return;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_fill_item, this);
        progressBar = findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        editText = findViewById(R.id.ques_edit);
        submit = findViewById(R.id.ques_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed; empty input is still submitted as an
                // empty string.
                String result = editText.getText().toString().trim();
                destroyTimer();
                doAnsawer(result);
            }
        });
    }

}
