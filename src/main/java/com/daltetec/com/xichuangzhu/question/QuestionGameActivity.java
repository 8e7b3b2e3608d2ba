/*
 * Runs one quiz whose questions come in the launching intent, showing one question per page in a
 * ViewPager. The pager adapter builds a question view for each page by the question's kind and
 * records it for the page-selected listener. Each view's answer or skip callback moves to the next
 * page, and on the last question it calls the "finishQuiz" cloud function instead. A reply with a
 * result opens the rank list and closes this screen, while an error offers retry or exit. Back and
 * onComeBackForFinish ask before leaving, and onDestroy stops the timer of every view built.
 */
package com.daltetec.com.xichuangzhu.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CustomViewPagerTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 做题页面
 */

public class QuestionGameActivity extends XCZBaseFragmentActivity {

    private LoadingDialog loadingDialog;

    private Quiz quiz;
    private List<QuizQuestion> quizQuestions;

    private QuestionAdapter adapter;
    private ViewPager viewPager;
    private TextView title;
    /**
     * Keeps every view ever instantiated, including pages the pager has since destroyed, so
     * onDestroy can stop all their timers; it grows each time a page is rebuilt.
     */
    private List<BaseQuestionItem> itemViews = new ArrayList<>();
    /**
     * Latest page view built for each position.
     */
    private SparseArray<BaseQuestionItem> pageViews = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_game);
        quiz = getIntent().getParcelableExtra("quiz");
        quizQuestions = getIntent().getParcelableArrayListExtra("questions");
        // Without a question list, initView never runs, so viewPager, title, adapter and
        // loadingDialog stay null for the life of the activity.
        if (quizQuestions == null) return;
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title_text);
        // The first page is question 1; later titles are set by doAnswer and doSkip as position +
        // 2.
        title.setText("第 1 题");
        viewPager = (ViewPager) findViewById(R.id.ques_vp);
        viewPager.setPageTransformer(false, new CustomViewPagerTransformer(this));
        adapter = new QuestionAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager usually builds neighbouring pages in advance, so this is what starts a
                // page's question once it comes into view; a position never built has no entry and
                // is skipped.
                if (pageViews.get(position) != null){
                    pageViews.get(position).startQues();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    private class QuestionAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return quizQuestions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BaseQuestionItem itemView = null;
            // The question's kind picks the view class: 0 choice, 1 click, 2 fill-in, 3 picture.
            if (quizQuestions.get(position).getKind() == 0){  //选择题
                itemView = new QuestionChooseItem(QuestionGameActivity.this,quizQuestions.get(position));
            }else if (quizQuestions.get(position).getKind() == 1){  //点选题
                itemView = new QuestionClickItem(QuestionGameActivity.this,quizQuestions.get(position));
            }else if (quizQuestions.get(position).getKind() == 2){  //补全题
                itemView = new QuestionFillItem(QuestionGameActivity.this,quizQuestions.get(position));
            }else if (quizQuestions.get(position).getKind() == 3){  //看图选字
                itemView = new QuestionImgItem(QuestionGameActivity.this,quizQuestions.get(position));
            }
            itemViews.add(itemView);
            pageViews.put(position, itemView);
            container.addView(itemView);
            // Page 0 is shown without onPageSelected firing, so its question is started here;
            // other pages start theirs in onPageSelected.
            if (position == 0) itemView.startQues();
            itemView.setClickAnsLis(new BaseQuestionItem.ClickAnsListener() {
                @Override
                public void onClick() {
                    // position is captured as final, so each page's callbacks report their own
                    // index.
                    doAnswer(position);
                }

                @Override
                public void onSkip() {
                    doSkip(position);
                }
            });
            return itemView;
        }
    }

    /**
     * 答题
     */
    private void doAnswer(int position) {
        // Example with 5 questions: answering at position 4 submits, while at position 2 it moves
        // to page 3 and sets the title to "第 4 题".
        if (position == quizQuestions.size()-1){             //测试完成
            finishQuiz();
        }else {
            viewPager.setCurrentItem(position+1,true);
            title.setText("第 "+(position+2)+" 题");
        }
    }

    /**
     * 跳过
     */
    private void doSkip(int position) {
        // Skipping follows exactly the same path as answering; nothing distinguishes the two here.
        if (position == quizQuestions.size()-1){             //测试完成
            finishQuiz();
        }else {
            viewPager.setCurrentItem(position+1,true);
            title.setText("第 "+(position+2)+" 题");
        }
    }

    private void finishQuiz() {
        ToastUtils.longShowToast("完成测验");
        // The loading dialog stays up until the cloud callback dismisses it.
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        // Sends only the quiz's objectId as "quizId" and treats the reply as a QuizResult.
        AVCloud.rpcFunctionInBackground("finishQuiz", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // On an error the user is offered a retry; on a null result the activity stays open.
                if (e != null) {
                    new AlertDialog.Builder(QuestionGameActivity.this).setMessage("提交失败，请重试").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry calls finishQuiz again, which shows the toast and loading
                            // dialog once more.
                            finishQuiz();
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                    return;
                }
                QuizResult quizResult = (QuizResult) result;
                if (quizResult != null){

                    // The rank list gets the result, the quiz and show=true, and this activity
                    // closes so back does not return to a finished quiz.
                    startActivity(new Intent(QuestionGameActivity.this,RankListActivity.class)
                            .putExtra("quizResult",quizResult).putExtra("quiz",quiz).putExtra("show",true));
                    finish();
                }
            }
        });
    }

    public void onComeBackForFinish(View v){
        showSaveAlert();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and replaced by the exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSaveAlert() {
        // The positive button only closes the dialog so answering continues; the negative one
        // finishes without submitting anything.
        new AlertDialog.Builder(QuestionGameActivity.this).setMessage("退出答题后此次测验无效").setPositiveButton("继续答题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    public void showDialog(){
        // The null check covers the case where initView never ran.
        if (loadingDialog != null) loadingDialog.show();
    }

    public void cancelDialog(){
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public String getQuizID(){
        // Returns an empty string when the intent carried no quiz.
        if (quiz == null) return "";
        return quiz.getObjectId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BaseQuestionItem itemView : itemViews){
            // Stops the timer of each view recorded in itemViews, including pages no longer
            // attached.
            itemView.destroyTimer();
        }

    }
}
