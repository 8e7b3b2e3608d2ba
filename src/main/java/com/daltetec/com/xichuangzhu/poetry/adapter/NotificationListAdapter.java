/*
 * Shows notification records, one UserNotification per row, with the sender's avatar, name, an
 * action line, optional content and the time. getView reuses rows through a ViewHolder tag.
 * bindViews maps the numeric kind field to the action text and to whether the title line is
 * visible. It also makes the avatar open the sender's home page.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter{
	private Context context;
	private List<UserNotification> items;

	public NotificationListAdapter(Context context,List<UserNotification> items) {
		super();
		this.context = context;
		this.items = items;
	}

	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UserNotification getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_notification_list_item, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViews(position, holder);
		
		return convertView;
	}

	
	/**
	 * @Title: bindViews
	 * @Description: 数据绑定
	 * @param position
	 * @param holder
	 * @return: void
	 */
	private void bindViews(final int position, ViewHolder holder) {
		final UserNotification notifacation = getItem(position);
		// The avatar URL gets a query suffix carrying the image view's current width in pixels.
		String size = "?imageView2/2/w/"+ String.valueOf(holder.imgAvatar.getWidth());
		// Any failure while building or loading the avatar URL, such as a missing user or avatar
		// file, clears the image instead of breaking the bind.
		try{
			ImageUtils.loadImage(notifacation.getUSER().getAVFile("avatar").getUrl() + size, holder.imgAvatar);
		}catch(Exception e){
			holder.imgAvatar.setImageDrawable(null);
		}
		// kind must be present, because unboxing a missing value throws.
		int kind = (Integer)notifacation.get("kind");
		String content = notifacation.getCONTENT();
		String title = "";
		// Kinds 1, 16 and 17 hide the title line and keep the empty title. Kinds not listed below
		// set no visibility, so the title line keeps whatever state the recycled row had.
		if(kind == 1){
			holder.title_line.setVisibility(View.GONE);
		}else if((kind == 16 || kind == 17)){
			holder.title_line.setVisibility(View.GONE);
		}else if((kind == 2)){//评论回复
			holder.title_line.setVisibility(View.VISIBLE);
			title = "回复了你";
		}else if((kind == 3)){
			holder.title_line.setVisibility(View.VISIBLE);
			title = "评论了你";
		}else if((kind == 4)){//点赞
			holder.title_line.setVisibility(View.VISIBLE);
			title = "赞了你";
		}else if((kind == 5)){//精选
			holder.title_line.setVisibility(View.GONE);
			// For the featured kind, the stored content is replaced by a fixed message and the
			// title line is hidden.
			content = "您的内容已被收录为精选";
			title = "";
		}else if((kind == 6)){//关注
			holder.title_line.setVisibility(View.VISIBLE);
			title = "关注了你";
		}else if((kind == 9)){
			holder.title_line.setVisibility(View.VISIBLE);
			title = "评论了你";
		}else if((kind == 10)){//点赞
			holder.title_line.setVisibility(View.VISIBLE);
			title = "赞了你";
		}else if(kind == 15){//赞赏
			// The tip text depends on payment: "coin" gives the coin wording and anything else the
			// yuan wording. money is concatenated as stored, so 5 with a non-coin payment gives
			// "赏了你 5 元", and a missing value prints "null".
			if("coin".equals(notifacation.get("payment"))){
				title = "赏了你 "+notifacation.get("money")+" 个诗影币";
			}else{
				title = "赏了你 "+notifacation.get("money")+" 元";
			}
			holder.title_line.setVisibility(View.VISIBLE);
		}else if((kind == 19)){
			holder.title_line.setVisibility(View.VISIBLE);
			title = "在评论中提到了你";
		}else if((kind == 20)){
			holder.title_line.setVisibility(View.VISIBLE);
			title = "在帖子中提到了你";
		}
		
		holder.tv_username.setText(notifacation.getUSER().getUsername());
		// tv_upvotesCount is the row's title view and carries the action text.
		holder.tv_upvotesCount.setText(title);
		// Empty content hides the content view instead of leaving a blank line.
		if(TextUtils.isEmpty(content)){
			holder.tv_comment_content.setVisibility(View.GONE);
		}else{
			holder.tv_comment_content.setVisibility(View.VISIBLE);
			holder.tv_comment_content.setText(content);
		}
		
		holder.tv_create_time.setText(DateTimeFormat.dateToStrLong(notifacation.getCreatedAt().getTime()));
		
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag tells the home page whether the sender is the signed-in user. When nobody
				// is signed in, the id is an empty string.
				AVUser currUser = AVUser.getCurrentUser();
				String userId = currUser != null ? currUser.getObjectId() : "";
				String objectId = notifacation.getUSER().getObjectId();
				Intent intent = new Intent(context, MyHomePageActivity.class);
				intent.putExtra("back", "返回");
				intent.putExtra("user",notifacation.getUSER());
				intent.putExtra("flag", userId.equals(objectId) ? true : false);
				context.startActivity(intent);
			}
		});
	}
	
	
	class ViewHolder {
		ImageView imgAvatar;
		LinearLayout title_line;
		TextView tv_username,tv_upvotesCount,tv_comment_content,tv_create_time;
		public void initView(View view) {
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			tv_username = (TextView) view.findViewById(R.id.user_name);
			tv_upvotesCount = (TextView) view.findViewById(R.id.title);
			tv_comment_content = (TextView) view.findViewById(R.id.comment_content);
			tv_create_time = (TextView) view.findViewById(R.id.create_time);
			title_line = (LinearLayout) view.findViewById(R.id.title_line);
		}
	}
}
