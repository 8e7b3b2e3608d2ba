/*
 * Base view for one timed quiz question. startQues runs a Timer every 10 ms, and each tick posts
 * to a main-thread Handler that advances progressBar toward max. When the count reaches max, the
 * timer is stopped and doSkip is sent. Subclasses inflate their own layout, set progressBar and
 * call destroyTimer before doAnsawer, so the countdown cannot also skip. Both server calls show
 * the host activity's dialog, hide it in the callback and then notify clickAnsLis. This requires
 * the context to be a QuestionGameActivity.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseQuestionItem extends LinearLayout {
    public Context context;
    /**
     * Number of ticks before a timeout: 2000 ticks × 10 ms is about 20 seconds. Subclasses also
     * use it as the progress bar maximum.
     */
    public int max = 2000;
    /**
     * Set by each subclass's layout; it must be assigned before startQues, because the handler
     * writes to it on every tick.
     */
    public ProgressBar progressBar;
    public QuizQuestion quizQuestion;
    /**
     * Stays null when the view is not hosted by QuestionGameActivity, and is then sent as null in
     * both cloud calls.
     */
    private String quizId;
    private Timer mTimer;
    private TimerTask mTimerTask;
    public ClickAnsListener clickAnsLis;
    /**
     * Tick counter; nothing resets it, so a second startQues continues from the current count.
     */
    private int progress = 0;

    public BaseQuestionItem(Context context, QuizQuestion quizQuestion) {
        super(context);
        this.context = context;
        this.quizQuestion = quizQuestion;
        if (context instanceof QuestionGameActivity) {
            quizId = ((QuestionGameActivity) context).getQuizID();
        }
    }

    /**
     * Each call makes a new Timer and task, so destroyTimer must run first or the old timer keeps
     * ticking too.
     */
    public void startQues() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread cannot touch views, so each tick hops to the handler's thread
                // as an empty message.
                handler.sendEmptyMessage(0);
            }
        };
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 10);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, and
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The counter rises by one per tick from 0, so it hits max exactly once: tick 2001
            // sees 2000, stops the timer and skips.
            if (progress == max) {
                destroyTimer();
                doSkip();
                return;
            }
            progressBar.setProgress(progress);
            progress++;
        }
    };

    /**
     * Sends the chosen answer to the cloud function; onClick fires whether or not the call failed.
     */
    public void doAnsawer(String answer) {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("answer", answer);
        params.put("quizId", quizId);
        AVCloud.callFunctionInBackground("answerQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                ((QuestionGameActivity) context).cancelDialog();
                if (clickAnsLis != null) {
                    clickAnsLis.onClick();
                }
            }
        });
    }

    /**
     * Reached on timeout or by a direct call; the listener's onSkip fires even if the server call
     * returned an error.
     */
    public void doSkip() {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("quizId", quizId);
        AVCloud.callFunctionInBackground("skipQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                ((QuestionGameActivity) context).cancelDialog();
                if (clickAnsLis != null) {
                    clickAnsLis.onSkip();
                }
            }
        });
    }

    /**
     * Can be called repeatedly; clearing the handler drops ticks already queued, so progress stops
     * and no second doSkip can fire.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface ClickAnsListener {
        void onClick();

        void onSkip();
    }

    public void setClickAnsLis(ClickAnsListener clickAnsLis) {
        this.clickAnsLis = clickAnsLis;
    }
}
