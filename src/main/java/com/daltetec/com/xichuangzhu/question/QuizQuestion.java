/*
 * Typed getters over a quiz question's stored keys: kind, question text, options, candidate
 * characters, image url, right answer and linked work.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

/**
 * Maps the LeanCloud "QuizQuestion" class. kind: 0 选择题, 1 点选题, 2 补全题, 3 看图选字.
 */
@AVClassName("QuizQuestion")
public class QuizQuestion extends AVObject {

    /**
     * Lets questions be sent as a Parcelable list, as RankListActivity does with the "questions"
     * extra.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public int getKind() {
        return getInt("kind");
    }

    public String getQuestion() {
        return getString("question");
    }

    public List<String> getOptions() {
        return getList("options");
    }

    //点选题的候选字
    public List<String> getCharacters() {
        return getList("characters");
    }

    /**
     * Returns an empty string rather than null when the question has no image file.
     */
    public String getImage() {
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl();
    }

    //正确答案
    public String getRight() {
        return getString("right");
    }

    /**
     * RankListActivity's query includes "work", so the linked work arrives with each question it
     * loads.
     */
    public Works getWorks() {
        return (Works) getAVObject("work");
    }
}
