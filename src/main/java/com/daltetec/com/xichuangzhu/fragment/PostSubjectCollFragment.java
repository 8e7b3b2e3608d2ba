/*
 * Shows the post collections the current user has liked, ten per page, inside a
 * SmartRefreshLayout. Pull-to-refresh resets page to 1 and load-more increments it, and both then
 * call getPostColls for that page. Page 1 results replace collections, while later pages append.
 * Each record's "postCollection" object is what the adapter displays. autoRefresh in initView
 * triggers the first load through onRefresh.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostSubAdapter;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSubjectCollFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private TextView empty;
    private SmartRefreshLayout swipeRefreshLayout;
    private PostSubAdapter adapter;

    private List<AVObject> collections = new ArrayList<>();
    private View view;
    /**
     * The 1-based page for the next request. It is set by onRefresh or onLoadMore right before
     * each fetch.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_subject, container, false);
        initView();
        return view;
    }

    private void initView() {
        empty = view.findViewById(R.id.empty);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        adapter = new PostSubAdapter(getActivity(), collections);
        recyclerView.setAdapter(adapter);
        // Starting with autoRefresh sends the first load through onRefresh, so page is 1 and the
        // refresh indicator is closed when data arrives.
        swipeRefreshLayout.autoRefresh();
    }

    private void getPostColls() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getLikedPostCollections", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null && avObjects != null && avObjects.size() > 0){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 clears old rows so a refresh replaces them. Later pages append to
                    // what is shown.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (AVObject avObject:avObjects) {
                        collections.add(avObject.getAVObject("postCollection"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page hides the list and shows the empty view. An empty later
                    // page closes load-more. With 23 liked items, pages 1 to 3 fill 10, 10 and 3
                    // rows, and page 4 returns nothing.
                    if (page ==1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the fetch and is not lowered when that fetch returns nothing.
        ++page;
        getPostColls();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getPostColls();
    }
}
