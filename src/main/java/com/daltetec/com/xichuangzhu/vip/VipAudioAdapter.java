/*
 * A list adapter for audio recordings. Each row shows the work's author and title, the recorder's
 * name and avatar, and a listen icon that appears only when the recording exists as a local file.
 * Tapping that icon or long-pressing a row passes the row position to an optional OnClickAudio
 * listener. Tapping a row that carries a post id opens CommentListAct for that post.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class VipAudioAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AudioModel> audioModels;

    public VipAudioAdapter(Context context, List<AudioModel> audioModels) {
        this.context = context;
        this.audioModels = audioModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated without a parent view, so the layout attributes on the item's XML
        // root are not resolved against the list.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ((MyHolder) holder).bindData(i);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so the adapter can be built before the data is loaded.
        return audioModels == null ? 0 : audioModels.size();
    }


    private class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private TextView work, userName, audioTxt;
        private ImageView useriv, listen;

        public MyHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_root);
            work = itemView.findViewById(R.id.item_name);
            userName = itemView.findViewById(R.id.item_user);
            useriv = itemView.findViewById(R.id.item_iv);
            listen = itemView.findViewById(R.id.listen_icon);
            audioTxt = itemView.findViewById(R.id.audio_txt);
        }

        /**
         * The position is fixed at bind time and is the index that both listeners report back.
         */
        public void bindData(final int i) {
            final AudioModel audioModel = audioModels.get(i);
            work.setText(audioModel.getWorkAuthor() + "  《" + audioModel.getWorkTitle() + "》");
            userName.setText(audioModel.getUserName());
            ImageUtils.loadImage(audioModel.getUserAvatar(), useriv);

            // Only one of the two views shows. For example, if the local file is missing, the text
            // is visible and the listen icon is gone.
            if (FileUtils.isFileExist(audioModel.getLocalAudioUrl())) {
                audioTxt.setVisibility(View.GONE);
                listen.setVisibility(View.VISIBLE);
            } else {
                audioTxt.setVisibility(View.VISIBLE);
                listen.setVisibility(View.GONE);
            }

            listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file is checked again at tap time because it may have been removed after
                    // the row was bound.
                    if (!FileUtils.isFileExist(audioModel.getLocalAudioUrl()))
                        return;
                    if (onClickAudio != null)
                        onClickAudio.onClick(i);
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rows without a post id ignore taps instead of opening an empty comment list.
                    if (!TextUtils.isEmpty(audioModel.getPostId())) {
                        Intent it = new Intent(context, CommentListAct.class);
                        it.putExtra("postId", audioModel.getPostId());
                        context.startActivity(it);
                    }
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onClickAudio != null)
                        onClickAudio.onLongClick(i);
                    // Returning true consumes the long press, so the row's normal click does not
                    // also fire.
                    return true;
                }
            });

        }
    }

    /**
     * Listener is optional and set after construction. While it is null, icon taps and long
     * presses do nothing.
     */
    private OnClickAudio onClickAudio;

    public void setOnClickAudio(OnClickAudio onClickAudio) {
        this.onClickAudio = onClickAudio;
    }

    /**
     * Both callbacks receive the adapter position captured in bindData.
     */
    public interface OnClickAudio {
        void onClick(int position);

        void onLongClick(int position);
    }

}
