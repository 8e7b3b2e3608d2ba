/*
 * Fetches channel kinds and pages of channels through background cloud-function calls and hands
 * non-empty results to a ChannelListener, dismissing a shared LoadingDialog when each call
 * completes. Each paged request sends page and the fixed perPage, and callbacks pass page>1 as the
 * append flag, so page 1 replaces a list and later pages extend it. doJoin toggles a subscription,
 * asking for confirmation only before leaving, and reports the updated channel through doJoIn;
 * changeJoinState then copies that flag into every cached ChannelsModel. Every callback checks the
 * listener for null, so after detach, results that arrive are dropped.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPresenter {

    /**
     * Receives every result; detach sets it to null, and each callback checks it before use.
     */
    private ChannelListener listener;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Page size sent as perPage with every paged request.
     */
    public final int perPage=20;

    public ChannelPresenter(Context context, ChannelListener listener) {
        this.context=context;
        this.listener = listener;
        loadingDialog=new LoadingDialog(context);
    }

    /**
     * Requests one page of channel kinds; a null, empty or failed result (e set) delivers nothing
     * to the listener.
     */
    public void getKinds(int page){
        HashMap<String,Object> params=new HashMap<>();
        params.put("page",page);
        params.put("perPage",perPage);
        AVCloud.rpcFunctionInBackground("getAllChannelKinds", params, new FunctionCallback<List<ChannelKind>>() {
            @Override
            public void done(List<ChannelKind> channelKinds, AVException e) {
                loadingDialog.dismiss();
                if(listener==null)return;
                if(channelKinds!=null&&channelKinds.size()>0){
                   listener.getKinds(channelKinds);
                }
            }
        });
    }

    /**
     * Loads one page of all channels; page 2 or later is passed as append=true, while page 1 tells
     * the listener to replace its list.
     */
    public void getAllChannels(final int page){
        loadingDialog.show();
        HashMap<String,Object> params=new HashMap<>();
        params.put("page",page);
        params.put("perPage",perPage);
        AVCloud.rpcFunctionInBackground("getChannels", params, new FunctionCallback<List<Channel>>() {
            @Override
            public void done(List<Channel> channels, AVException e) {
                // Dismissed before the listener check, so the dialog also closes after detach or
                // on an error.
                loadingDialog.dismiss();
                if(listener==null)return;
                if(channels!=null&&channels.size()>0){
                    L.i("size=="+channels.size());
                    listener.getAllChannels(page>1,channels);
                }
            }
        });
    }

    /**
     * Unlike the other loaders, an empty or failed result still reaches the listener, with a null
     * list, so the listener also hears about a page with no subscriptions.
     */
    public void getMyChannels(final int page){
        loadingDialog.show();
        HashMap<String,Object> params=new HashMap<>();
        params.put("page",page);
        params.put("perPage",perPage);
        AVCloud.rpcFunctionInBackground("getMySubscribedChannels", params, new FunctionCallback<List<SubscribeChannel>>() {
            @Override
            public void done(List<SubscribeChannel> channels, AVException e) {
                loadingDialog.dismiss();
                if(listener==null) {
                    return;
                }
                if(channels!=null&&channels.size()>0){
                    L.i("size==my==="+channels.size());
                    listener.getMyChannels(page>1,channels);
                }else{
                    listener.getMyChannels(page>1,null);
                }
            }
        });
    }

    /**
     * Same paging and append rule as getAllChannels, with kindId sent to narrow the results.
     */
    public void getChannelsBykind(final int page,String kindId){
        loadingDialog.show();
        HashMap<String,Object> params=new HashMap<>();
        params.put("page",page);
        params.put("perPage",perPage);
        params.put("kindId",kindId);
        AVCloud.rpcFunctionInBackground("getChannelsByKind", params, new FunctionCallback<List<Channel>>() {
            @Override
            public void done(List<Channel> channels, AVException e) {
                loadingDialog.dismiss();
                if(listener==null)return;
                if(channels!=null&&channels.size()>0){
                    L.i("size=="+channels.size());
                    listener.getChannelsBykind(page>1,channels);
                }
            }
        });
    }


    /**
     * A subscribed channel is left only after the user confirms in a dialog, while an unsubscribed
     * one is joined at once. In both cases the local flag flips only when the call returns without
     * error, and the listener then gets the same Channel object.
     */
    public void doJoin(final Channel channel){
        if(channel.isSubscribed()){
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setMessage("确认退出频道吗");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("channelId", channel.getObjectId());
                    AVCloud.callFunctionInBackground("unsubscribeChannel", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if(e==null){
                                channel.setSubscribed(false);
                                if(listener!=null){
                                    listener.doJoIn(channel);
                                }
                            }
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }else{
            HashMap<String,Object> params=new HashMap<>();
            params.put("channelId", channel.getObjectId());
            AVCloud.callFunctionInBackground("subscribeChannel", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if(e==null){
                        channel.setSubscribed(true);
                        if(listener!=null){
                            listener.doJoIn(channel);
                        }
                        // Only the join path shows a success toast; leaving gives no message.
                        ToastUtils.shortShowToast("加入成功");
                    }
                }
            });
        }

    }

    /**
     * Stores each item's list index as showOrder, so the first item gets 0 and the second gets 1,
     * then saves them all in one background call whose result is not checked.
     */
    public void doOrders(List<SubscribeChannel> channelList){
        for(int i=0;i<channelList.size();i++){
            channelList.get(i).put("showOrder",i);
        }
        AVObject.saveAllInBackground(channelList);
    }

    /**
     * Copies the channel's subscribed flag into each cached ChannelsModel; an exception from one
     * model is printed and skipped, so the remaining models are still updated.
     */
    public void changeJoinState(Channel channel, HashMap<String, ChannelsModel> channelsModel) {
        if(channelsModel.size()==0){ return;}
        for(Map.Entry<String, ChannelsModel> entry:channelsModel.entrySet()){
             ChannelsModel model=entry.getValue();
            try {
                model.changeState(channel);
            }catch (Exception  e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Callbacks run from cloud-call completions; the append flag is true for pages after the
     * first.
     */
    public interface ChannelListener{
        void getKinds(List<ChannelKind> kindList);
        void getAllChannels(boolean append,List<Channel> channelList);
        void getMyChannels(boolean append,List<SubscribeChannel> channelList);
        void getChannelsBykind(boolean append,List<Channel> channelList);
        void doJoIn(Channel channel);
    }

    /**
     * Pending requests still complete, but their results no longer reach any listener.
     */
    public void detach(){
        listener=null;
    }
}
