/*
 * AVObject subclass registered under the cloud class name XTAlbum. Every getter reads one stored
 * field by key, and several keys differ from the getter names, so the key strings are what must
 * match the stored data.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("XTAlbum")
public class XTAlbum extends AVObject{
    /**
     * The SDK builds instances of registered subclasses through this public no-argument
     * constructor.
     */
    public XTAlbum(){

    }

    public int getKind(){
        return getInt("kind");
    }

    public int getXmId(){return getInt("xmId");}

    public boolean isXMPaid(){return getBoolean("isXMPaid");}

    public int getPayKind(){return getInt("payKind");}

    public double getCoins(){return getDouble("coins");}

    public boolean hasSample(){return getBoolean("hasSample");}

    public int getFreeTrackCount(){return getInt("freeTracksCount");}

    public int getTrackCount(){return getInt("tracksCount");}

    public boolean isBought(){return getBoolean("isBought");}

    public AVUser getUser(){return getAVUser("user");}

    public String getTitle(){return getString("title");}

    public String getDesc(){return getString("desc");}

    public String getCoverUrl(){return getString("coverUrl");}

    /**
     * Note the key mapping: announcer text comes from speakerDesc and its image fields from
     * speakerDescImage*.
     */
    public String getAnnouncerIntro(){return getString("speakerDesc");}

    public String getAnnouncerCover(){return getString("speakerDescImageUrl");}

    public int getAnnouHeight(){return getInt("speakerDescImageHeight");}

    public String getXmlyIntro(){return getString("richDesc");}

    public String getIntroCover(){return getString("richDescImageUrl");}

    public int getIntroHeight(){return getInt("richDescImageHeight");}

    public String getBuyIntro(){return getString("buyNotes");}

    public String getBuyCover(){return getString("buyNotesImageUrl");}

    public String getOutLineUrl(){return getString("outlineImageUrl");}

    public int getOutHeight(){return getInt("outlineImageHeight");}

    public String getCommentIvUrl(){return getString("xmCommentsImageUrl");}

}
