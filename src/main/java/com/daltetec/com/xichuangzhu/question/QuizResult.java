/*
 * Typed getters over one finished quiz attempt: title, time taken, the three answer counts and the
 * linked quiz.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the LeanCloud "QuizResult" class: one user's finished attempt at a quiz.
 */
@AVClassName("QuizResult")
public class QuizResult extends AVObject {

    /**
     * Lets a result be put into an intent, as with the "quizResult" extra.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public String getTitle() {
        return getString("title");
    }

    //用时，秒
    public int getDuration() {
        // Formatted with Utils.getDuration wherever it is shown, both on the share card and in
        // RankListActivity.
        return getInt("duration");
    }

    public int getCorrectCount() {
        return getInt("correctCount");
    }

    public int getInCorrectCount() {
        return getInt("incorrectCount");
    }

    public int getSkipCount() {
        return getInt("skipCount");
    }

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }
}
