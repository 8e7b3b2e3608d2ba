/*
 * Shows a grid of image paths for picking pictures, where an empty string in the list stands for
 * the add tile. Each GRHolder sizes its image once when created, and on bind shows either the add
 * icon or a compressed preview with a delete button. Taps go out through GridAdapterListener: add
 * for the empty tile and delete with the current position for a delete button. Tapping a preview
 * opens BigImageBrowser over the non-empty paths. The adapter itself does not modify the list.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> list;
    private GridAdapterListener listener;
    public GridImageAdapter(List<String> list,Context context){
        this.list  = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.gridimg_item, parent, false);
        return new GRHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GRHolder)holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return  list==null?0:list.size();
    }






    class GRHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;
        public GRHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_grida_image);
            delete = itemView.findViewById(R.id.item_grida_delete);
            // Each image is one third of (screen width minus 60dp) tall; if 60dp is 180px on a
            // 1080px-wide screen, 900 / 3 gives 300px, with 15dp right and bottom margins as
            // spacing between cells.
            int wid = Utils.getScreenWidth(context) - ScreenUtils.dip2px(context, 60);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,wid/3);
            layoutParams.rightMargin = ScreenUtils.dip2px(context,15);
            layoutParams.bottomMargin = ScreenUtils.dip2px(context,15);
            image.setLayoutParams(layoutParams);
        }

        public void initData(final int position){
            final String path = list.get(position);
            L.i("path--"+path);
            // Listeners and visibility are set again on every bind because a holder can be
            // recycled between the add tile and a preview.
            if(TextUtils.isEmpty(path)){
                image.setImageResource(R.drawable.img_add);
                delete.setVisibility(View.GONE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null&&TextUtils.isEmpty(path)){
                            listener.add();
                        }
                    }
                });
            }else{
                image.setImageBitmap(ImageUtils.compressImage(path,500,500));
                delete.setVisibility(View.VISIBLE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works on a copy so the add marker can be dropped without touching the
                        // adapter's list; remove("") drops only the first empty entry.
                        ArrayList<String> temp = new ArrayList<>();
                        temp.addAll(list);
                        if(temp.contains("")){
                            temp.remove("");
                        }
                        new BigImageBrowser(context).show(temp,getAdapterPosition(),image,"");
                    }
                });
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // getAdapterPosition is read at click time, so the index reflects the
                        // holder's current place even if items moved after it was bound.
                        listener.delete(getAdapterPosition());
                    }
                }
            });
        }

    }

    /**
     * Set through setListener; while none is set, taps on the add tile and delete buttons do
     * nothing.
     */
    public interface GridAdapterListener{
        void delete(int position);
        void add();
    }

    public void setListener(GridAdapterListener listener) {
        this.listener = listener;
    }
}
