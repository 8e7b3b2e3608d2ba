/*
 * Lists the posts of the user held in the hosting MyHomePageActivity through a MyPostRecycleView,
 * fetching page 1 of "getUserPosts2" with parameters from getMap. clickChannelRefresh stores a
 * channel filter and reloads from page 1. If it is called before the view exists, only the field
 * is set, and the first initData in onCreateView picks it up through getMap.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment 我的帖子
 */

public class MyPostFragment extends PostBaseFragment {

    private MyPostRecycleView postListView;
    private AVUser user;
    private View view;
    private String channelId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        user = ((MyHomePageActivity) getActivity()).user;
        postListView=new MyPostRecycleView(getActivity(),true,true,true, ((MyHomePageActivity) getActivity()).smartRefreshLayout);
        view=postListView.getView();
        postListView.initData(1, "getUserPosts2", getMap(), true);
        return view;
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String,Object> map=new HashMap<>();
        map.put("userId",user.getObjectId());
        // A null or empty channelId adds no key, so the request covers all of the user's posts.
        if(!TextUtils.isEmpty(channelId)){
            map.put("channelId",channelId);
        }
        return map;
    }

    public void load() {
        if(postListView!=null && postListView.getPostListView() !=null) {
            postListView.onLoad();
        }
    }

    public void refresh() {
        if(postListView!=null && postListView.getPostListView() !=null) {
            postListView.onRefresh();
        }
    }

    /**
     * Replaces any earlier channel; the list restarts at page 1 instead of appending.
     */
    public void clickChannelRefresh(String channelId) {
        this.channelId=channelId;
        if(postListView!=null && postListView.getPostListView() !=null) {
            postListView.initData(1, "getUserPosts2", getMap(), true);
        }
    }

}
