/*
 * Typed accessors over an AVObject of the LeanCloud class "PostTag": the tag's name, description,
 * post count and creator user.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * Maps the LeanCloud "PostTag" class: a tag that posts are filed under.
 */
@AVClassName("PostTag")
public class PostTag extends AVObject {

    /**
     * The Parcelable creator lets a tag travel in Intent extras, as TopicTagView's chips pass it.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    public String getName() {
        return getString("name");
    }

    public String getDesc() {
        return getString("desc");
    }

    public int getPostCount() {
        return getInt("postsCount");
    }

    //发起人，需 include "creator"
    public AVUser getCreater() {
        return getAVUser("creator");
    }
}
