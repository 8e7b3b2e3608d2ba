/*
 * Multiple-choice question with up to four option cards. The constructor reads the options and
 * builds the layout. Each card's tag holds the text of its option. Tapping a card stops the
 * countdown and submits that tag text through doAnsawer.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

public class QuestionChooseItem extends BaseQuestionItem implements View.OnClickListener {
    private TextView quesTitle, one, two, thr, four;
    public List<String> options;
    private CardView card1, card2, card3, card4;

    public QuestionChooseItem(Context context, QuizQuestion quesResult) {
        super(context, quesResult);
        // A null question skips the layout entirely, leaving progressBar unset.
        if (quesResult == null)
            return;
        options = quesResult.getOptions();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_item, this);
        progressBar = findViewById(R.id.ques_progress);
        // The bar runs from 0 to the base tick count, so it fills exactly when the timeout fires.
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.ques_title);
        one = findViewById(R.id.ans_one);
        two = findViewById(R.id.ans_two);
        thr = findViewById(R.id.ans_thr);
        four = findViewById(R.id.ans_four);

        card1 = findViewById(R.id.crad1);
        card2 = findViewById(R.id.crad2);
        card3 = findViewById(R.id.crad3);
        card4 = findViewById(R.id.crad4);

        quesTitle.setText(quizQuestion.getQuestion());
        // Options fill the cards in order. With two options, only cards 1 and 2 get text and tags,
        // and cards 3 and 4 keep the visibility they were inflated with.
        if (options.size() > 0) {
            one.setText(options.get(0));
            card1.setTag(options.get(0));
        }
        if (options.size() > 1) {
            two.setText(options.get(1));
            card2.setTag(options.get(1));
        }
        if (options.size() > 2) {
            thr.setText(options.get(2));
            card3.setTag(options.get(2));
            card3.setVisibility(View.VISIBLE);
        }
        if (options.size() > 3) {
            four.setText(options.get(3));
            card4.setTag(options.get(3));
            card4.setVisibility(View.VISIBLE);
        }
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // All four cards share one handler and differ only by the tag each one carries.
        switch (view.getId()) {
            case R.id.crad1:
            case R.id.crad2:
            case R.id.crad3:
            case R.id.crad4: {
                // The timer stops before the answer is sent so a timeout cannot also trigger
                // doSkip for the same question.
                destroyTimer();
                doAnsawer((String) view.getTag());
                break;
            }
        }
    }


}
