/*
 * Displays channels with a name, a description and a join toggle, plus an optional drag handle,
 * and forwards taps to a RightListener. setDatas replaces or extends the list and decides, for all
 * rows at once, whether the drag handle shows. A join tap is forwarded only when Utils.hasLogin
 * returns true, and a touch-down on the drag handle passes that row's holder to onDrag.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RightChannelAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Channel> channelList;
    private RightListener rightListener;
    /**
     * Applies to every row at once and is overwritten by each setDatas call.
     */
    private boolean showDrag;

    public RightChannelAdapter(Context context){
        this.context=context;
        channelList=new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RightHolder(LayoutInflater.from(context).inflate(R.layout.right_channel_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RightHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return channelList==null?0:channelList.size();
    }

    class RightHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView desc;
        TextView join;
        ImageView drag;
        public RightHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.chan_name);
            desc=(TextView)itemView.findViewById(R.id.chan_desc);
            join=(TextView)itemView.findViewById(R.id.chan_join);
            drag=(ImageView)itemView.findViewById(R.id.chan_drag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than bind time, so a moved or removed row still
                    // maps to the correct channel; NO_POSITION during a layout change is ignored.
                    int position = getAdapterPosition();
                    if(rightListener!=null && position!=RecyclerView.NO_POSITION){
                        rightListener.onClickItem(channelList.get(position));
                    }
                }
            });

        }

        @SuppressLint("ClickableViewAccessibility")
        public void bindData(int position) {
            final Channel channel=channelList.get(position);
            name.setText(channel.getName());
            desc.setText(channel.getDesc());
            drag.setVisibility(showDrag?View.VISIBLE:View.GONE);
            // The label and selected state follow isSubscribed on every bind, so a rebind after
            // doJoin shows the new state.
            if(channel.isSubscribed()){
                join.setText("已加入");
                join.setSelected(true);
            }else{
                join.setText("加入");
                join.setSelected(false);
            }
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is forwarded unless Utils.hasLogin returns true.
                    if (Utils.hasLogin(context)) {
                        if(rightListener!=null) {
                            rightListener.onJoin(channel);
                        }
                    }
                }
            });
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(rightListener==null){return false;}
                    L.i("drag=="+event.getAction());
                    // Only ACTION_DOWN triggers onDrag. Returning false leaves the event
                    // unconsumed, so other handlers still receive it.
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        rightListener.onDrag(RightHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * When append is false the list is cleared first; channels must not be null, since addAll is
     * called on it directly. Example: setDatas(true, false, page2) keeps the page-1 items, adds
     * the page-2 items and hides every drag handle.
     */
    public void setDatas(boolean append,boolean drag,List<Channel> channels){
        this.showDrag=drag;
        if(!append){
            channelList.clear();
        }
        channelList.addAll(channels);
        notifyDataSetChanged();
    }

    public void clearDatas(){
        channelList.clear();
        notifyDataSetChanged();
    }


    public interface RightListener{
        void onClickItem(Channel channel);
        void onJoin(Channel channel);
        void onDrag(RecyclerView.ViewHolder holder);
    }

    public void setOnRightListener(RightListener listener){
        this.rightListener=listener;
    }
}
