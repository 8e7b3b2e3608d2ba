/*
 * Cloud comment record registered as class "PostComment". Its getters read stored fields by the
 * key constants, casting the user to AVUser, and CREATOR lets it travel in Parcels. isTop is kept
 * apart from the stored keys.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("PostComment")
public class PostComment extends AVObject {
    public static final String USER = "user";
    public static final String CONTENT = "content";
    public static final String TARGETUSER = "targetUser";
    public static final String UPVOTESCOUNT = "upvotesCount";
    public static final String CREATEDAT = "createdAt";

    /**
     * Never written with put, so it is kept only on this in-memory instance and not under any
     * stored key.
     */
    private boolean isTop;

    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public AVUser getUSER() {
        return (AVUser) this.getAVObject(USER);
    }

    public int getUPVOTESCOUNT() {
        return this.getInt(UPVOTESCOUNT);
    }

    public void setUpvotescount(int likenum) {
        this.put(UPVOTESCOUNT, likenum);
    }

    public String getCONTENT() {
        return this.getString(CONTENT);
    }

    /**
     * targetUser is read as a plain string, whereas user is read as an object and cast.
     */
    public String getTARGETUSER() {
        return this.getString(TARGETUSER);
    }

    public Date getCREATEDAT() {
        return this.getDate(CREATEDAT);
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
}
