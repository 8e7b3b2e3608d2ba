/*
 * Read-only view of a comment record in the remote TopicReplyComment class, pointing to its parent
 * TopicReply, to the TopicModel and to the commenting user.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName(value = "TopicReplyComment")
public class TopicReplyComment extends AVObject {

    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }
    public TopicReply getTopReply() {
        return (TopicReply) getAVObject("topicReply");
    }
    public AVUser getUser() {
        return getAVUser("user");
    }
    /**
     * Same fallback as TopicReply: empty string when no user is set or when any step of the avatar
     * lookup throws.
     */
    public String getAvatarUrl(int size) {
        if (null==getAVUser("user")) {
            return "";
        }
        String avaterurl="";
        try {
            avaterurl = Utils.getImgUrl(getAVUser("user").getAVFile("avatar").getUrl(), 200);
        } catch (Exception e) { }
        return avaterurl;
    }
    public String getContent() {
            return getString("text");
    }
    public boolean isHide(){return getBoolean("hide");}
}
