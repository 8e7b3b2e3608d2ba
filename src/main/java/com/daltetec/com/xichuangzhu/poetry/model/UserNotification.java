/*
 * Cloud record of class "UserNotification" whose getters read the sender, the text and the
 * creation date by key; CREATOR supports passing it in Parcels.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("UserNotification")
public class UserNotification extends AVObject {

    /**
     * The constant is named USER, but the stored key is "sender", so getUSER returns the sending
     * user.
     */
    public static final String USER = "sender";
    public static final String CONTENT = "content";
    public static final String CREATEDAT = "createdAt";
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public AVUser getUSER() {
        return (AVUser) this.getAVObject(USER);
    }


    public String getCONTENT() {
        return this.getString(CONTENT);
    }


    public Date getCREATEDAT() {
        return this.getDate(CREATEDAT);
    }
}
