/*
 * Shows a paged, pull-to-refresh list of either hot study plans or hot works, rendered by
 * PlanSquareAdapter. The "type" extra decides which cloud function runs: 0 calls
 * getHotCollectionsForStudyPlan and 1 calls getHotWorks. The refresh and load-more listeners set
 * the shared page counter and then call the loader. The loader's callback reads page to decide
 * whether to replace the list or append to it. The adapter holds the same datas list, so the
 * callback only needs to notify it after changing the list.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareMoreActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private PlanSquareAdapter adapter;
    /**
     * The same instance is passed to the adapter, so entries added here appear once
     * notifyDataSetChanged is called.
     */
    private List<Object> datas = new ArrayList();
    private int type;
    /**
     * page starts at 1 and each request asks for perPage items, 20 here.
     */
    private int page = 1, perPage = 20;

    private TextView titleText, rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_more);
        // A missing extra defaults to 0, which selects the study-plan list.
        type = getIntent().getIntExtra("type", 0);
        String from = getIntent().getStringExtra("from");
        titleText = findViewById(R.id.title_text);
        rightText = findViewById(R.id.action_text);
        // The action text leading to MyPlanActivity is shown only when the caller passed "from"
        // equal to "topic".
        if ("topic".equals(from)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SquareMoreActivity.this, MyPlanActivity.class));
                }
            });
        }
        if (type == 0)
            titleText.setText(R.string.all_studying);
        else
            titleText.setText(R.string.hot_works);
        initRecycle();
    }

    private void initRecycle() {
        smartRefreshLayout = findViewById(R.id.planSwipe);
        recyclerView = findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.more_recycle);
        adapter = new PlanSquareAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // autoRefresh runs onRefresh, so the first page loads as soon as the screen is built, with
        // no pull gesture.
        smartRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the request is sent because the request body is built from the
        // field. For example, after the first 20 items a load-more asks for page 2, items 21 to
        // 40.
        page++;
        if (type == 0) getHotPlans();
        else getHotWorks();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        if (type == 0) getHotPlans();
        else getHotWorks();
    }


    private void getHotPlans() {
        Map map = new HashMap();
        map.put("page", page);
        map.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getHotCollectionsForStudyPlan", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects,AVException e) {
                // page is read when the reply arrives, not when the request was sent. A non-empty
                // reply for page 1 clears the old rows before appending, and later pages only
                // append.
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                    } else smartRefreshLayout.finishLoadMore();
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    // An error or an empty reply on page 1 only stops the refresh spinner and
                    // keeps the current rows. On a later page it marks the end so no more loads
                    // are offered.
                    if (page == 1) smartRefreshLayout.finishRefresh();
                    else smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void getHotWorks() {
        Map map = new HashMap();
        map.put("page", page);
        map.put("perPage", perPage);
        // Same paging flow as getHotPlans, but with Works elements, which the adapter draws as
        // poem rows.
        AVCloud.rpcFunctionInBackground("getHotWorks", map, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> works,AVException e) {
                if (e == null && works != null && works.size() > 0) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                    } else smartRefreshLayout.finishLoadMore();
                    datas.addAll(works);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) smartRefreshLayout.finishRefresh();
                    else smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
}
