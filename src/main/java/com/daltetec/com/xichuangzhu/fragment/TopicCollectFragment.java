/*
 * Loads topics from the cloud function getLikedTopics ten at a time and shows them in a
 * RecyclerView inside a SmartRefreshLayout. Pull-to-refresh resets the page to 1 and load-more
 * advances it, and both then call getTopics. Its callback replaces the list for page 1 and appends
 * to it for any later page. topicModels is the same list object handed to the adapter, so the
 * callback edits it in place and then calls notifyDataSetChanged. A failed or empty first page
 * swaps the list for the empty view, and a failed or empty later page ends paging with no more
 * data.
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
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCollectFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private TopicSubAdapter adapter;
    /**
     * Backing list shared with TopicSubAdapter. It is filled in place and never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<AVObject> topicModels = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1. The callback treats page 1 as a refresh and
     * any higher value as a load-more.
     */
    private int page = 1;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic_collect,container,false);
        initView();
        return view;
    }

    private void initView() {
        empty = (TextView) view.findViewById(R.id.empty);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        adapter = new TopicSubAdapter(getActivity(), topicModels);
        recyclerView.setAdapter(adapter);
        // The first request runs with page still 1, so its result fills the list the way a refresh
        // would.
        getTopics();
    }

    private void getTopics() {
        Map<String, Object> parm = new HashMap<>();
        parm.put("page", page);
        parm.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getLikedTopics", parm, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // Only a successful, non-empty reply counts as data. An exception, a null list or
                // an empty list all fall through to the else branch.
                if (avException == null && avObjects != null && avObjects.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (AVObject object : avObjects) {
                        // Each returned object holds its topic under the key topic, and the cast
                        // requires that value to be a TopicModel instance.
                        topicModels.add((TopicModel) object.getAVObject("topic"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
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
        // Advanced before the request, so the callback sees, for example, page 2 and appends
        // instead of clearing.
        page++;
        getTopics();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getTopics();
    }
}
