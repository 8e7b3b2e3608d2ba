/*
 * Builds the review screen shown after a quiz: a RecyclerView list with a summary header followed
 * by one row per answered question. Row 0 is the header, filled from the logged-in AVUser and the
 * QuizResult totals, and every later row n shows quizResults[n-1]. getItemViewType maps each
 * question's kind to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder recomputes that type to cast the holder and call its initData. Every question
 * row marks right or wrong, shows the linked poem when there is one, and opens a poem detail
 * screen when that poem is tapped.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.DividerGridItemDecoration;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Question results in display order; adapter row i (from 1) shows element i-1, because row 0
     * is taken by the header.
     */
    private List<QuizQuestionResult> quizResults;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; HEAD is returned only for row 0.
     */
    private final int HEAD = 0;
    private final int CHOOSE = 1;
    private final int CLICK = 2;
    private final int FILL = 3;

    private final int IMG = 4;
    /**
     * Source of the header totals: title, duration and the correct, incorrect and skipped counts.
     */
    private QuizResult myResult;

    private class QuHeadVh extends RecyclerView.ViewHolder{
        private ImageView iv;
        private TextView name,desc,title,right,wrong,noans,duration;
        public QuHeadVh(View view) {
            super(view);
            iv = view.findViewById(R.id.qs_iv);
            name = view.findViewById(R.id.qs_name);
            desc = view.findViewById(R.id.qs_desc);
            title = view.findViewById(R.id.qs_title);
            right = view.findViewById(R.id.qs_right);
            wrong = view.findViewById(R.id.qs_wrong);
            noans = view.findViewById(R.id.qs_no);
            duration = view.findViewById(R.id.qs_duration);
        }
        /**
         * User name, description and avatar are set only when someone is logged in; otherwise
         * those views keep what the layout or a previous bind left. The result fields are set on
         * every bind.
         */
        public void initData(){
            if (AVUser.getCurrentUser() != null){
                name.setText(AVUser.getCurrentUser().getUsername());
                desc.setText(AVUser.getCurrentUser().getString("desc"));
                // Any exception while reading the avatar file, building its URL or loading it is
                // swallowed, so a missing avatar does not stop the totals below from being filled.
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(AVUser.getCurrentUser().getAVFile("avatar").getUrl(),200),iv);
                }catch (Exception e){}
            }
            title.setText(myResult.getTitle());
            duration.setText(Utils.getDuration(myResult.getDuration()));
            // Each count is suffixed with 道, so 7 correct answers show as "7 道".
            right.setText(myResult.getCorrectCount()+" 道");
            wrong.setText(myResult.getInCorrectCount() +" 道");
            noans.setText(myResult.getSkipCount()+" 道");
        }
    }
    /**
     * Holder for fill-in questions and any kind not otherwise matched: shows the right answer, the
     * user's own answer text and the linked poem.
     */
    private class QuItemVh extends RecyclerView.ViewHolder{
        private TextView qTitle,qRight,rAnswer,yAnswer,ptitle,pContent;
        private LinearLayout qzPoetry;
        public QuItemVh(View view) {
            super(view);
            qTitle = view.findViewById(R.id.qz_tit);
            qRight = view.findViewById(R.id.qz_right);
            rAnswer = view.findViewById(R.id.qz_rans);
            yAnswer = view.findViewById(R.id.qz_yans);
            ptitle = view.findViewById(R.id.poetry_title);
            pContent = view.findViewById(R.id.poetry_content);
            qzPoetry = view.findViewById(R.id.qz_poetry);
        }
        public void initData(final int position){
            // position is the adapter row, so the result index is position-1 while the row number
            // itself is shown as the question number; row 3 reads quizResults[2] and prints "3. ".
            final QuizQuestionResult questionResult = quizResults.get(position-1);
            qTitle.setText(position+". "+questionResult.getQuestion().getQuestion());
            // State 1 marks a correct answer with √ in right_color; every other state, skipped
            // ones included, gets × in wrong_color.
            if (questionResult.getState() == 1){
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.right_color));
            }else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.wrong_color));
            }
            rAnswer.setText(questionResult.getQuestion().getRight());
            // A null or empty answer is shown as 未作答, so skipped questions still fill the field.
            if (TextUtils.isEmpty(questionResult.getAnswer())){
                yAnswer.setText("未作答");
            }else {
                yAnswer.setText(questionResult.getAnswer());
            }
            // The poem panel is visible only when the question links a Works; with no Works it is
            // GONE, so the listener set below cannot be reached by a tap.
            if (questionResult.getQuestion().getWorks() != null){
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            }else {
                qzPoetry.setVisibility(View.GONE);
            }
            // A stored TRANS_LAYOUT value of 2 opens PoetryDetSecActivity and any other value
            // opens PoetryDetailAct; the Works goes along as an extra keyed by its class's simple
            // name.
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for multiple-choice questions (kind 0): lists each option and colors it from the
     * user's pick and the right answer.
     */
    private class QuChooseVh extends RecyclerView.ViewHolder{
        private LinearLayout options;
        private TextView qTitle,qRight,ptitle,pContent;
        private LinearLayout qzPoetry;
        public QuChooseVh(View view) {
            super(view);
            qTitle = view.findViewById(R.id.qz_tit);
            qRight = view.findViewById(R.id.qz_right);
            ptitle = view.findViewById(R.id.poetry_title);
            pContent = view.findViewById(R.id.poetry_content);
            qzPoetry = view.findViewById(R.id.qz_poetry);
            options = view.findViewById(R.id.qz_options);
        }
        public void initData(final int position){
            final QuizQuestionResult questionResult = quizResults.get(position-1);
            qTitle.setText(position+". "+questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1){
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.right_color));
            }else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.wrong_color));
            }
            List<String> opts = questionResult.getQuestion().getOptions();
            if (opts != null){
                // A recycled holder still holds the option views of the question it showed before,
                // so they are cleared before the new set is inflated.
                options.removeAllViews();
                for (String key : opts){
                    View option = LayoutInflater.from(context).inflate(R.layout.choose_option,null);
                    TextView tv = option.findViewById(R.id.op_txt);
                    tv.setText(key);
                    // Checked in order: the user's own pick gets option_right when the state is 1
                    // and option_wrong otherwise, then the right answer gets option_right, and the
                    // rest get option_normal. With options A, B, C, pick B, right C and state 0, B
                    // is wrong, C is right and A is normal. When the answer is null no key equals
                    // it, so only the right answer is marked.
                    if (key.equals(questionResult.getAnswer())){
                        if (questionResult.getState() == 1){
                            tv.setBackgroundResource(R.drawable.option_right);
                        }else {
                            tv.setBackgroundResource(R.drawable.option_wrong);
                        }
                    }else if (key.equals(questionResult.getQuestion().getRight())){
                        tv.setBackgroundResource(R.drawable.option_right);
                    }else {
                        tv.setBackgroundResource(R.drawable.option_normal);
                    }
                    options.addView(option);
                }
            }
            if (questionResult.getQuestion().getWorks() != null){
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            }else {
                qzPoetry.setVisibility(View.GONE);
            }
            // Same poem navigation as in QuItemVh: the TRANS_LAYOUT setting picks the detail
            // screen and the Works is passed as an extra.
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Holder for character-tap questions (kind 1): shows the offered characters in a three-column
     * grid with the user's ones highlighted, plus the right answer.
     */
    private class QuClickVh extends RecyclerView.ViewHolder{
        private TextView qTitle,qRight,rAnswer,ptitle,pContent;
        private LinearLayout qzPoetry;
        private RecyclerView recyclerView;
        public QuClickVh(View view) {
            super(view);
            qTitle = view.findViewById(R.id.qz_tit);
            qRight = view.findViewById(R.id.qz_right);
            rAnswer = view.findViewById(R.id.qz_rans);
            ptitle = view.findViewById(R.id.poetry_title);
            pContent = view.findViewById(R.id.poetry_content);
            qzPoetry = view.findViewById(R.id.qz_poetry);
            recyclerView = view.findViewById(R.id.qz_recy);
        }
        public void initData(int position){
            final QuizQuestionResult questionResult = quizResults.get(position-1);
            qTitle.setText(position+". "+questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1){
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.right_color));
            }else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.wrong_color));
            }
            // The holder is recycled, so the grid layout and divider are set up only on the first
            // bind; later binds reuse them and the decorations do not pile up.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.addItemDecoration(new DividerGridItemDecoration(context,1));
            }
            // A new inner adapter is built on every bind so the grid shows this row's characters;
            // it finds its result from the holder's adapter position minus the header row.
            recyclerView.setAdapter(new QZClickAdapter(getAdapterPosition()-1));
            rAnswer.setText(questionResult.getQuestion().getRight());
            if (questionResult.getQuestion().getWorks() != null){
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            }else {
                qzPoetry.setVisibility(View.GONE);
            }
            // Same poem navigation as the other question rows.
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Holder for picture questions (kind 3): laid out like the multiple-choice row, with the
     * question image loaded above the options.
     */
    private class QuImageVh extends RecyclerView.ViewHolder{
        private ImageView img;
        private LinearLayout options;
        private TextView qTitle,qRight,ptitle,pContent;
        private LinearLayout qzPoetry;
        public QuImageVh(View view) {
            super(view);
            qTitle = view.findViewById(R.id.qz_tit);
            qRight = view.findViewById(R.id.qz_right);
            ptitle = view.findViewById(R.id.poetry_title);
            pContent = view.findViewById(R.id.poetry_content);
            qzPoetry = view.findViewById(R.id.qz_poetry);
            options = view.findViewById(R.id.qz_options);
            img = view.findViewById(R.id.qz_img);
        }
        public void initData(int position){
            final QuizQuestionResult questionResult = quizResults.get(position-1);
            qTitle.setText(position+". "+questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1){
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.right_color));
            }else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.wrong_color));
            }
            // Logs the image address before it is handed to the loader.
            L.i("imgq--"+questionResult.getQuestion().getImage());
            ImageUtils.loadImage(questionResult.getQuestion().getImage(),img);
            List<String> opts = questionResult.getQuestion().getOptions();
            if (opts != null){
                // Cleared for the same reason as in QuChooseVh; the option colors below follow the
                // same order of checks.
                options.removeAllViews();
                for (String key : opts){
                    View option = LayoutInflater.from(context).inflate(R.layout.choose_option,null);
                    TextView tv = option.findViewById(R.id.op_txt);
                    tv.setText(key);
                    if (key.equals(questionResult.getAnswer())){
                        if (questionResult.getState() == 1){
                            tv.setBackgroundResource(R.drawable.option_right);
                        }else {
                            tv.setBackgroundResource(R.drawable.option_wrong);
                        }
                    }else if (key.equals(questionResult.getQuestion().getRight())){
                        tv.setBackgroundResource(R.drawable.option_right);
                    }else {
                        tv.setBackgroundResource(R.drawable.option_normal);
                    }
                    options.addView(option);
                }
            }
            if (questionResult.getQuestion().getWorks() != null){
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            }else {
                qzPoetry.setVisibility(View.GONE);
            }
            // Same poem navigation as the other question rows.
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Inner grid adapter for one character-tap question. It reads that question's characters and
     * the user's answer string once, when it is built, from quizResults[pos].
     */
    private class QZClickAdapter extends RecyclerView.Adapter{
        private List<String> characters;
        private String answers;
        public QZClickAdapter(int pos) {
            characters = quizResults.get(pos).getQuestion().getCharacters();
            answers = quizResults.get(pos).getAnswer();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare TextView with no layout file, so all of its styling is applied
            // in onBindViewHolder.
            return new RecyclerView.ViewHolder(new TextView(context)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            tv.setTextColor(context.getResources().getColor(R.color.color_black));
            tv.setTextSize(20f);
            // Vertical padding is 15dp converted to pixels and horizontal padding adds 10 px to
            // that; at a density of 2, vs is 30 and ds is 40.
            int vs = ScreenUtils.dip2px(context,15);
            int ds = vs+10;
            tv.setPadding(ds,vs,ds,vs);
            String c = characters.get(position);
            tv.setText(c);
            // A character is highlighted when it occurs anywhere in the answer string, a substring
            // test and not a match by position: with answer "春风" the cells 春 and 风 are highlighted
            // and 花 is not. Both branches set text color and background, so a recycled cell never
            // keeps an old highlight, and a null answer leaves every cell plain.
            if (answers != null && answers.contains(characters.get(position))){
                tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                tv.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
            }else {
                tv.setTextColor(context.getResources().getColor(R.color.color_black));
                tv.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            }
        }

        @Override
        public int getItemCount() {
            return characters.size();
        }
    }
    /**
     * The list and the result are held as given and read at bind time, so changes to them show up
     * on the next bind.
     */
    public QuestionResultAdapter(Context context, List<QuizQuestionResult> quizResults,QuizResult myResult) {
        this.context = context;
        this.quizResults = quizResults;
        this.myResult = myResult;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header. Other rows map kind 0 to CHOOSE, 1 to CLICK, 2 to FILL and 3
        // to IMG; any other kind falls back to FILL.
        if (position == 0) return HEAD;
        QuizQuestion question = quizResults.get(position-1).getQuestion();
        if (question.getKind() == 0){
            return CHOOSE;
        }else if (question.getKind() == 1){
            return CLICK;
        }else if (question.getKind() == 2){
            return FILL;
        }else if (question.getKind() == 3){
            return IMG;
        }
        return FILL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // FILL and any unmatched type fall through to the plain QuItemVh layout at the end.
        if (viewType == HEAD){
            return new QuHeadVh(LayoutInflater.from(context).inflate(R.layout.quresult_head,parent,false));
        }else if (viewType == CHOOSE){
            return new QuChooseVh(LayoutInflater.from(context).inflate(R.layout.quresult_choose_item,parent,false));
        }else if (viewType == IMG){
            return new QuImageVh(LayoutInflater.from(context).inflate(R.layout.quresult_image_item,parent,false));
        }else if (viewType == CLICK){
            return new QuClickVh(LayoutInflater.from(context).inflate(R.layout.quresult_click_item,parent,false));
        }
        return new QuItemVh(LayoutInflater.from(context).inflate(R.layout.quresult_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position and not read from the holder; it must agree
        // with the type the holder was created for, or the casts below fail.
        int kind = getItemViewType(position);
        if (kind == HEAD){
            ((QuHeadVh)holder).initData();
        }else if (kind == CHOOSE){
            ((QuChooseVh)holder).initData(position);
        }else if (kind == IMG){
            ((QuImageVh)holder).initData(position);
        }else if (kind == CLICK){
            ((QuClickVh)holder).initData(position);
        }else {
            ((QuItemVh)holder).initData(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty result list still shows the header by itself.
        return quizResults.size()+1;
    }
}
