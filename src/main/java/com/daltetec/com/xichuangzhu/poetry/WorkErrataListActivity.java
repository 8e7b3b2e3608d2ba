/*
 * Shows the errata records stored in the "WorkErrata" cloud class for the work whose id arrives in
 * the "workId" intent extra, 30 per page. Records still being processed come first, then the
 * newest. onCreate builds the views and calls autoRefresh, whose refresh callback resets pageIndex
 * to 1 and runs loadData; each load-more increments pageIndex first. loadData's callback replaces
 * the shared recmds list on page 1 and appends to it otherwise, and ErrataAdapter renders that
 * same list. The "添加" action sends a signed-in user to AddWorkErrataActivity and refreshes when it
 * returns OK; without a user it opens login instead.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WorkErrataListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private ListView recmdsListView;
    private ErrataAdapter recommandAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty;
    /**
     * Shared by reference with ErrataAdapter, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private List<AVObject> recmds = new ArrayList<>();
    /**
     * 1-based page number, read both when building the query and inside the query callback to
     * choose between replacing and appending.
     */
    private int pageIndex = 1;
    private int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        findViewById(R.id.create_line).setVisibility(View.GONE);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.title_text)).setText("勘误记录");
        TextView actionTxt = (TextView) findViewById(R.id.action_text);
        actionTxt.setVisibility(View.VISIBLE);
        actionTxt.setText("添加");
        actionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an erratum needs a signed-in user, so anonymous users are sent to login
                // and the add screen is not opened.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(WorkErrataListActivity.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(WorkErrataListActivity.this, AddWorkErrataActivity.class);
                // Forwards the same work id this screen filters by, or -1 when the extra is
                // absent.
                intent.putExtra("workId", getIntent().getIntExtra("workId", -1));
                // REQ_CODE_ADD_ERRATA must match the check in onActivityResult so a successful add
                // triggers a reload.
                startActivityForResult(intent, Constant.REQ_CODE_ADD_ERRATA);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQ_CODE_ADD_ERRATA && resultCode == Activity.RESULT_OK) {
            // autoRefresh animates the header and invokes onRefresh, so the list is reloaded from
            // page 1 and shows the new record.
            swipeRefreshLayout.autoRefresh();
        }
    }

    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        recommandAdapter = new ErrataAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);
        empty  = (TextView) findViewById(R.id.empty);
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load happens through this call rather than a direct loadData, so the refresh
        // header state and pageIndex reset stay consistent.
        swipeRefreshLayout.autoRefresh();
    }

    private void loadData(final int page, int pageSize) {
        final AVQuery<AVObject> query = AVQuery.getQuery("WorkErrata");
        // NETWORK_ELSE_CACHE tries the server first and falls back to the locally cached result if
        // the network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Converts the 1-based page into an offset: page 3 with size 30 skips 60 rows and returns
        // rows 61 to 90.
        query.skip((page - 1) * pageSize);
        query.whereEqualTo("workId", getIntent().getIntExtra("workId", -1));
        // Descending on the boolean puts processing records first; createdAt then orders each
        // group newest first.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query (null list) is handled the same as an empty page. On page 1 the
                // empty view replaces the list; on later pages the footer is told no more data
                // exists, so load-more stops.
                if (list == null || list.isEmpty()) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 clears the old rows before adding, so a refresh never duplicates
                    // records; later pages only append.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        recmds.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    recmds.addAll(list);
                    recommandAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageIndex ++;
        loadData(pageIndex, pageSize);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadData(pageIndex, pageSize);
    }

    /**
     * Reads the list it was given on every call, so changes to recmds appear after
     * notifyDataSetChanged without building a new adapter.
     */
    class ErrataAdapter extends BaseAdapter {

        private List data;

        public ErrataAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the rows have no stable numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrataViewHolder holder1;
            // Inflates only when no recycled row is offered and caches the looked-up TextViews in
            // the tag, so scrolling reuses views instead of repeating findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_work_errata_item, parent, false);
                holder1 = new ErrataViewHolder(convertView);
                convertView.setTag(holder1);
            } else {
                holder1 = (ErrataViewHolder) convertView.getTag();
            }

            AVObject object = (AVObject) data.get(position);

            holder1.errataName.setText(object.getString("content"));
            // processing takes precedence over passed: a record that is still processing shows
            // "待处理" even if passed is true. Otherwise passed picks "已收录" in green, and anything
            // else gets the not-collected string in light grey.
            if (object.getBoolean("processing")) {
                holder1.errtaHint.setText("待处理");
                holder1.errtaHint.setTextColor(Color.parseColor("#808080"));
                holder1.errtaHint.setBackgroundResource(R.drawable.recmd_todo_style);
            } else {
                if (object.getBoolean("passed")) {
                    holder1.errtaHint.setText("已收录");
                    holder1.errtaHint.setTextColor(Color.parseColor("#4cae4c"));
                    holder1.errtaHint.setBackgroundResource(R.drawable.recmd_done_style);
                } else {
                    holder1.errtaHint.setText(getString(R.string.recomment_collenction_not));
                    holder1.errtaHint.setTextColor(Color.parseColor("#BBBBBB"));
                    holder1.errtaHint.setBackgroundResource(R.drawable.recmd_undo_style);
                }
            }

            return convertView;
        }

        class ErrataViewHolder {
            TextView errataName;
            TextView errtaHint;

            public ErrataViewHolder(View convertView) {
                errataName = (TextView) convertView.findViewById(R.id.tv_name);
                errtaHint = (TextView) convertView.findViewById(R.id.tv_hint);
            }
        }
    }
}
