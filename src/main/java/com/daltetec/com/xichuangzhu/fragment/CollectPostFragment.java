/*
 * Shows the current user's collected posts through MyPostListView, loading page one of
 * "getUserCollectedPosts" with an empty parameter map. On each resume, a non-empty
 * Constant.followedUser is passed to the list's updataFollow so the rows can update their follow
 * state for that user.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.HashMap;
import java.util.Map;

public class CollectPostFragment extends PostBaseFragment {


    private View view;
    private MyPostListView myPostListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPostListView = new MyPostListView(getActivity(),true,true,true,"收藏");
        view = myPostListView.getView();
        myPostListView.initData(1,"getUserCollectedPosts", getMap());
        return view;
    }


    @Override
    public Map<String, Object> getMap() {
        Map<String,Object> map = new HashMap<>();
        return map;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myPostListView != null && !TextUtils.isEmpty(Constant.followedUser)){
            myPostListView.updataFollow(Constant.followedUser);
        }

    }
}
