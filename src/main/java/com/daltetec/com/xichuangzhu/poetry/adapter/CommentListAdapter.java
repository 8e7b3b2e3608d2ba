/*
 * Shows the comments under a post, one PostComment per row, with avatar, user name, upvote count,
 * content and time. getView reuses rows through a ViewHolder tag, and bindViews fills each row and
 * wires its clicks. Pin toggling and the quick menu are passed out through an optional
 * OnCommentEventListener. Tapping an avatar opens the commenter's home page. When isme is set, a
 * delete button calls CloudUtils.deletePostComment and drops the row from the local list.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Elements are cast to PostComment in bindViews, so every element must be one.
	 */
	private List<Object> items;
	/**
	 * When true, every row shows the delete button.
	 */
	private boolean isme;
	/**
	 * Optional; each call site checks it for null before calling.
	 */
	private OnCommentEventListener listener;

	public OnCommentEventListener getOnCommentEventListener(){
		return listener;
	}
	
	public void setOnCommentEventListener(OnCommentEventListener listener){
		this.listener = listener;
	}
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * @param context 上下文对象
	 * @param items 数据集
	 */
	public CommentListAdapter(Context context, List<Object> items,boolean isme) {
		super();
		this.context = context;
		this.items = items;
		this.isme = isme;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(context, R.layout.activity_comment_list_item, null);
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
	 * @Description: 设置数据
	 * @param position
	 * @param holder
	 * @return: void
	 */
	private void bindViews(final int position, ViewHolder holder) {
		final PostComment comment = (PostComment) getItem(position);
		try{
			// Avatar loading errors, such as a missing user or file, clear the avatar so the row
			// still binds.
			ImageUtils.loadImage(Utils.getImgUrl(comment.getUSER().getAVFile("avatar").getUrl(), 200), holder.imgAvatar);
		}catch(Exception e){
			holder.imgAvatar.setImageDrawable(null);
		}
		holder.userName.setText(comment.getUSER().getUsername());
		int count = comment.getUPVOTESCOUNT();
		// The comment is kept on the count view's tag because that view's click listener is set
		// only once, in initView. Reading the tag at click time gives the comment bound most
		// recently, even after the row is recycled.
		holder.upvotesCount.setTag(comment);
		// isTop drives the count view's selected state.
		if(comment.isTop()){
			holder.upvotesCount.setSelected(true);
			holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
		}else{
			holder.upvotesCount.setSelected(false);
			holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
		}
		// A count of zero or less shows an empty label instead of a number; for example, 3 shows
		// "3" and 0 shows nothing.
		holder.upvotesCount.setText(""+ (count > 0 ? count : ""));
		// Replies aimed at another user are prefixed with "@name：" before the content.
		if(comment.getAVUser("targetUser") != null){
			holder.commentContent.setText("@"+comment.getAVUser("targetUser").getUsername()+"："+comment.getCONTENT());
		}else{
			holder.commentContent.setText(comment.getCONTENT());
		}
		holder.createTime.setText(DateTimeFormat.convertDataTime(comment.getCreatedAt()));
		holder.imgMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(getOnCommentEventListener() != null){
					// position is the one captured when this row was last bound.
					getOnCommentEventListener().onMenu(comment, position);
				}
			}
		});
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a user there is no home page to open.
				if(comment.getUSER() == null){
					return;
				}
				AVUser currUser = AVUser.getCurrentUser();
				// flag tells the home page whether the commenter is the signed-in user. When
				// nobody is signed in, the id is an empty string.
				String userId = currUser != null ? currUser.getObjectId() : "";
				String objectId = comment.getUSER().getObjectId();
				Intent intent = new Intent(context, MyHomePageActivity.class);
				intent.putExtra("back", "返回");
				intent.putExtra("user",comment.getUSER());
				intent.putExtra("flag", userId.equals(objectId) ? true : false);
				context.startActivity(intent);
			}
		});
	
		holder.delete.setVisibility(isme ? View.VISIBLE : View.GONE);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The remote delete is requested, then the local item at the bound position is
				// removed at once. The list then redraws, so the remaining rows are bound again
				// with their new positions.
				CloudUtils.deletePostComment(comment.getObjectId());
				items.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {
		ImageView imgAvatar;
		TextView userName;
		TextView upvotesCount;
		TextView commentContent;
		TextView createTime;
		ImageView imgMenu;
		TextView delete;

		public void initView(View view) {
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			userName = (TextView) view.findViewById(R.id.user_name);
			upvotesCount = (TextView) view.findViewById(R.id.upvotes_count);
			commentContent = (TextView) view.findViewById(R.id.comment_content);
			createTime = (TextView) view.findViewById(R.id.create_time);
			imgMenu = (ImageView) view.findViewById(R.id.img_menu);
			delete = (TextView) view.findViewById(R.id.delete_comm);
			
			// Registered once per inflated row; it depends on the tag that bindViews sets on every
			// bind.
			upvotesCount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(getOnCommentEventListener() != null){
						getOnCommentEventListener().onTop((PostComment)upvotesCount.getTag());
					}
				}
			});
		}
	}
	
	/**
	 * Host-side callbacks for row actions the adapter does not handle itself.
	 */
	public interface OnCommentEventListener{
		
		/**
		 * @Title: onTop
		 * @Description: 置顶或取消置顶评论
		 * @param comment
		 * @return: void
		 */
		void onTop(PostComment comment);
		
		
		/**
		 * @Title: onMenu
		 * @Description: 显示评论的快捷菜单
		 * @param comment
		 * @param position
		 * @return: void
		 */
		void onMenu(PostComment comment,int position);
	}

}
