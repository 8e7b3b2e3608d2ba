/*
 * Read-only typed view of a cloud-stored record that the annotation maps to the remote class named
 * Topic. Each getter reads one stored field by its key. The cover file and the channel pointer are
 * turned into plain strings, with an empty string when they are missing.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.util.Date;

@AVClassName(value = "Topic")
public class TopicModel extends AVObject {

    public int getKind() {
        return getInt("kind");
    }
    public int getSubKind() {
        return getInt("subKind");
    }
    public String getTitle() {
        return getString("title");
    }
    public String getDesc() {
        return getString("desc");
    }
    public int getItemCounts() {
        return getInt("itemsCount");
    }
    public String getCover() {
        // Any exception while resolving the cover file or its URL is printed and replaced by an
        // empty string.
        try {
            return getAVFile("cover").getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public int contentKind() {
        return getInt("contentKind");
    }
    public String getChannel() {
        // Empty string when no channel pointer is set; the name getter below uses the same guard.
        if (null == getAVObject("channel")) {
            return "";
        }
        return getAVObject("channel").getObjectId();
    }
    public String getChannelName() {
        if (null == getAVObject("channel")) {
            return "";
        }
        return getAVObject("channel").getString("name");
    }
    public Boolean hasTimeLimit() {return getBoolean("hasTimeLimit");}
    public Date getEndtime() {
        return getDate("endTime");
    }
    public Boolean isHide() {
        return getBoolean("hide");
    }
    public Boolean isTop() {
        return getBoolean("top");
    }
    public String getKeyWord() {return getString("keyword");}
}
