/*
 * A FrameLayout holds the list with an empty-state label over it, and getView hands that frame to
 * the caller. The constructor requests page 1 at once, and the scroll listener asks for the next
 * page whenever the last row comes into view. The loading, noMore and user guards in loadData keep
 * at most one request in flight and stop requests after the end of the list or an error.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a user's follow lists: type 0 the users they follow, 1 their followers. Pages of
 * 20 come from the cloud (with the current user's follow state on each) as the list scrolls.
 */
public class MyAttentionListView {
    private static final int PER_PAGE = 20;
    private Context context;
    private int type;
    private AVUser user;
    private FrameLayout root;
    private TextView empty;
    private List<AVUser> users = new ArrayList<>();
    private MyAttentionAdapter adapter;
    /**
     * Next page to request, counting from 1; it only advances after a successful response.
     */
    private int page = 1;
    private boolean loading, noMore;

    public MyAttentionListView(Context context, int type, AVUser user) {
        this.context = context;
        this.type = type;
        this.user = user;
        root = new FrameLayout(context);
        ListView listView = new ListView(context);
        // The third argument tells the adapter whether anyone is logged in.
        adapter = new MyAttentionAdapter(context, users, AVUser.getCurrentUser() != null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAttentionListView.this.context.startActivity(CommListHeaderView.homePage(MyAttentionListView.this.context, users.get(position)));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // onScroll fires many times while the bottom is visible; the total > 0 check skips
                // the empty list before page 1 arrives, and the guards in loadData drop repeat
                // calls.
                if (total > 0 && first + visible >= total) loadData();
            }
        });
        root.addView(listView);
        empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText(type == 0 ? "还没有关注任何人" : "还没有粉丝");
        empty.setVisibility(View.GONE);
        root.addView(empty);
        loadData();
    }

    private void loadData() {
        if (loading || noMore || user == null) return;
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        params.put("page", page);
        params.put("perPage", PER_PAGE);
        AVCloud.rpcFunctionInBackground(type == 0 ? "getFollowees" : "getFollowers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                loading = false;
                if (e == null && list != null) {
                    users.addAll(list);
                    page++;
                    // A short page ends paging: with 45 users the pages hold 20, 20 and 5, and the
                    // 5 sets noMore; with exactly 40, one more request returns 0 rows before
                    // paging stops.
                    noMore = list.size() < PER_PAGE;
                    adapter.notifyDataSetChanged();
                } else {
                    // An error also sets noMore, so scrolling never retries a failed page.
                    noMore = true;
                }
                // The label only changes after a response, so it stays hidden while the first page
                // loads and when user is null.
                empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public View getView() {
        return root;
    }
}
