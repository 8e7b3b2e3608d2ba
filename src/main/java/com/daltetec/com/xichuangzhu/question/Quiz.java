/*
 * Typed getters over the stored keys of a quiz object; RankListActivity shows the title, cover and
 * participant count from them.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the LeanCloud "Quiz" class: one quiz game with its title, cover and participant count.
 */
@AVClassName("Quiz")
public class Quiz extends AVObject {

    /**
     * Lets a Quiz travel in an intent as a Parcelable, as with the "quiz" extra in
     * RankListActivity.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public String getTitle() {
        return getString("title");
    }

    public String getCover() {
        // Empty string when the quiz has no cover file.
        if (getAVFile("cover") == null) {
            return "";
        }
        return getAVFile("cover").getUrl();
    }

    /**
     * Read from the "usersCount" key and shown as the participant count.
     */
    public int getUserCount() {
        return getInt("usersCount");
    }
}
