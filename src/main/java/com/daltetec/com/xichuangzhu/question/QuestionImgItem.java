/*
 * Shows a picture question: an image loaded from the question's image address, the question text
 * and up to four option cards. Each filled card carries its option text as its tag. Tapping any
 * card stops the timer and passes that tag to doAnsawer from BaseQuestionItem.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class QuestionImgItem extends BaseQuestionItem implements View.OnClickListener{

    private TextView quesTitle;
    private TextView one;
    private TextView two;
    private TextView thr;
    private TextView four;

    private ImageView imageView;

    private CardView card1;
    private CardView card2;
    private CardView card3;
    private CardView card4;

    public List<String> options;

    public QuestionImgItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // A null question leaves the layout uninflated and options null.
        if (quizQuestion == null) return;
        options = quizQuestion.getOptions();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_img_item,this);
        progressBar = (ProgressBar) findViewById(R.id.ques_progress);
        // progressBar and max come from BaseQuestionItem; the bar's range is set before any
        // progress is shown.
        progressBar.setMax(max);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        imageView = (ImageView) findViewById(R.id.ques_img);
        ImageUtils.loadImage(quizQuestion.getImage(),imageView);

        one = (TextView) findViewById(R.id.ans_one);
        two = (TextView) findViewById(R.id.ans_two);
        thr = (TextView) findViewById(R.id.ans_thr);
        four = (TextView) findViewById(R.id.ans_four);

        card1 = (CardView) findViewById(R.id.crad1);
        card2 = (CardView) findViewById(R.id.crad2);
        card3 = (CardView) findViewById(R.id.crad3);
        card4 = (CardView) findViewById(R.id.crad4);

        quesTitle.setText(quizQuestion.getQuestion());
        // Only as many cards as there are options get text and a tag. Cards 3 and 4 are made
        // visible only when a third or fourth option exists. For example, with three options,
        // card4 keeps its layout visibility and a null tag.
        if (options.size() > 0){
            one.setText(options.get(0));
            card1.setTag(options.get(0));
        }
        if (options.size() > 1){
            two.setText(options.get(1));
            card2.setTag(options.get(1));
        }
        if (options.size() > 2){
            thr.setText(options.get(2));
            card3.setTag(options.get(2));
            card3.setVisibility(VISIBLE);
        }
        if (options.size() > 3){
            four.setText(options.get(3));
            card4.setTag(options.get(3));
            card4.setVisibility(VISIBLE);
        }

        // All four cards get the listener whatever the option count.
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.crad1:
            case R.id.crad2:
            case R.id.crad3:
            case R.id.crad4:
                // The timer is stopped before the answer is sent, and the tapped card's tag is
                // sent as the answer.
                destroyTimer();
                doAnsawer((String) v.getTag());
                break;
        }

    }


}
