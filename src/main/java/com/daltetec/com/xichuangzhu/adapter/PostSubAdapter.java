package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

/**
 * Shows collection cards for two kinds of AVObject, post collections and poetry lists, in one
 * RecyclerView. Each TopicHolder looks up its views once, then bindData checks the runtime type of
 * the entry. It fills the cover, the user avatar, the name, the username and a count followed by a
 * suffix, and sets a click that opens the activity for that kind with the object as an extra. An
 * entry of any other type sets nothing, so its row keeps whatever the recycled holder showed
 * before.
 */
public class PostSubAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AVObject> collections;

    public PostSubAdapter(Context context, List<AVObject> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false keeps the item layout's own size
        // parameters while letting RecyclerView attach the view.
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.post_sub_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return collections==null?0:collections.size();
    }

    class TopicHolder extends RecyclerView.ViewHolder{

        private ImageView psIv,userIv;
        private TextView psName,userName,count;
        private View root;

        public TopicHolder(View itemView) {
            super(itemView);
            psIv= (ImageView) itemView.findViewById(R.id.ps_cover);
            userIv= (ImageView) itemView.findViewById(R.id.ps_usiv);
            psName=(TextView) itemView.findViewById(R.id.ps_name);
            userName=(TextView) itemView.findViewById(R.id.ps_usname);
            count= (TextView) itemView.findViewById(R.id.ps_count);
            root=itemView;
        }

        public void bindData(int position){
            final AVObject model=collections.get(position);
            // The two branches differ in their cover getter, count getter and suffix, and in the
            // activity they open.
            if(model instanceof PostCollection){
                final PostCollection collection= (PostCollection) model;
                ImageUtils.loadImage(collection.getCover(),psIv);
                ImageUtils.loadImage(collection.getUserCover(100),userIv);
                psName.setText(collection.getName());
                userName.setText(collection.getAVUser("user").getUsername());
                // The count is joined with a fixed suffix, so 12 posts give "12 " followed by the
                // suffix.
                count.setText(collection.getPostsCount()+" 创作");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collection object itself is passed as the "postCollection" extra.
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollection",collection));
                    }
                });

            }else if(model instanceof PoetryList){
                final PoetryList collection=(PoetryList) model;
                ImageUtils.loadImage(collection.getCoverimg(),psIv);
                ImageUtils.loadImage(collection.getUserCover(100),userIv);
                psName.setText(collection.getName());
                // Only this branch checks for a missing user; when it is null the username text is
                // not set in this bind.
                if(collection.getAVUser("user") != null){
                    userName.setText(collection.getAVUser("user").getUsername());
                }
                count.setText(collection.getWorkCount()+" 首");

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ownership is decided when the card is tapped, not when it is bound, so
                        // it reflects whoever is logged in at that moment.
                        AVUser author = collection.getUser();
                        boolean isMe = false;
                        if (AVUser.getCurrentUser() != null && author != null){
                            // A list without an author also opens as someone else's.
                            isMe = AVUser.getCurrentUser().getObjectId().equals(author.getObjectId());
                        }
                        Intent intent = new Intent(context, PoetryListActivity.class);
                        intent.putExtra("poetryList",collection);
                        // isMe stays false when nobody is logged in or the list has no author.
                        intent.putExtra("isMe",isMe);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
