/*
 * initView builds a title link and an empty horizontal strip in the given container; bindDatas
 * fills the strip from the getRecommendUsers cloud function, one cell per user. users stays null
 * until a load succeeds, so a failed load is tried again on the next bindDatas call. Each cell
 * follows its own user and reports the id through the OnFollowListener passed in.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "推荐用户" row of the post feed: a strip of recommended users (of the channel, if one is given)
 * with a follow button each, and a link to the full list.
 */
public class RecommendUserView {
    private Context context;
    private PostItemView.OnFollowListener followListener;
    private String channelId;
    private LinearLayout line;
    /**
     * Null until the first successful load; a non-null value marks the strip as filled.
     */
    private List<AVUser> users;

    public RecommendUserView(Context context, PostItemView.OnFollowListener followListener, String channelId) {
        this.context = context;
        this.followListener = followListener;
        this.channelId = channelId;
    }

    public void initView(View view) {
        // view must be a ViewGroup; the strip is added after the title.
        ViewGroup root = (ViewGroup) view;
        TextView title = new TextView(context);
        int pad = ScreenUtils.dip2px(context, 12);
        title.setPadding(pad, pad, pad, pad);
        title.setText("推荐用户    查看更多 >");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channelId is passed on even when it is null or empty.
                context.startActivity(new Intent(context, RecommendUsesActivity.class).putExtra("channelId", channelId));
            }
        });
        root.addView(title);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        line = new LinearLayout(context);
        line.setPadding(pad, 0, pad, pad);
        scroll.addView(line);
        root.addView(scroll);
    }

    /** Loads the users once; later calls keep the strip as it is. */
    public void bindDatas() {
        if (users != null) return;
        Map<String, String> params = new HashMap<>();
        // All parameters are strings here, page included, and only the first page is requested.
        params.put("page", "1");
        // Without a channel, the request carries no channelId key at all.
        if (!TextUtils.isEmpty(channelId)) params.put("channelId", channelId);
        AVCloud.rpcFunctionInBackground("getRecommendUsers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                // An error leaves users null and the strip as it was.
                if (e != null || list == null) return;
                users = list;
                line.removeAllViews();
                for (AVUser user : list) {
                    line.addView(cell(user));
                }
            }
        });
    }

    private View cell(final AVUser user) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int w = ScreenUtils.dip2px(context, 80);
        // Each cell is 80 dp wide, so the strip scrolls sideways once the cells are wider than the
        // screen.
        cell.setLayoutParams(new LinearLayout.LayoutParams(w, -2));
        View avatar = CommListHeaderView.avatar(context, user, 50);
        ((LinearLayout.LayoutParams) avatar.getLayoutParams()).rightMargin = 0;
        cell.addView(avatar);
        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setText(user.getUsername());
        cell.addView(name);
        final TextView follow = new TextView(context);
        follow.setText("关注");
        follow.setTextColor(Color.parseColor("#c53c3c"));
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while logged out only opens LoginActivity; nothing is followed and the
                // button stays as it is.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Follows by the user's object id in the background; the callback updates the
                // button.
                AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            ToastUtils.shortShowToast("关注成功");
                            follow.setText("已关注");
                            // Disabling the button stops this cell from sending a second follow
                            // request for the same user.
                            follow.setEnabled(false);
                            // The feed's listener learns the followed id only on success.
                            if (followListener != null) followListener.onFollow(user.getObjectId());
                        } else {
                            // On failure the button stays enabled, so the user can tap again.
                            ToastUtils.shortShowToast("关注失败");
                        }
                    }
                });
            }
        });
        cell.addView(follow);
        return cell;
    }
}
