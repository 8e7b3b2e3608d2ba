/*
 * Shows a user's profile header from an AVUser: the avatar, a VIP badge, the name, the
 * description, gender and region, and four counts. setData stores the user and a flag, then
 * inflates the layout and binds its views before filling them, so every other method that touches
 * a view needs setData to have run first. The flag chooses where the count rows lead: when true,
 * taps open the current user's own activities; when false, they open activities that receive the
 * shown user as an extra. setAlphaStatus lets a host fade the name, the description and the info
 * row.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyAttentionActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.UserFollFansActivity;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.poetry.UserPListActivity;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 用户主页 - 头部信息
 */
public class UserHeaderView extends LinearLayout {

    private Context context;
    private LinearLayout root;
    private CircleImageView userAvatar;
    private ImageView uservip;
    private TextView userName;
    private TextView userRegion;
    private TextView userDesc;
    /**
     * These rows, apart from infoLine, are tap targets whose handlers are set in initView.
     */
    private LinearLayout infoLine, likeLine, attenLine, fansLine, plistLine;
    private TextView attentionCount, receivedLikesCount, followersCount, poetryCount;
    private AVUser user;   //传进的参数
    private boolean flag;  //true 是个人中心

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * initView must run before initUserData, because initUserData writes into the views that
     * initView finds.
     */
    public void setData(AVUser user, boolean flag) {
        this.user = user;
        this.flag = flag;
        initView();
        initUserData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below search that tree.
        inflate(context, R.layout.user_page_info, this);
        root = (LinearLayout) findViewById(R.id.root);
        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        uservip = (ImageView) findViewById(R.id.user_vip);
        userName = (TextView) findViewById(R.id.user_name);
        userRegion = (TextView) findViewById(R.id.user_region);
        userDesc = (TextView) findViewById(R.id.user_desc);
        infoLine = (LinearLayout) findViewById(R.id.info_line);
        likeLine = (LinearLayout) findViewById(R.id.like_line);
        attenLine = (LinearLayout) findViewById(R.id.attention_line);
        fansLine = (LinearLayout) findViewById(R.id.fans_line);
        plistLine = (LinearLayout) findViewById(R.id.plist_line);
        attentionCount = (TextView) findViewById(R.id.attention_num);
        receivedLikesCount = (TextView) findViewById(R.id.like_num);
        followersCount = (TextView) findViewById(R.id.fans_num);
        poetryCount = (TextView) findViewById(R.id.poetry_num);

        likeLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the held user at tap time. For receivedLikesCount 5, the
                // toast shows the username, then the first text, then 5, then the second text.
                ToastUtils.shortShowToast(user.getUsername() + "共获赞" + user.getInt("receivedLikesCount") + "次");
            }
        });

        attenLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attention row passes type 0 and the fans row passes type 1 to the same
                // own-profile activity.
                if (flag) {
                    //个人中心
                    context.startActivity(new Intent(context, MyAttentionActivity.class).putExtra("type", 0));
                } else {
                    // No type extra is put here, while the fans row adds type 1 to this same
                    // activity; that extra is the only difference between the two intents.
                    context.startActivity(new Intent(context, UserFollFansActivity.class).putExtra("user", user));
                }
            }
        });

        fansLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    //个人中心
                    context.startActivity(new Intent(context, MyAttentionActivity.class).putExtra("type", 1));
                } else {
                    context.startActivity(new Intent(context, UserFollFansActivity.class).putExtra("user", user).putExtra("type", 1));
                }
            }
        });

        plistLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return keeps the other-user intent below from also starting.
                if (flag) {
                    context.startActivity(new Intent(context, MyPoetryListActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, UserPListActivity.class)
                        .putExtra("user", user)
                );
            }
        });


        // The badge visibility is decided once per setData from Utils.isVip.
        if (Utils.isVip(user))
            uservip.setVisibility(View.VISIBLE);
        else
            uservip.setVisibility(View.GONE);
    }

    /**
     * 设置user相关数据
     */
    public void initUserData() {

        // An exception while reading the avatar URL or starting the load is caught here, which
        // skips only the avatar and its tap handler; the name, description, region and counts
        // below are still set.
        try {
            // All four listener callbacks are empty, so nothing here uses the load result.
            ImageUtils.loadImage(user.getAVFile("avatar").getUrl(), userAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              final Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            userAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The browser gets a one-item list with start index 0, the avatar view and the
                    // username.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(user.getAVFile("avatar").getUrl());
                    new BigImageBrowser(context).show(list, 0, userAvatar, user.getUsername());
                }
            });

        } catch (Exception e) {

        }
        userName.setText(user.getUsername());

        // A null or empty description hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(user.getString("desc"))) {
            userDesc.setText(user.getString("desc"));
        } else {
            userDesc.setVisibility(View.GONE);
        }

        setRegion();

        // Appending "" turns the int into a String; TextView.setText(int) would treat the number
        // as a string resource id.
        attentionCount.setText(user.getInt("followeesCount") + "");
        receivedLikesCount.setText(user.getInt("receivedLikesCount") + "");
        followersCount.setText(user.getInt("followersCount") + "");
        poetryCount.setText(user.getInt("publicListsCount") + "");
    }

    /**
     * 设置区域、性别
     */
    private void setRegion() {
        String gender = "";
        String area = "";

        // Only values 1 and 2 produce text; any other gender leaves it empty, which drops it from
        // the row.
        if (user.getInt("gender") == 1) {
            gender = "男";
        } else if (user.getInt("gender") == 2) {
            gender = "女";
        }

        // A null province or city becomes "", so the equals calls below never get a null.
        if (user.getString("province") == null) {
            area = "";
        } else {
            area = user.getString("province");
        }
        String city;
        if (user.getString("city") == null) {
            city = "";
        } else {
            city = user.getString("city");
        }

        // The city is dropped when it matches the province or is "其他". For province P and city C,
        // the result is "P C"; for province P and city P, the result is "P " with a trailing
        // space.
        String region = getRegionTxt(area, !area.equals(city) && !city.equals("其他") ? city : "");
        // If both parts are empty, the row is hidden; " · " joins them only when both are present.
        if (TextUtils.isEmpty(gender) && TextUtils.isEmpty(region)) {
            userRegion.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(gender)) {
            userRegion.setText(region);
        } else if (TextUtils.isEmpty(region)) {
            userRegion.setText(gender);
        } else {
            userRegion.setText(gender + " · " + region);
        }

    }

    /**
     * 更新背景
     */
    private void try2UpdateMusicPicBackground(final Bitmap bitmap) {

        // A null bitmap returns before any thread starts.
        if (bitmap == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The drawable is built off the UI thread, and setBackground is posted back
                // through runOnUiThread. The cast means this path requires the view's context to
                // be a MyHomePageActivity.
                final Drawable foregroundDrawable = Utils.getForegroundDrawableByHeight(context, bitmap);
                if (foregroundDrawable == null) return;
                ((MyHomePageActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        root.setBackground(foregroundDrawable);
                    }
                });
            }
        }).start();
    }

    /**
     * 设置渐变属性
     */
    public void setAlphaStatus(float param) {
        // The value goes straight to View.setAlpha, where 0 is transparent and 1 is opaque.
        infoLine.setAlpha(param);
        userDesc.setAlpha(param);
        userName.setAlpha(param);
    }

    /**
     * 省市中重复的信息处理
     */
    private String getRegionTxt(String province, String city) {
        // A province of "未知" yields an empty region whatever the city.
        if (province.equals("未知"))
            return "";
        // Any "未知" in the joined text is removed, so province P with city "未知" gives "P ".
        if (!province.equals(city))
            return (province + " " + city).replaceAll("未知", "");
        else
            return city.replaceAll("未知", "");
    }
}
