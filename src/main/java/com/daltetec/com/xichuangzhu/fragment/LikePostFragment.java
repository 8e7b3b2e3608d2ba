/*
 * Lists the posts liked by the user held in the hosting MyHomePageActivity, through a
 * MyPostRecycleView tied to that activity's smartRefreshLayout. onCreateView builds the list and
 * requests page 1 of "getUserLikedPosts" with the parameters from getMap. load and refresh pass
 * paging and reload requests on to the list once it exists.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment 喜欢的帖子
 */

public class LikePostFragment extends PostBaseFragment {
    private MyPostRecycleView postListView;
    private AVUser user;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = ((MyHomePageActivity) getActivity()).user;
        postListView=new MyPostRecycleView(getActivity(),true,true,true, ((MyHomePageActivity) getActivity()).smartRefreshLayout);
        view=postListView.getView();
        postListView.initData(1, "getUserLikedPosts", getMap(), false);
        return view;
    }



    public void load() {
        // Before onCreateView the list is null, so load and refresh do nothing instead of failing.
        if(postListView!=null && postListView.getPostListView() !=null) {
            postListView.onLoad();
        }
    }

    public void refresh() {
        if(postListView!=null && postListView.getPostListView() !=null) {
            postListView.onRefresh();
        }
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map=new HashMap<>();
        // user is read from the host in onCreateView, so getMap only works after that.
        map.put("userId",user.getObjectId());
        return map;
    }
}
