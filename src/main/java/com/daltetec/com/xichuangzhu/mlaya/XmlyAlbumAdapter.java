/*
 * Shows a list of XTAlbum rows in a RecyclerView. onCreateViewHolder inflates the row layout into
 * an AlbumHolder, and onBindViewHolder passes the position to AlbumHolder.bindData. bindData reads
 * that album from the adapter's list and fills in the cover, title, description, track count,
 * payment badge and click action.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;

public class XmlyAlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, so a caller that edits this list in place and calls notifyDataSetChanged
     * sees the rows change. A null list counts as zero rows.
     */
    private List<XTAlbum> albums;

    public XmlyAlbumAdapter(Context context, List<XTAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xmly_album_item, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AlbumHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        private ImageView albumIv;
        private TextView title;
        private TextView desc;
        private TextView ab_paid;
        private TextView ab_from;
        private TextView count;
        private View root;

        public AlbumHolder(View itemView) {
            super(itemView);
            albumIv = itemView.findViewById(R.id.ab_cover);
            title = itemView.findViewById(R.id.ab_title);
            desc = itemView.findViewById(R.id.ab_desc);
            count = itemView.findViewById(R.id.ab_count);
            ab_paid = itemView.findViewById(R.id.ab_paid);
            ab_from = itemView.findViewById(R.id.ab_from);
            // Set once per holder, because bindData never touches this view's visibility.
            ab_from.setVisibility(View.VISIBLE);
            root = itemView;
        }

        public void bindData(int position) {
            final XTAlbum album = albums.get(position);
            ImageUtils.loadImage(album.getCoverUrl(), albumIv);
            title.setText(album.getTitle());
            // An empty or null description falls back to the title, so the second line repeats the
            // title instead of showing nothing.
            if (TextUtils.isEmpty(album.getDesc())) {
                desc.setText(album.getTitle());
            } else {
                desc.setText(album.getDesc());
            }
            // The count is followed by a space and the xmji string; 12 tracks gives "12 " plus
            // that string.
            count.setText(album.getTrackCount() + " " + context.getString(R.string.xmji));
            // Badge priority: bought comes before paid, which comes before pay kind 1, and only
            // the first true case is shown. The GONE branch matters because holders are recycled:
            // a row reused from a paid album would otherwise keep its badge.
            if (album.isBought()) {
                ab_paid.setText(context.getString(R.string.xmhasbuy));
                ab_paid.setVisibility(View.VISIBLE);
            } else if (album.isXMPaid()) {
                ab_paid.setVisibility(View.VISIBLE);
                ab_paid.setText(context.getString(R.string.xmpay));
            } else if (album.getPayKind() == 1) {
                ab_paid.setVisibility(View.VISIBLE);
                ab_paid.setText(context.getString(R.string.xmvip));
            } else {
                ab_paid.setVisibility(View.GONE);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only kind 1 opens XmlyTrackActivity, with the album as the "xtAlbum" extra;
                    // any other kind only shows a toast.
                    if(album.getKind() == 1){
                        context.startActivity(new Intent(context, XmlyTrackActivity.class)
                                .putExtra("xtAlbum", album));
                    }else {
                        ToastUtils.shortShowToast("敬请期待");
                    }
                }
            });
        }
    }
}
