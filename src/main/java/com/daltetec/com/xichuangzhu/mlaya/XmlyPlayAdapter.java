/*
 * RecyclerView adapter that lists tracks for the audio player and lets a tap start playback from
 * that row. Each row is filled through MyHolder.bindData, which reads the track at its position
 * for number, title, announcer, duration and highlight. The player manager passed in is both read,
 * to find the current sound, and called, to play. The same list is handed to playList, so row
 * order and play order match.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.SwipeMenuLayout;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class XmlyPlayAdapter extends RecyclerView.Adapter {
    private XmPlayerManager xmPlayerManager;
    private Context context;
    private List<Track> tracks;

    public XmlyPlayAdapter(XmPlayerManager xmPlayerManager, Context context, List<Track> tracks) {
        this.xmPlayerManager = xmPlayerManager;
        this.context = context;
        this.tracks = tracks;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, and the view type argument is ignored.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_play_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((MyHolder) viewHolder).bindData(i);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return tracks == null ? 0 : tracks.size();
    }


    /**
     * Holds the row's views, looked up once when the holder is created, and binds a track to them
     * on each reuse.
     */
    private class MyHolder extends RecyclerView.ViewHolder {
        private ImageView useriv;
        private TextView work;
        private TextView userName;
        private TextView index;
        private RelativeLayout root;
        private TextView audioTxt;
        private LinearLayout userline;
        private SwipeMenuLayout swip;
        private Button del;

        public MyHolder(View itemView) {
            super(itemView);
            swip = (SwipeMenuLayout) itemView.findViewById(R.id.ap_swip);
            // Swiping is turned off for every row, so the swipe menu never opens from this list.
            swip.setSwipeEnable(false);
            root = (RelativeLayout) itemView.findViewById(R.id.item_root);
            work = (TextView) itemView.findViewById(R.id.item_name);
            index = (TextView) itemView.findViewById(R.id.item_index);
            userName = (TextView) itemView.findViewById(R.id.item_user);
            useriv = (ImageView) itemView.findViewById(R.id.item_iv);
            audioTxt = (TextView) itemView.findViewById(R.id.audio_txt);
            userline = (LinearLayout) itemView.findViewById(R.id.userline);
            del=itemView.findViewById(R.id.ap_del);
        }

        public void bindData(final int position) {
            final Track model = tracks.get(position);
            // Numbering is 1-based: position 0 shows "1. " and position 4 shows "5. ".
            index.setText((position + 1) + ". ");
            work.setText(model.getTrackTitle());
            // Name and avatar are set only when the track has an announcer.
            if (model.getAnnouncer()!=null){
            userName.setText(model.getAnnouncer().getNickname());
                ImageUtils.loadImage(model.getAnnouncer().getAvatarUrl(), useriv);
            }
            audioTxt.setText(Utils.durationToTime(model.getDuration()));
            // Both colors are set in each branch because holders are reused. Without the else
            // branch, a recycled row could keep the theme highlight of the row it showed before.
            if (model.equals(xmPlayerManager.getCurrSound())) {
                work.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                index.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            } else {
                work.setTextColor(context.getResources().getColor(R.color.color_black));
                index.setTextColor(context.getResources().getColor(R.color.color_black));
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the whole list starting at the tapped row, so next and previous
                    // continue through these same tracks.
                    xmPlayerManager.playList(tracks, position);
                }
            });


            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, so Android does not also
                    // deliver a click and start playback.
                    return true;
                }
            });
        }
    }
}
