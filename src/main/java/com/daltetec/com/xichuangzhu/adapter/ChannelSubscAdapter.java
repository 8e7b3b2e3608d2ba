/*
 * Lists channels, each with a name, a description and a subscribe toggle. Text is shown in
 * traditional script when the app's fanjian setting is "2". Binding reads the adapter's list. A
 * toggle click is reported as toggle(adapter position), and a touch-down on the drag handle is
 * reported as drag(holder), so the host can change subscriptions and start reordering. Both
 * reports go through the ToggleListener given to setListener, and events are ignored until one is
 * set.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.ChannelModel;

import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class ChannelSubscAdapter extends RecyclerView.Adapter {

    private List<ChannelModel> list;
    private Context context;

    public ChannelSubscAdapter(Context context, List<ChannelModel> list) {

        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with no parent, so the root's layout parameters come from RecyclerView
        // defaults and not from the row XML.
        View view = View.inflate(context, R.layout.channel_subs_item, null);
        return new ChannelSubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelSubsViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ChannelSubsViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private TextView desc;
        private ToggleButton button;
        private ImageView drag;

        public ChannelSubsViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.chan_name);
            desc = (TextView) view.findViewById(R.id.chan_desc);
            button = (ToggleButton) view.findViewById(R.id.chan_togg);
            drag = (ImageView) view.findViewById(R.id.chan_drag);

        }

        public void bindData(int position) {
            final ChannelModel channelModel = list.get(position);
            String t_name = "";
            String t_desc = "";
            // getFanjian returns a setting string. "2" selects simplified-to-traditional
            // conversion and any other value shows the stored text unchanged.
            String isTr = XichuangzhuApplication.getInstance().getFanjian();
            if (isTr.equals("2")){
                // If the converter throws, both fields fall back to the stored simplified text, so
                // the row never shows blank.
                try {
                    t_name = JChineseConvertor.getInstance().s2t(channelModel.getName());
                    t_desc = JChineseConvertor.getInstance().s2t(channelModel.getDesc());
                }catch (Exception e) {
                    t_name = channelModel.getName();
                    t_desc = channelModel.getDesc();
                }
            }else {
                t_name = channelModel.getName();
                t_desc = channelModel.getDesc();
            }
            name.setText(t_name);
            desc.setText(t_desc);
            // The checked state is set on every bind because recycled rows keep the state of the
            // channel they showed last.
            if (channelModel.isSubscribed()) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }

            //精选频道不能取消
            if (channelModel.getName().equals("精选")) {
                // The else branch re-enables the toggle, so a recycled row that last showed 精选
                // does not stay disabled.
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A ToggleButton flips its state before onClick runs. With a single channel
                    // that is subscribed, the click is undone by setChecked(true) and a toast is
                    // shown instead of reporting it, so the last channel cannot be turned off. A
                    // single unsubscribed channel is still reported.
                    if (list.size() == 1) {
                        if (channelModel.isSubscribed()) {
                            button.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (toggleListener != null) {
                                // getAdapterPosition is read at click time, so the index stays
                                // correct after rows have been moved by dragging.
                                toggleListener.toggle(getAdapterPosition());
                            }
                        }
                    } else {
                        if (toggleListener != null) {
                            toggleListener.toggle(getAdapterPosition());
                        }
                    }
                }
            });

            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // getActionMasked removes the pointer-index bits, so ACTION_DOWN matches even
                    // in multi-touch events.
                    int action = MotionEventCompat.getActionMasked(motionEvent);
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null) {
                            toggleListener.drag(ChannelSubsViewHolder.this);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the handle's other touch
                    // handling still receives it.
                    return false;
                }
            });
        }
    }

    /**
     * 回调接口，用于将操作后的消息反馈给activity
     */
    ToggleListener toggleListener;
    public void setListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * toggle gets the current adapter position of the clicked row. drag gets the holder itself so
     * the host can begin dragging that row.
     */
    public interface ToggleListener {
        void toggle(int position);
        void drag(ChannelSubsViewHolder holder);
    }
}
