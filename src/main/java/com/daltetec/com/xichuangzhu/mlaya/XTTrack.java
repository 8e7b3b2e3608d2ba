/*
 * AVObject subclass registered as XTTrack, describing one audio track through keyed getters.
 * getWorks and getAlbum cast their linked objects to the Works and XTAlbum subclasses.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

@AVClassName("XTTrack")
public class XTTrack extends AVObject{
    public  XTTrack(){

    }

    public int getKind(){return getInt("kind");}

    /**
     * Read as a long, unlike XTAlbum's xmId, which is read as an int.
     */
    public long getXmId(){return getLong("xmId");}

    public boolean isPaid(){return getBoolean("isPaid");}

    public int getDuration(){return getInt("duration");}

    public String getPlayUrl(){return getString("audioUrl");}

    public String getTitle(){return getString("title");}

    public String getDesc(){return getString("desc");}

    public int getPlaysCount(){return getInt("playsCount");}

    public AVUser getUser(){return getAVUser("user");}

    /**
     * The linked work is stored under the key work, and the cast relies on the SDK returning the
     * registered Works subclass for it.
     */
    public Works getWorks(){return (Works)getAVObject("work");}

    public XTAlbum getAlbum(){return (XTAlbum)getAVObject("album");}
}
