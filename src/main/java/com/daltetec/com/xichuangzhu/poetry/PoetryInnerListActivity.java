/*
 * Shows a paged list of reading lists for one work, whose id comes from the "workId" intent extra,
 * and falls back to the getSelectedLists cloud function when that work has none. Refresh and
 * load-more events from the SmartRefreshLayout advance the shared page counter, and the hasNoList
 * flag decides which cloud function each page comes from. Both fetch callbacks write into the one
 * collections list the adapter displays, replacing it for page 1 and appending for later pages.
 * Tapping rem_txt opens PostSubListActivity with type 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.PostSubAdapter;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品内嵌的书单，没有时用推荐书单替代
 */
public class PoetryInnerListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private PostSubAdapter adapter;
    /**
     * Backing list handed to the adapter; both fetch methods change it in place, so the adapter
     * sees new rows only after notifyDataSetChanged.
     */
    private List<AVObject> collections = new ArrayList<>();
    /**
     * 1-based page sent to the cloud functions; page 1 replaces the list, any higher page appends
     * to it.
     */
    private int page = 1;
    private TextView title;
    private String workId;
    /**
     * Set when the work's own lists come back empty on page 1, so that load-more pages are fetched
     * from getSelectedLists instead.
     */
    private boolean hasNoList=false;
    private TextView rem_txt;
    private LinearLayout empty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_inner_list);
        // A missing extra leaves workId null, and it is still sent as-is to getWorkLists.
        workId=getIntent().getStringExtra("workId");
        title=findViewById(R.id.title_text);
        initView();
    }

    private void initView() {
        empty=findViewById(R.id.recommend);
        rem_txt=findViewById(R.id.rem_txt);
        rem_txt.setOnClickListener(this);
        swipeRefreshLayout=findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView=findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter=new PostSubAdapter(this,collections);
        recyclerView.setAdapter(adapter);
        // Starting a refresh fires onRefresh, which loads page 1; nothing is fetched before this
        // call.
        swipeRefreshLayout.autoRefresh();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getPoetrys() {
        Map<String,Object> param=new HashMap<>();
        param.put("page",page);
        param.put("perPage",20);
        AVCloud.rpcFunctionInBackground("getSelectedLists", param, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> avObjects, AVException avException) {
                // An error, a null result and an empty result are all treated alike; on page 1 the
                // spinner stops but the old rows stay, since the list is cleared only on success.
                if(avException==null&&avObjects!=null&&avObjects.size()>0){
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    }
                    else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    collections.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }else {
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                    }
                    else {
                        // On later pages an empty answer is taken as the end of the data rather
                        // than as a failure.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();

                    }
                }
            }
        });
    }

    private void getPoetryLists() {
        Map<String,Object> param=new HashMap<>();
        param.put("workId",workId);
        param.put("page",page);
        param.put("perPage",20);
        AVCloud.rpcFunctionInBackground("getWorkLists", param, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> avObjects, AVException avException) {
                if(avException==null&&avObjects!=null&&avObjects.size()>0){
                    // A non-empty result shows the list again and hides the empty placeholder that
                    // an earlier fallback may have shown.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    rem_txt.setVisibility(View.VISIBLE);
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    }
                    else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    collections.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }else {
                    // Example: a work with no lists returns empty for page 1, so the placeholder
                    // is shown, hasNoList is set, and getPoetrys runs with page still 1. It clears
                    // the list and fills it with the selected lists, and the next load-more asks
                    // getSelectedLists for page 2.
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        hasNoList=true;
                        getPoetrys();
                    }
                    else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();

                    }
                }
            }
        });
    }



    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the request and is not lowered again when that page comes back
        // empty or fails.
        page++;
        if(hasNoList){
            getPoetrys();
        }else {
            getPoetryLists();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always starts again from the work's own lists. hasNoList is reset here, so
        // the fallback chosen earlier lasts only until this refresh.
        page=1;
        hasNoList=false;
        getPoetryLists();
    }

    @Override
    public void onClick(View v) {
        // rem_txt is the only view given this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.rem_txt:
                startActivity(new Intent(this,PostSubListActivity.class).putExtra("type",1));
                break;
        }
    }
}
