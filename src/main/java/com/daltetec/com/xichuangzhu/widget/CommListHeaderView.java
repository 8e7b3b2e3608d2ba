/*
 * Builds a comment-list header in code: the post's author, title, text and image, then a like
 * count and a tip count, each followed by a row of round avatars. initPostData fills the post
 * fields and sets up the count taps; initLikeUserData and initRewardUserData fill the avatar rows
 * separately once those lists are available.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Header of a post's comment list: the post (author, title, text, image), then the avatars of
 * those who liked it and of those who tipped it.
 */
public class CommListHeaderView extends LinearLayout {
    private TextView author, title, quote, likeTitle, rewardTitle;
    private ImageView image;
    private LinearLayout likeLine, rewardLine;

    public CommListHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = ScreenUtils.dip2px(context, 15);
        setPadding(pad, pad, pad, pad);
        // text and userLine add their view as soon as they create it, so the order of these calls
        // is the order of the children on screen.
        author = text(14);
        title = text(17);
        quote = text(15);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; adjustViewBounds lets the height follow the
        // image's aspect ratio.
        addView(image, new LayoutParams(-1, -2));
        likeTitle = text(13);
        likeLine = userLine();
        rewardTitle = text(13);
        rewardLine = userLine();
    }

    private TextView text(int size) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setPadding(0, ScreenUtils.dip2px(getContext(), 5), 0, ScreenUtils.dip2px(getContext(), 5));
        addView(tv, new LayoutParams(-1, -2));
        return tv;
    }

    private LinearLayout userLine() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout line = new LinearLayout(getContext());
        // The avatars go in an inner horizontal row wrapped in a scroll view. The row is returned,
        // and the scroll stays hidden until fill shows it.
        scroll.addView(line);
        scroll.setVisibility(GONE);
        addView(scroll, new LayoutParams(-1, -2));
        return line;
    }

    /** Round avatar that opens the user's home page. */
    static ImageView avatar(final Context context, final AVUser user, int dp) {
        CircleImageView iv = new CircleImageView(context);
        int size = ScreenUtils.dip2px(context, dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = ScreenUtils.dip2px(context, 8);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without an avatar file nothing is loaded and the view stays empty, but it still opens
        // the home page.
        if (user.getAVFile("avatar") != null) {
            ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), iv);
        }
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(homePage(context, user));
            }
        });
        return iv;
    }

    /** The user's home page; "flag" tells it whether that is the current user's own page. */
    static Intent homePage(Context context, AVUser user) {
        AVUser me = AVUser.getCurrentUser();
        // "back" carries the back label text, and "flag" is true only when the current user's id
        // equals this user's.
        return new Intent(context, MyHomePageActivity.class).putExtra("back", "返回").putExtra("user", user)
                .putExtra("flag", me != null && me.getObjectId().equals(user.getObjectId()));
    }

    public void initPostData(final LikePost post) {
        // The channel name is appended after " · " only when it is present.
        author.setText(post.getAuthorName() + (TextUtils.isEmpty(post.getChannelName()) ? "" : " · " + post.getChannelName()));
        title.setText(post.getTitle());
        title.setVisibility(TextUtils.isEmpty(post.getTitle()) ? GONE : VISIBLE);
        quote.setText(post.getQuote());
        String url = post.getImageUrl(1080);
        // The image is hidden and nothing is loaded when no URL is available.
        image.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url)) ImageUtils.loadImage(url, image);
        likeTitle.setText(post.getLikesCount() + " 人赞过");
        rewardTitle.setText(post.getRewardsCount() + " 人赞赏");
        // Type 0 lists likers and type 2 lists tippers.
        likeTitle.setOnClickListener(userList(post, 0));
        rewardTitle.setOnClickListener(userList(post, 2));
    }

    /** Opens the post's likers (type 0) or tippers (any other type) in LikeUserListActivity. */
    private OnClickListener userList(final LikePost post, final int type) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), LikeUserListActivity.class).putExtra("post", post).putExtra("type", type));
            }
        };
    }

    public void initLikeUserData(List<AVUser> users) {
        fill(likeLine, users);
    }

    public void initRewardUserData(List<AVUser> users) {
        fill(rewardLine, users);
    }

    private void fill(LinearLayout line, List<AVUser> users) {
        // Old avatars are removed first, so repeated calls replace the row rather than append to
        // it.
        line.removeAllViews();
        for (AVUser user : users) {
            line.addView(avatar(getContext(), user, 32));
        }
        ((View) line.getParent()).setVisibility(users.isEmpty() ? GONE : VISIBLE);
    }
}
