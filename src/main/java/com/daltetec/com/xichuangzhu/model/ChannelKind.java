/*
 * Typed view of a cloud "ChannelKind" record: a name chosen as in Channel (the base field only
 * when getFanjian() is "1", else "nameTr"), a display order from "showOrder" and a channel count.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@AVClassName("ChannelKind")
public class ChannelKind extends AVObject {
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("1")){
            return getString("name");
        }else {
            return getString("nameTr");
        }
    }

    public int getOrder() {
        return getInt("showOrder");
    }

    public int getCount() {
        return getInt("channelsCount");
    }
}
