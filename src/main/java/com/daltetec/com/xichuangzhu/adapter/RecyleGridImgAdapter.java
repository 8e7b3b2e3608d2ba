package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.PostImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of images from URL strings, using one PostImageView per cell that is built in code
 * rather than inflated. Each cell fills the column width and has a fixed height based on screen
 * width. loadImg clears the old image, sets the gif marker from the URL suffix, loads a
 * width-scaled URL unless the entry is empty, and sets a click that opens BigImageBrowser on a
 * copy of the list. An empty entry is drawn as a blank cell.
 */
public class RecyleGridImgAdapter extends RecyclerView.Adapter {
    private List<String> list;
    private Context context;
    private String username;

    public RecyleGridImgAdapter(List<String> list, Context context,String username) {
        this.list = list;
        this.context = context;
        this.username=username;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostImageView imageView = new PostImageView(context);
        return new MyReViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyReViewHolder)holder).loadImg(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class MyReViewHolder extends RecyclerView.ViewHolder{

        private PostImageView imageView;

        public MyReViewHolder(View itemView) {
            super(itemView);
            imageView= (PostImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(
                    new ViewGroup.LayoutParams(-1, (Utils.getScreenWidth(context) - 60) / 3));

        }

        public void loadImg(final int position){
            // Clearing first stops a recycled cell from showing the previous image while loading,
            // or at all when the entry is empty.
            imageView.setImageDrawable(null);

            // The check is case-sensitive and matches any URL ending in "gif", with or without a
            // dot.
            if (list.get(position).endsWith("gif")){
                imageView.setGifShow(true);
            }else imageView.setGifShow(false);

            if (!TextUtils.isEmpty(list.get(position))) {
                // The requested width is a third of the screen width, for example 360 on a
                // 1080-pixel screen.
                ImageUtils.loadImage(Utils.getImgUrl(list.get(position), Utils.getScreenWidth(context) / 3), imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time.
                    int toPosition=position;
                    ArrayList<String> imageUrls=new ArrayList<String>();
                    // A copy is used so that dropping the placeholder does not change the
                    // adapter's own list.
                    imageUrls.addAll(list);
                    // an empty placeholder at index 2 is dropped before browsing
                    if(imageUrls.size()>4&&TextUtils.isEmpty(imageUrls.get(2))){
                        imageUrls.remove(2);
                        // With five URLs and a blank at index 2, tapping position 4 opens index 3
                        // and tapping 1 stays at 1. Tapping position 2 opens the image that
                        // followed the blank.
                        toPosition=position>=3?position-1:position;
                    }
                    BigImageBrowser browser=new BigImageBrowser(context);
                    browser.show(imageUrls, toPosition, imageView,username);
                }
            });
        }
    }
}
