/*
 * Typed view of a reply record in the remote TopicReply class, linking to its TopicModel, its
 * author and a Works entry. The like count, comment count and liked flag also have setters, and
 * these only change the local copy through put until the object is saved.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName(value = "TopicReply")
public class TopicReply extends AVObject {
    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }

    public Boolean isHide() {
        return getBoolean("hide");
    }

    public int getLikeCount() {
        return getInt("likesCount");
    }

    public void setlikeCount(int likeCount) {
        put("likesCount", likeCount);
    }

    public boolean isLiked() {
        return getBoolean("liked");
    }

    public void setLiked(boolean isLiked) {
        put("liked", isLiked);
    }

    public int getCommCount() {
        return getInt("commentsCount");
    }

    public void setCommCount(int commCount) {
        put("commentsCount", commCount);
    }

    public AVUser getUser() {
        return getAVUser("user");
    }

    /**
     * Empty string when no user is set. Otherwise the avatar file's URL goes through
     * Utils.getImgUrl with 200. Any exception on the way, such as a user with no avatar file,
     * leaves the result empty.
     */
    public String getAvatarUrl(int size) {
        if (null == getAVUser("user")) {
            return "";
        }
        String avaterurl = "";
        try {
            avaterurl = Utils.getImgUrl(getAVUser("user").getAVFile("avatar").getUrl(), 200);
        } catch (Exception e) {
        }
        return avaterurl;
    }

    public String getContent() {
        return getString("text");
    }

    public Works getWors() {
        return (Works) getAVObject("work");
    }
}
