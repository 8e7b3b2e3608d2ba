/*
 * Shows a post feed through MyPostListView and caches the loaded posts when the fragment is
 * destroyed. onCreateView builds the list view and loads its first page from the "getUserFeeds2"
 * source with the empty parameter map from getMap. updata repeats that first-page load, and
 * refreshData and scrollToTop forward to the list. onDestroy writes the loaded LikePost entries to
 * shared preferences under "attention".
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionPostFragment extends PostBaseFragment {

    private MyPostListView postListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built against the parent fragment's activity, so this fragment must sit
        // inside another fragment when its view is created.
        postListView = new MyPostListView(getParentFragment().getActivity(), true, true, true, "", null, true, "", true);
        View view = postListView.getView();
        postListView.initData(1, "getUserFeeds2", getMap());
        return view;
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        return map;
    }

    public void updata() {
        if (postListView != null) {
            postListView.initData(1, "getUserFeeds2", getMap());
        }
    }

    public void refreshData() {
        postListView.refreshData();
    }

    public void scrollToTop() {
        if (postListView != null) {
            postListView.scrollToTop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (postListView != null) {
                // Only LikePost items are kept, each stored as its toString. A null or empty list
                // leaves any earlier saved entry untouched, and any exception is swallowed so
                // teardown goes on.
                List<Object> list = postListView.getData();
                if (list != null && list.size() > 0) {
                    List<String> saveList = new ArrayList<>();
                    for (Object o : list) {
                        if (o instanceof LikePost) {
                            saveList.add(((LikePost) o).toString());
                        }
                    }
                    SharedPreferenceUtils.save(getActivity(), saveList, "attention");
                }
            }
        }catch (Exception e){}

    }
}
