/*
 * Shows a paged list of one kind of money record, chosen by the type extra: 0 income, 1 expense, 2
 * withdrawal, and anything else recharge. Pull-to-refresh resets page to 1 and load-more
 * increments it, then both call the cloud function for that type. Each callback handles its result
 * the same way. An empty first page swaps the list for the empty view, an empty later page ends
 * paging, and otherwise rows replace or extend records, the list handed to the adapter.
 */
package com.daltetec.com.xichuangzhu.vip;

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
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyRecordActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,OnRefreshListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView title;
    private MoneyRecordAdapter adapter;
    private TextView empty;
    /**
     * Record kind from the intent, defaulting to 0. It picks both the title and which fetch method
     * runs.
     */
    private int type;
    private List<AVObject> records = new ArrayList<>();
    /**
     * One-based page number sent to the cloud function as a string. Every callback reads it to
     * tell a refresh from a load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);
        type = getIntent().getIntExtra("type",0);
        title = (TextView) findViewById(R.id.title_text);
        // Types outside 0 to 3 get no title from this switch, yet still load recharge records
        // through the else branches below.
        switch (type){
            case 0:
                title.setText("收入记录");
                break;
            case 1:
                title.setText("支出记录");
                break;
            case 2:
                title.setText("提现记录");
                break;
            case 3:
                title.setText("充值记录");
                break;
        }
        empty = (TextView) findViewById(R.id.empty);
        // Tapping the empty view brings the list back and starts a refresh, which resets page to 1
        // through onRefresh.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.autoRefresh();
            }
        });
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.m_mswip);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.m_mrecyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this
        ));
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this,15), 1));
        adapter = new MoneyRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        // The first load starts here, after the adapter is attached, by way of onRefresh.
        swipeRefreshLayout.autoRefresh();
    }

    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void onComeBackForFinish(View view){
        finish();
    }

    /**
     * All four fetchers have this shape and differ only in the cloud function name and the record
     * type. The exception argument is not read, so only the returned list decides the outcome.
     */
    private void getIncomeRes() {

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getIncomeRecords", params, new FunctionCallback<List<IncomeRecord>>() {
            @Override
            public void done(List<IncomeRecord> incomeRecords, AVException avException) {

                // With no rows on page 1, the list is hidden behind the empty view. With no rows
                // on a later page, paging is marked finished: page 3 coming back empty after two
                // pages of rows keeps those rows and stops further load-more.
                if (incomeRecords == null || incomeRecords.size() == 0){
                    if (page == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                // A first page replaces earlier rows, so a refresh never stacks duplicates; later
                // pages append.
                if (page == 1){
                    records.clear();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                // records is the list given to the adapter. It is changed in place before the
                // change notice.
                records.addAll(incomeRecords);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Expense records, type 1, handled the same way as income.
     */
    private void getConsumeRes() {

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getExpenseRecords", params, new FunctionCallback<List<ExpenseRecord>>() {
            @Override
            public void done(List<ExpenseRecord> incomeRecords, AVException avException) {
                if (incomeRecords == null || incomeRecords.size() == 0){
                    if (page == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (page == 1){
                    records.clear();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                records.addAll(incomeRecords);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Withdrawal records, type 2, received as plain AVObject rows.
     */
    private void getTakeRes() {

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getWithdrawRecords", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> commonMessageInfos, AVException avException) {
                if (commonMessageInfos == null || commonMessageInfos.size() == 0){
                    if (page == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (page == 1){
                    records.clear();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }

                records.addAll(commonMessageInfos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Recharge records, used for type 3 and for any other type value.
     */
    private void getRechargeRes() {

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getRechargeRecords", params, new FunctionCallback<List<RechargeRecord>>() {
            @Override
            public void done(List<RechargeRecord> incomeRecords, AVException avException) {
                if (incomeRecords == null || incomeRecords.size() == 0){
                    if (page == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (page == 1){
                    records.clear();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                records.addAll(incomeRecords);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Incremented before the fetch, so the callback sees the page it asked for; an empty
        // answer leaves page advanced.
        page ++;
        if (type == 0){
            getIncomeRes();
        } else if (type == 1){
            getConsumeRes();
        } else if (type == 2){
            getTakeRes();
        } else {
            getRechargeRes();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Resetting to 1 makes the callback clear records and show only the first page, whatever
        // was loaded before.
        page = 1;
        if (type == 0){
            getIncomeRes();
        } else if (type == 1){
            getConsumeRes();
        } else if (type == 2){
            getTakeRes();
        } else {
            getRechargeRes();
        }
    }
}
