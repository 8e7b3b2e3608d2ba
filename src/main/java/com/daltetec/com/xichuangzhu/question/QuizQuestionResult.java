/*
 * Typed getters over one stored answer: the question it belongs to, the given answer and its
 * state.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the LeanCloud "QuizQuestionResult" class: the user's answer to one question. state 1 is
 * correct.
 */
@AVClassName("QuizQuestionResult")
public class QuizQuestionResult extends AVObject {

    /**
     * Lets the object be passed between screens as a Parcelable.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public QuizQuestion getQuestion() {
        return (QuizQuestion) getAVObject("question");
    }

    public String getAnswer() {
        return getString("answer");
    }

    /**
     * Compare with 1 to tell a correct answer from any other state.
     */
    public int getState() {
        return getInt("state");
    }
}
