/*
 * Holds one list of channels together with its page number, and copies the subscribed flag onto
 * the first listed channel whose objectId matches the given channel.
 */
package com.daltetec.com.xichuangzhu.channel;

import com.daltetec.com.xichuangzhu.model.Channel;

import java.util.ArrayList;
import java.util.List;

public   class ChannelsModel{
         public int page=1;
         public List<Channel> channelList;

    public ChannelsModel() {
        channelList=new ArrayList<>();
    }

    public void addList(List<Channel> datas) {
        channelList.addAll(datas);
    }

    public void changeState(Channel channel) {
        for(Channel c:channelList){
            if(c.getObjectId().equals(channel.getObjectId())){
               c.setSubscribed(channel.isSubscribed());
               break;
            }
        }
    }
}
