/*
 * Lists a store header followed by pages of its products in a RecyclerView with pull-to-refresh
 * and load-more. onCreate hooks SmartRefreshLayout to this activity and calls autoRefresh, which
 * leads to onRefresh. onRefresh resets page to 1 and fetches the store, which then fetches the
 * first product page. onLoadMore increments page and appends the next product page to the same
 * list. datas holds the Store object first and Product objects after it, and MarketSubAdapter
 * renders all of them.
 */
package com.daltetec.com.xichuangzhu.market;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.MarketSubAdapter;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSubjectActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private MarketSubAdapter subAdapter;
    /**
     * Mixed list shared with MarketSubAdapter: after a successful refresh, index 0 is the Store
     * and the products follow in the order their pages arrived.
     */
    private List<Object> datas=new ArrayList<>();
    private TextView title;
    /**
     * Product page number sent to the cloud function; 1 marks a refresh and any larger value a
     * load-more.
     */
    private int page=1;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_subject);
        dialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title_text);
        swipeRefreshLayout = (SmartRefreshLayout)findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        subAdapter = new MarketSubAdapter(this,datas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(subAdapter);
        // The first load goes through onRefresh, so it uses the same path as a user pull.
        swipeRefreshLayout.autoRefresh();
    }


    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * A refresh first fetches the store, which clears the list and becomes its first item. Only
     * then are products loaded, so products always come after the store header. If the store call
     * fails, the refresh spinner is finished and nothing is loaded.
     */
    private void getStoreData(){
        AVCloud.rpcFunctionInBackground("getGugongStoreInfo", null, new FunctionCallback<Store>() {
            @Override
            public void done(Store object, AVException e) {
                if(e == null && object != null) {
                    title.setText(object.getName());
                    datas.clear();
                    datas.add(object);
                    subAdapter.notifyDataSetChanged();
                    getProductData();
                } else {
                    swipeRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void getProductData(){
        Map<String, String> params = new HashMap<String, String>();
        // Sent as a string, so the first load-more asks for "2".
        params.put("page", page+"");
        AVCloud.rpcFunctionInBackground("getGugongProducts", params, new FunctionCallback<List<Product>>() {
            @Override
            public void done(List<Product> object, AVException e) {
                // The dialog is dismissed on every response, whether it succeeds or fails.
                if(dialog!=null){
                    dialog.dismiss();
                }
                // A non-empty result is appended after the existing items, and only the spinner
                // that started this request is finished: refresh for page 1, load-more for later
                // pages.
                if(e == null && object != null && object.size()>0) {
                    if(page == 1){
                        swipeRefreshLayout.finishRefresh();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(object);
                    subAdapter.notifyDataSetChanged();
                } else {
                    // On an error or an empty page, page 1 just ends the refresh; a later page
                    // marks the layout as having no more data, which ends further load-more.
                    if(page == 1){
                        swipeRefreshLayout.finishRefresh();
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced before the fetch, so the first load-more after a refresh requests page
        // 2.
        page++;
        getProductData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes getProductData treat its response as a refresh. The new products
        // land after the Store that getStoreData puts back at index 0.
        page=1;
        getStoreData();
    }

}
