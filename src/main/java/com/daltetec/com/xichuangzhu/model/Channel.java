/*
 * Typed view of a cloud "Channel" record holding display text, a user count and publish and
 * subscribe flags. Text getters use the base field only when getFanjian() is "1"; any other value,
 * not just "2", selects the "Tr" field, with no fallback when the translation is empty.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@AVClassName("Channel")
public class Channel extends AVObject{

    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
            return getString("name");
        }else {
            return getString("nameTr");
        }
    }

    public String getDesc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("1")){
            return getString("desc");
        }else {
            return getString("descTr");
        }
    }

    public int getUsersCount() {
        return getInt("usersCount");
    }

    public boolean allowPublish() {
        return getBoolean("allowPublish");
    }

    public boolean canSubscribe() {
        return getBoolean("canSubscribe");
    }

    public boolean isSubscribed() {
        return getBoolean("subscribed");
    }

    /**
     * Writes the flag into this object's data, which isSubscribed() then reads back.
     */
    public void setSubscribed(boolean subscribed) {
        put("subscribed", subscribed);
    }
}
