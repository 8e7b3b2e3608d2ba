/*
 * Lists topics of one kind, or quizzes when kind is 100, in pages of 15 fetched from cloud
 * functions. The title is chosen from the intent's kind, which defaults to 1. Pull-to-refresh
 * resets page to 1 and load-more increments it; both then call the fetch for the current kind.
 * Each fetch's callback uses page to decide whether to replace or append the shared list, and
 * which refresh indicator to finish. The shared list holds AVObject, so it can store either
 * TopicModel or Quiz results.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSubActivity extends MyBaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private int kind;
    private TextView title;
    private RecyclerView recyclerView;
    private List<AVObject> topicModels = new ArrayList<>();
    private TopicSubAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * One-based page index that is read by the fetch callbacks when results arrive, not captured
     * when the request is sent.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_sub);
        kind = getIntent().getIntExtra("kind", 1);
        title = findViewById(R.id.title_text);
        // Kinds without a case keep whatever title the layout provides.
        switch (kind) {
            case 1:
                title.setText(getResources().getString(R.string.f_huodong));
                break;
            case 2:
                title.setText(getResources().getString(R.string.f_shicijielong));
                break;
            case 3:
                title.setText(getResources().getString(R.string.f_feihualing));
                break;
            case 100:
                title.setText(getResources().getString(R.string.f_dati));
                break;

        }
        initView();
    }

    private void initView() {
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);

        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.topic_rec_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new TopicSubAdapter(this, topicModels);
        recyclerView.setAdapter(adapter);
        // Fires onRefresh, which performs the first page-1 load.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getQuizs() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 15);
        AVCloud.rpcFunctionInBackground("getQuizs", params, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> avObjects, AVException e) {
                // A non-empty result replaces the list on page 1 and is appended on later pages.
                // An error or empty result on page 1 only stops the spinner and keeps the old
                // items; on later pages it marks that there is no more data.
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    topicModels.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });

    }

    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 15);
        // Unlike getQuizs, the kind is sent so the server filters topics by it.
        params.put("kind", kind);
        AVCloud.rpcFunctionInBackground("getTopicsByKind", params, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> avObjects, AVException e) {
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    topicModels.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced before the request, so the callback sees the page that was requested.
        page++;
        if (kind == 100) {
            getQuizs();
        } else {
            getTopics();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        if (kind == 100) {
            getQuizs();
        } else {
            getTopics();
        }
    }
}
