/*
 * Records one user's subscription to a channel: the channel pointer is cast to Channel, and the
 * display order is read from showOrder.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("SubscribeChannel")
public class SubscribeChannel extends AVObject {

    public SubscribeChannel() {

    }

    public AVUser getUser() {
        return (AVUser) this.getAVUser("user");
    }

    public Channel getChannel() {
        return (Channel) this.getAVObject("channel");
    }

    public int getOrder() {
        return this.getInt("showOrder");
    }
}
