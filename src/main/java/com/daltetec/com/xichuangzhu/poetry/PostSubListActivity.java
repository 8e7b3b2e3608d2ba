/*
 * Shows one of three paged lists in a single RecyclerView, chosen by the int "type" extra: post
 * collections for 0, selected poetry lists for 1, and for any other value the lists of the work
 * named by the "workId" extra. The refresh layout's refresh and load-more callbacks set the shared
 * page counter and call the matching AVCloud function. That function's callback either replaces or
 * extends the shared collections list, which the adapter reads. Only type 0 shows the sort toggle;
 * its order is sent with the collection request, and toggling it reloads from page 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.daltetec.com.xichuangzhu.model.PostCollection;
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
 * 帖子专辑
 */
public class PostSubListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener,View.OnClickListener{

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter once and changed in place by every callback before notifying, so it
     * must not be reassigned. PostCollection and PoetryList results are both added here, so both
     * are AVObject types.
     */
    private List<AVObject> collections = new ArrayList<>();
    private PostSubAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty,title,orderTxt;
    private ImageView orderIv;
    private LinearLayout orderLine;
    /**
     * 1-based page sent to the server. onRefresh resets it and onLoadMore raises it before
     * fetching. Each callback reads it when it completes, to decide between clearing (page 1) and
     * appending.
     */
    private int page = 1;
    /**
     * Selects the cloud function: 0 uses getTopics, 1 uses getPoetrys, and any other value uses
     * getPoetryLists.
     */
    private int type=0;
    /**
     * Only getPoetryLists sends workId. showOrder switches between "asc" and "desc" and is sent
     * only by getTopics.
     */
    private String workId,showOrder="asc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_sub_list);
        // A missing extra gives 0, so the collection list is shown.
        type = getIntent().getIntExtra("type", 0);
        workId=getIntent().getStringExtra("workId");
        title=findViewById(R.id.title_text);
        title.setText(type==0?getResources().getString(R.string.f_zhuanji):getResources().getString(R.string.poetrylist));
        initView();
    }

    private void initView(){
        empty=(TextView)findViewById(R.id.empty);
        orderLine=(LinearLayout)findViewById(R.id.pc_orderLine);
        orderLine.setOnClickListener(this);
        orderTxt=findViewById(R.id.pc_ordertxt);
        orderIv=findViewById(R.id.pc_order);
        if(type==0){
            empty.setText("暂无专辑");
            // The sort toggle is made visible only for collections, because only their request
            // sends an order.
            orderLine.setVisibility(View.VISIBLE);
        }else{
            empty.setText("暂无诗单");
        }
        swipeRefreshLayout=findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // The adapter is attached before autoRefresh because the first load's callback calls
        // notifyDataSetChanged on it.
        adapter = new PostSubAdapter(this, collections);
        recyclerView.setAdapter(adapter);
        // Fires onRefresh through the refresh layout, and that performs the first page-1 load.
        swipeRefreshLayout.autoRefresh();

    }


    public void onComeBackForFinish(View v) {
        finish();
    }


    /**
     * Loads one page of 20 post collections in the current showOrder. A non-empty result shows the
     * list and ends the refresh or load-more animation. It clears the old items first when page is
     * 1, then appends. An error, or a null or empty result, on page 1 hides the list and shows the
     * empty text. On a later page it only marks that there is no more data; for example, page 3
     * returning 0 items stops further load-more.
     */
    private void getTopics(){
        Map<String,Object> map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",20);
        map.put("showOrder",showOrder);
        AVCloud.rpcFunctionInBackground("getSelectedPostCollections", map, new FunctionCallback<List< PostCollection >>() {
            @Override
            public void done(List<PostCollection> list, AVException e) {
                if (e == null&&list!=null&&list.size()>0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    collections.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }


    /**
     * Same flow as getTopics, for selected poetry lists and without an order parameter.
     */
    private void getPoetrys(){
        Map<String,Object> map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",20);
        AVCloud.rpcFunctionInBackground("getSelectedLists", map, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                if (e == null&&list!=null&&list.size()>0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    collections.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Same flow as getTopics, for the lists of workId and without an order parameter.
     */
    private void getPoetryLists(){
        Map<String,Object> map=new HashMap<>();
        map.put("workId",workId);
        map.put("page",page);
        map.put("perPage",20);
        AVCloud.rpcFunctionInBackground("getWorkLists", map, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                if (e == null&&list!=null&&list.size()>0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    collections.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        swipeRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request, so with page 1 loaded the next call asks for page 2.
        page++;
        if(type==0){
            getTopics();
        }else if(type==1){
            getPoetrys();
        }else{
            getPoetryLists();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Back to 1, so the callback clears the old items before adding the new ones.
        page = 1;
        if(type==0){
            getTopics();
        }else if(type==1){
            getPoetrys();
        }else{
            getPoetryLists();
        }

    }

    @Override
    public void onClick(View v) {
        // Flips the order and its label and rotates the arrow (0 for desc, 180 for asc).
        // autoRefresh then reloads from page 1, so items of the two orders are never mixed.
        if(v.getId()==R.id.pc_orderLine){
            if(showOrder.equals("asc")){
                showOrder="desc";
                orderTxt.setText(R.string.xmdesc);
                orderIv.setRotation(0);
            }else{
                showOrder="asc";
                orderTxt.setText(R.string.xmasc);
                orderIv.setRotation(180);
            }
            swipeRefreshLayout.autoRefresh();
        }
    }
}
