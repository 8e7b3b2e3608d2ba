package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves a RecyclerView of posts only, with a single view type in which every entry is cast to
 * LikePost. onCreateViewHolder inflates the post layout into a PostRecycleItemView and gives it
 * the current click listener and the list. onBindViewHolder calls initView("") and then bindViews,
 * which pushes the display flags and the post into the holder and installs a collect listener that
 * removes the post and refreshes. The first constructor leaves from null, so under it a cancel
 * never removes a row. update replaces the list contents in place.
 */
public class PostRecycleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> likePosts;
    private boolean showWorks;
    private boolean showJing;
    private boolean isItemClick;
    private boolean showChannelName;
    /**
     * This listener is read only when a holder is created, so it must be set before the list first
     * lays out to reach every row.
     */
    private PostRecycleItemView.OnPostClickListener postClickListener;

    private String from;

    public PostRecycleAdapter(Context context, List<Object> likePosts, boolean isItemClick,
                          boolean showWorks, boolean showChannelName,boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
    }

    public PostRecycleAdapter(Context context, List<Object> likePosts,
                              boolean isItemClick, boolean showWorks, boolean showChannelName,boolean showJing,String from){
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = from;
        this.showJing = showJing;
    }

    public void setOnPostClickListener(PostRecycleItemView.OnPostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_* parameters of the layout's root element.
        return new PostRecycleItemView(context,
                View.inflate(context, R.layout.fragment_post_item, null),postClickListener, likePosts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostRecycleItemView postItemView = (PostRecycleItemView) holder;
        postItemView.initView("");
        bindViews(position,postItemView);
    }

    @Override
    public int getItemCount() {
        return likePosts == null ? 0 : likePosts.size();
    }
    
    private void bindViews(final int position, PostRecycleItemView postItemView) {
        // Any entry that is not a LikePost throws a ClassCastException here.
        final LikePost post = (LikePost) likePosts.get(position);
        postItemView.setJing(showJing);
        postItemView.fillListViewItem(post, showWorks,showChannelName);
        postItemView.setLikeCountOnClickListener(post,isItemClick,position);
        postItemView.setAudioPlarImageOnClickListener(post);
        postItemView.setCollectListener(new PostRecycleItemView.CollectListener() {
            @Override
            public void delete() {
                
                likePosts.remove(post);
                
                notifyDataSetChanged();
            }

            @Override
            public void cancle() {
                // Only the adapter built with the matching from marker drops a row on cancel;
                // delete drops it in every case.
                if(from!=null&&from.equals("收藏")){
                    likePosts.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void update() {}
        });
    }

    /**
     * The existing list object is cleared and refilled rather than replaced, so anyone else
     * holding that same list sees the new contents; a null list is replaced with a new ArrayList
     * first.
     */
    public void update(List<Object> list) {
        if(likePosts!=null){
            likePosts.clear();
            likePosts.addAll(list);
        }else{
            likePosts = new ArrayList<>();
            likePosts.addAll(list);
        }
        notifyDataSetChanged();
    }
    
}
