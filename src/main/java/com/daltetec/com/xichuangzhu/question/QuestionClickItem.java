/*
 * Question answered by tapping characters in a three-column grid to spell an answer. selectes runs
 * parallel to characters with one flag per position. A tap toggles that flag, recolours the cell
 * and adds or removes the character in result, which is echoed in quesResult. Submit stops the
 * countdown and sends result as the answer; the base class still skips on timeout.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionClickItem extends BaseQuestionItem {
    private TextView quesTitle, quesResult, submit;
    private RecyclerView recyclerView;
    /**
     * Index-aligned with characters; it is filled with one false per character before the grid is
     * built.
     */
    private List<Boolean> selectes = new ArrayList<>();
    /**
     * The answer so far, as characters concatenated in the order they were tapped.
     */
    private String result = "";
    private List<String> characters;
    private QuesClickAdapter adapter;

    public QuestionClickItem(Context context, QuizQuestion quesResult) {
        super(context, quesResult);
        if (quesResult == null)
            return;
        characters = quesResult.getCharacters();
        // Without characters there is nothing to tap, so no layout is built.
        if (characters == null)
            return;
        // Only the count matters here; the loop variable is unused.
        for (String result : characters) {
            selectes.add(false);
        }
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_click_item, this);
        progressBar = findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        quesResult = findViewById(R.id.ques_result);
        submit = findViewById(R.id.ques_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyTimer();
                doAnsawer(result);
            }
        });
        recyclerView = findViewById(R.id.ques_recy);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 1));
        adapter = new QuesClickAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class QuesClickAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // A bare TextView holder; all styling and text are applied in onBindViewHolder.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new TextView(context)) {
                {
                }
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final TextView textView = (TextView) viewHolder.itemView;
            textView.setTextColor(context.getResources().getColor(R.color.color_black));
            textView.setTextSize(25);
            // 18 dp is converted to pixels for vertical padding, and the horizontal padding gets
            // 10 more pixels.
            int paddings = ScreenUtils.dip2px(context, 18);
            textView.setPadding(paddings + 10, paddings, paddings + 10, paddings);
            textView.setText(characters.get(position));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag, not the cell colour, decides whether this tap selects or
                    // deselects.
                    if (selectes.get(position)) {
                        selectes.set(position, false);
                        textView.setTextColor(context.getResources().getColor(R.color.color_black));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                        // This removes the first match in result, not the one from this tap. With
                        // characters 春,风,春 tapped at 0, 1, 2, result is 春风春; deselecting index 2
                        // gives 风春.
                        result = result.replaceFirst(characters.get(position), "");
                    } else {
                        selectes.set(position, true);
                        textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
                        // New selections always go on the end, so tap order sets the answer order.
                        result += characters.get(position);
                    }
                    quesResult.setText(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            // characters is non-null here, because initView and this adapter are only created
            // after the null check.
            return characters.size();
        }
    }
}
