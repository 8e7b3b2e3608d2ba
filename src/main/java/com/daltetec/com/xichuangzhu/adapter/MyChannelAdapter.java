/*
 * Lists a user's channel entries in a RecyclerView. Each element is an AVObject that holds a
 * "channel" pointer, a "postsCount" value and a "user" pointer. Tapping a row opens
 * MyChannelPostActivity with the channel's id and name and the owning user's id. update swaps in
 * new contents and redraws every row.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyChannelPostActivity;

import java.util.ArrayList;
import java.util.List;

public class MyChannelAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Typed as Object, but bindData casts every element to AVObject, so any other element type
	 * throws ClassCastException.
	 */
	private List<Object> likePosts;

	public MyChannelAdapter(Context context, List<Object> likePosts) {
		this.context = context;
		this.likePosts = likePosts;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyChanViewHolder(LayoutInflater.from(context).inflate(R.layout.user_page_channel,null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		((MyChanViewHolder)holder).bindData(position);
	}

	@Override
	public int getItemCount() {
		return likePosts == null ? 0 : likePosts.size();
	}

	/**
	 * Contents are copied into the existing list, so a list handed to the constructor is cleared
	 * and refilled. The argument must not be null, because addAll would throw.
	 */
	public void update(List<Object> list){
		if (likePosts != null){
			likePosts.clear();
			likePosts.addAll(list);
		}else{
			likePosts = new ArrayList<>();
			likePosts.addAll(list);

		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	private class MyChanViewHolder extends RecyclerView.ViewHolder {

		TextView channelName;
		 TextView channelcount;
		RelativeLayout mych_root;

		public MyChanViewHolder(View itemView) {
			super(itemView);
			channelName = itemView.findViewById(R.id.user_channel_name);
            channelcount =  itemView.findViewById(R.id.user_channel_count);
            mych_root = itemView.findViewById(R.id.mych_root);
		}


		public void bindData(final int position) {
			final AVObject object = (AVObject) likePosts.get(position);
			final AVObject channel = (AVObject) object.get("channel");
			// When the channel pointer is missing, the name text is not set and the row's click
			// handler returns without navigating.
			if (channel != null) {
                channelName.setText(channel.get("name") + "");
			}
			// String concatenation turns a missing count into the text "null".
			channelcount.setText(object.get("postsCount") + "");
			mych_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (channel == null) {
						return;
					}
					Intent intent = new Intent(context, MyChannelPostActivity.class);
					intent.putExtra("channelId", channel.getObjectId());
					intent.putExtra("channelName", channel.getString("name"));
					// Requires the entry's "user" pointer to be present; getObjectId is called on
					// it directly.
					intent.putExtra("userId", object.getAVObject("user").getObjectId());
					context.startActivity(intent);
				}
			});
		}
	}


}
