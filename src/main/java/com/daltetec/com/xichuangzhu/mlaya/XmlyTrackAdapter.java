/*
 * Shows an album's audio tracks in a RecyclerView whose slot 0 is a header with the track count,
 * the album's purchase status and a sort-order toggle, and whose later slots each show one
 * WorksTrack. The owner supplies the album through setAlbum and the rows through setDatas.
 * getItemCount stays 0 until setDatas has given a list, so not even the header appears before the
 * first load. Taps on a row, its progress view or the sort toggle go to the XMLYPayListener, which
 * decides whether to pay, play or reload; rows linked to a poem open a poetry detail screen
 * directly.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XmlyTrackAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Refresh layout owned by the host screen; the header's sort toggle reads its state to ignore
     * taps while a refresh is running.
     */
    private SmartRefreshLayout swipeRefreshLayout;
    private List<WorksTrack> tracks;
    private XTAlbum album;
    private final int HEAD = 0;
    private final int ITEM = 1;
    /**
     * Sort direction shown by the header, false meaning descending; the listener is handed a copy
     * on each toggle, so the fragment keeps its own flag.
     */
    private boolean isAsc =false;
    private XMLYPayListener xmlyPayListener;

    public void setAlbum(XTAlbum album) {
        this.album = album;
    }

    public XmlyTrackAdapter(Context context, SmartRefreshLayout swipeRefreshLayout) {
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * With isLoad false the given list is stored as is, not copied; with isLoad true its items are
     * appended, creating a list first if none exists. Either way every row is redrawn.
     */
    public void setDatas(List<WorksTrack> ts, boolean isLoad){
        if(isLoad == false){
            this.tracks = ts;
        }else {
            if(tracks == null){
                tracks = new ArrayList<>();
            }
            tracks.addAll(ts);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == HEAD){
            return new TrackHEADHolder(LayoutInflater.from(context).inflate(R.layout.xmly_item_head,parent,false));
        }
        return new TrackItemHolder(LayoutInflater.from(context).inflate(R.layout.xmly_track_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TrackHEADHolder){
            ((TrackHEADHolder) holder).bindData(position);
        }else {
            ((TrackItemHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows; an empty list still gives the header row, and 30 tracks give
        // 31 rows.
        if(tracks == null) return 0;
        return tracks.size()+1;
    }

    public void setXmlyPayListener(XMLYPayListener xmlyPayListener){
        this.xmlyPayListener = xmlyPayListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so only position 0 matches HEAD and every other position
        // falls through onCreateViewHolder to the item layout.
        return position;
    }

    class TrackItemHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView title;
        private TextView time;
        private ProgressBar audioPlayProgress;
        private TextView audioTimeText;
        private TextView needPaid;
        private TextView work;
        private LinearLayout workLine;
        public TrackItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.track_title);
            time = itemView.findViewById(R.id.track_time);
            audioPlayProgress = itemView.findViewById(R.id.play_progress);
            audioTimeText = itemView.findViewById(R.id.time_text);
            needPaid = itemView.findViewById(R.id.track_paid);
            work = itemView.findViewById(R.id.track_work);
            workLine = itemView.findViewById(R.id.track_workLine);
            root = itemView;
        }
        public void bindData(final int position){
            // Slot 0 is the header, so row position p shows list index p-1; position 1 shows the
            // first track.
            WorksTrack ts = tracks.get(position-1);
            final Track track = ts.getTrack();
            final Works works = ts.getWorks();
            if(track == null) return;
            title.setText(track.getTrackTitle());
            time.setText(DateTimeFormat.convertDataTime(new Date(track.getCreatedAt())));
            // A purchase label appears only for an unbought paid album: free tracks get the grey
            // free label; paid tracks get the theme color and either the xmtry text with the
            // sample duration and "s", or the pay label. Otherwise the label is cleared, so a
            // reused view keeps no old text.
            if(!album.isBought() && album.isXMPaid()){
                if(track.isFree()){
                    needPaid.setText(context.getString(R.string.xmnopay));
                    needPaid.setTextColor(context.getResources().getColor(R.color.color_8b));
                }else {
                    needPaid.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    if(track.isHasSample()){
                        needPaid.setText(context.getString(R.string.xmtry)+" "+track.getSampleDuration()+" "+"s");
                    }else {
                        needPaid.setText(context.getString(R.string.xmpay));
                    }
                }

            }else {
                      needPaid.setText("");
            }

            // A linked poem shows its title; tapping it opens PoetryDetSecActivity when the
            // TRANS_LAYOUT preference is 2, else PoetryDetailAct, passing the Works under its
            // simple class name.
            if(works != null){
                workLine.setVisibility(View.VISIBLE);
                work.setText(works.getTitle());
                workLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra(Works.class.getSimpleName(), works);
                        context.startActivity(intent);
                    }
                });
            }else {
                workLine.setVisibility(View.GONE);
            }
            audioTimeText.setText(Utils.getDurationString(track.getDuration()));
            // The progress view and the whole row follow one rule. With no signed-in AVUser, a
            // toast asks for login and LoginActivity opens. Otherwise a paid album's track without
            // a sample triggers the pay callback, and any other track asks the listener to play
            // index position-1.
            audioPlayProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AVUser.getCurrentUser() == null){
                        ToastUtils.shortShowToast("请先登录");
                        context.startActivity(new Intent(context,LoginActivity.class));
                        return;
                    }
                    if(album.isXMPaid() && !track.isHasSample()){
                        if(xmlyPayListener != null) xmlyPayListener.xmlyPay();
                    }else {
                        if(xmlyPayListener != null) xmlyPayListener.simpalePlay(position-1);
                    }
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AVUser.getCurrentUser() == null){
                        ToastUtils.shortShowToast("请先登录");
                        context.startActivity(new Intent(context,LoginActivity.class));
                        return;
                    }
                    if(album.isXMPaid() && !track.isHasSample()){
                        if(xmlyPayListener != null) xmlyPayListener.xmlyPay();
                    }else {
                        if(xmlyPayListener != null) xmlyPayListener.simpalePlay(position-1);
                    }
                }
            });
        }
    }

    class TrackHEADHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView count;
        private TextView ab_paid;
        private ImageView orderIV;
        private TextView orderTxt;
        private LinearLayout orderLine;
        public TrackHEADHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.ab_count);
            ab_paid = itemView.findViewById(R.id.ab_paid);
            orderIV = itemView.findViewById(R.id.track_order);
            orderTxt = itemView.findViewById(R.id.track_ordertxt);
            orderLine = itemView.findViewById(R.id.track_orderLine);
            root = itemView;
        }

        public void bindData(int position){
            if(album == null) return;
            count.setText(album.getTrackCount()+" "+context.getString(R.string.xmji));
            // Status precedence: bought, then paid, then getPayKind() == 1 shown as the VIP label,
            // else the free label.
            if(album.isBought()){
                ab_paid.setText(context.getString(R.string.xmhasbuy));
            }else {
                if(album.isXMPaid()){
                    ab_paid.setText(context.getString(R.string.xmpay));
                }else {
                    if(album.getPayKind() == 1){
                        ab_paid.setText(context.getString(R.string.xmvip));
                    }else {
                        ab_paid.setText(context.getString(R.string.xmnopay));
                    }
                }
            }
            orderLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a running refresh are dropped, so the direction cannot change
                    // mid-request. Otherwise the flag flips, the label switches between xmasc and
                    // xmdesc, and the arrow turns 180 degrees for ascending or 0 for descending
                    // before the listener gets the new direction.
                    if(swipeRefreshLayout.getState() == RefreshState.Refreshing) return;
                    if(isAsc){
                        isAsc = false;
                        orderTxt.setText(context.getString(R.string.xmdesc));
                        orderIV.setRotation(0);
                    }else {
                        isAsc = true;
                        orderTxt.setText(context.getString(R.string.xmasc));
                        orderIV.setRotation(180);
                    }
                    if(xmlyPayListener != null) xmlyPayListener.xmlyOrder(isAsc);
                }
            });
        }
    }

    /**
     * Callbacks the host implements: simpalePlay receives the zero-based list index, and xmlyOrder
     * receives true for ascending.
     */
    public interface XMLYPayListener{
        void xmlyPay();
        void simpalePlay(int i);
        void xmlyOrder(boolean isAsc);
    }
}
