/*
 * Shows a list of users in a ListView row by row: avatar, username, the "desc" text, a VIP badge,
 * and an optional follow-state label. Tapping the label follows the user through the current
 * AVUser. If the user is already followed, a confirmation dialog appears first and then unfollows.
 * When the server call succeeds, the row's own AVUser gets its "isFollowee" flag flipped locally
 * and the adapter refreshes, so the label is recomputed from the list it was given. The list
 * objects are mutated in place and act as the only record of follow state.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows are read and mutated directly; the follow callbacks write "isFollowee" back into these
	 * same objects.
	 */
	private List<AVUser> list;
	/**
	 * When false, the follow label is hidden and the follow action cannot be reached from the row.
	 */
	private boolean hasState;

	public MyAttentionAdapter(Context context, List<AVUser> list, boolean hasState) {
		this.context = context;
		this.list = list;
		this.hasState = hasState;

	}

	@Override
	public int getCount() {
		// A null list shows an empty view instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// user and author_id are final so that the click and dialog callbacks below can capture
		// them.
		final AVUser user = list.get(position);
		final ViewHolder holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.attention_item, null);
		holder.avatar = convertView.findViewById(R.id.user_avatar);
		holder.name = convertView.findViewById(R.id.user_name);
		holder.sign = convertView.findViewById(R.id.user_profile);
		holder.checkState = convertView.findViewById(R.id.attention_status);
		holder.vip = convertView.findViewById(R.id.user_vip);
		convertView.setTag(holder);
		try {
			// Any exception from reading the avatar file or building and loading its URL is
			// caught, so the text fields below are still bound.
			ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), holder.avatar);
		}catch (Exception e){

		}
		holder.name.setText(user.getUsername());
		holder.sign.setText(user.getString("desc"));
		if (!hasState){
			holder.checkState.setVisibility(View.GONE);
		}else{
			// Label choice, for example: followee and follower gives the mutual label; not
			// followee gives the add label whatever isFollower is; followee but not follower gives
			// the already-followed label.
			if (user.getBoolean("isFollowee") && user.getBoolean("isFollower")){
				holder.checkState.setText(" ⇄ " + context.getString(R.string.huxiangguanzhu));
			}else if (!user.getBoolean("isFollowee")){
				holder.checkState.setText(" " + context.getString(R.string.addguanzhu));
			}else{
				holder.checkState.setText(" " + context.getString(R.string.hasguanzhu));
			}
		}
		final String author_id = user.getObjectId();
		if (Utils.isVip(user)) {
			holder.vip.setVisibility(View.VISIBLE);
		} else {
			holder.vip.setVisibility(View.GONE);
		}
		holder.checkState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, not bind time, so it reflects any earlier follow
				// or unfollow made in this session.
				if (!user.getBoolean("isFollowee")){
					AVUser.getCurrentUser().followInBackground(author_id, new FollowCallback() {
						public void done(AVObject object, AVException e) {
							if (e == null) {
								// Only the local copy is updated; notifyDataSetChanged re-runs
								// getView, which recomputes the label from the flags.
								user.put("isFollowee", true);
								ToastUtils.shortShowToast("关注成功");
								MyAttentionAdapter.this.notifyDataSetChanged();

							}
						}
					});
				}else{
					// Unfollowing needs confirmation; the negative button only dismisses the
					// dialog.
					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.setMessage("确定取消关注吗？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									AVUser.getCurrentUser().unfollowInBackground(author_id, new FollowCallback() {
										public void done(AVObject object, AVException e) {
											if (e == null) {
												ToastUtils.shortShowToast("取消关注成功");
												user.put("isFollowee", false);
												MyAttentionAdapter.this.notifyDataSetChanged();
											}
										}
									});
								}
							})
							.setNegativeButton("不取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					// This runs after show(). On tablets it widens the dialog to 90% of screen
					// width; for example, a 1600 px screen gives (int)(0.9*1600) = 1440 px.
					if(ScreenUtils.isTabletDevice(context)&&alertDialog!=null&&alertDialog.getWindow()!=null)
						alertDialog.getWindow().setLayout((int)(0.9*(ScreenUtils.getScreenWidth(context))), WindowManager.LayoutParams.WRAP_CONTENT);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		XCRoundRectImageView avatar;
		TextView name;
		TextView sign;
		TextView checkState;
		ImageView vip;
	}
}
