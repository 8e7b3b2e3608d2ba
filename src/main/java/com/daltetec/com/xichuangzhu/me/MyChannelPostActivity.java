/*
 * Shows the posts of one channel in a MyPostListView added to the cv container. With a userId in
 * the intent, it lists that user's posts in the channel through getUserPosts2. Without one, it
 * lists the channel's selected posts through getSelectedPosts2 and titles the screen with the
 * channel name followed by "精选". getMap builds the parameters that match each case, and onResume
 * passes Constant.followedUser on to the list when it is set.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChannelPostActivity extends XCZBaseFragmentActivity {

    private MyPostListView postListView;
    private String userId;
    private String channelId;
    private String channelName;
    private LinearLayout cv;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel_post);
        userId = getIntent().getStringExtra("userId");
        channelId = getIntent().getStringExtra("channelId");
        channelName = getIntent().getStringExtra("channelName");
        title = (TextView) findViewById(R.id.title_text);
        cv = (LinearLayout) findViewById(R.id.cv);
        // A null or empty userId selects the channel-wide selected-posts mode.
        if (!TextUtils.isEmpty(userId)){
            title.setText(channelName);
            postListView = new MyPostListView(this,true,false,true,channelName);
            cv.addView(postListView.getView());
            // Loading starts at page 1, using the parameters built by getMap below.
            postListView.initData(1,"getUserPosts2",getMap());
        }else{
            title.setText(channelName + "精选");
            postListView = new MyPostListView(this,true,false,false,channelName);
            cv.addView(postListView.getView());
            postListView.initData(1,"getSelectedPosts2",getMap());
        }
    }

    /**
     * With userId "u1" and channelId "c1", the result is {userId: "u1", channelId: "c1"}. Without
     * a userId, it is {channelIds: ["c1"]}, where the channel id is wrapped in a one-item list.
     */
    public Map<String, Object> getMap() {
        Map<String, Object>  parms = new HashMap<>();
        if (!TextUtils.isEmpty(userId)){
            parms.put("userId",userId);
            parms.put("channelId",channelId);
        }else{
            List<String> channelIds = new ArrayList<>();
            channelIds.add(channelId);
            parms.put("channelIds",channelIds);
        }
        return parms;
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. It is skipped while
        // followedUser is null or empty.
        if (postListView!=null && !TextUtils.isEmpty(Constant.followedUser))
            postListView.updataFollow(Constant.followedUser);
    }
}
