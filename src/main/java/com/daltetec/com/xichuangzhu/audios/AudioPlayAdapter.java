/*
 * Shows a list of AudioModel entries in a RecyclerView, numbered from 1, and highlights the entry
 * whose URL matches the AudioPlayer's current audio. Each row forwards taps, a long-press delete
 * choice and the swipe-menu delete button to a single OnClickAudio listener, passing the row's
 * position. The adapter itself never changes the list, so removing an entry and notifying the
 * adapter fall to the caller.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.SwipeMenuLayout;

import java.util.List;

public class AudioPlayAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AudioModel> audioModels;

    public AudioPlayAdapter(Context context, List<AudioModel> audioModels) {
        this.context = context;
        this.audioModels = audioModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes are not applied, so
        // the row falls back to RecyclerView's default layout params.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_play_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == audioModels ?0:audioModels.size();
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swip;
        private RelativeLayout root;
        private Button del;
        private TextView work, index;
        private TextView userName;
        private ImageView useriv;
        private TextView audioTxt;
        private LinearLayout userline;

        public MyHolder(View itemView) {
            super(itemView);
            swip = itemView.findViewById(R.id.ap_swip);
            root = itemView.findViewById(R.id.item_root);
            work = itemView.findViewById(R.id.item_name);
            index = itemView.findViewById(R.id.item_index);
            userName = itemView.findViewById(R.id.item_user);
            useriv = itemView.findViewById(R.id.item_iv);
            audioTxt = itemView.findViewById(R.id.audio_txt);
            userline = itemView.findViewById(R.id.userline);
            del = itemView.findViewById(R.id.ap_del);
        }

        public void bindData(int position) {
            AudioModel model = audioModels.get(position);
            // Positions are shown 1-based, so position 0 reads "1. ".
            index.setText((position +1)+ ". ");
            // Rows tagged "xmly" show the title alone; other rows show the author, two spaces,
            // then the title inside 《》.
            if ("xmly".equals(model.getTag())) {
                work.setText((model.getWorkTitle()));
            } else {
                work.setText((model.getWorkAuthor() + "  " + "《" + model.getWorkTitle() + "》"));
            }
            userName.setText((model.getUserName()));
            ImageUtils.loadImage(model.getUserAvatar(), useriv);
            audioTxt.setText(Utils.durationToTime(model.getAudioDuration()));
            // Both the current audio and its URL are dereferenced, so the player must hold a
            // current audio with a non-null URL whenever a row binds. Both branches set the
            // colours because a recycled holder keeps the previous row's colour.
            if (AudioPlayer.getInstance().getCurrAudio().getAudioUrl().equals(model.getAudioUrl())) {
                work.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                index.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            } else {
                work.setTextColor(context.getResources().getColor(R.color.color_black));
                index.setTextColor(context.getResources().getColor(R.color.color_black));
            }
            // Listeners are replaced on every bind and capture the position as it was at bind
            // time.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickAudio != null) {
                        onClickAudio.onClick(position);
                    }
                }
            });
            // Returning true consumes the long press so the row's click does not also fire. Only
            // the dialog's single item, index 0, leads to onDelete.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context).setItems(new String[]{"删除记录"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0 && onClickAudio != null) {
                                onClickAudio.onDelete(position);
                            }
                        }
                    }).show();
                    return true;
                }
            });
            // The swipe menu's delete button reaches onDelete with no confirmation dialog.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickAudio != null) {
                        onClickAudio.onDelete(position);
                    }
                }
            });
        }

    }

    public void setOnClickAudio(OnClickAudio onClickAudio) {
        this.onClickAudio = onClickAudio;
    }

    /**
     * Optional; while it is null, taps and deletes are ignored.
     */
    private OnClickAudio onClickAudio;

    /**
     * Each callback receives the position captured when the row was last bound.
     */
    public interface OnClickAudio {
        void onClick(int position);

        void onDelete(int position);
        void onLongClick(int position);
    }
}
