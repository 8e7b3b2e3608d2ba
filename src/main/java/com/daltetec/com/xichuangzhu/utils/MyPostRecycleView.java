/*
 * Wraps an inflated list layout that pages post results from a named cloud function into a
 * RecyclerView, shows an empty-state label when there are none, and opens a poem detail screen
 * when a post is clicked. initData stores the function name, its parameter map and a page number,
 * then either asks the refresh layout to auto-refresh or calls onRefresh directly. onRefresh and
 * onLoad set pageIndex and call getPosts, whose callback replaces the list for page 1 and appends
 * for later pages. initData must run before onRefresh or onLoad, because getPosts writes into the
 * stored map.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleItemView;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的主题recycview
 */

public class MyPostRecycleView implements PostRecycleItemView.OnPostClickListener {
    /**
     * One-based page number; a value of 1 makes the callback clear the list before adding, and any
     * higher value appends.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    private RecyclerView postListView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Handed to the adapter at construction and afterwards only cleared and added to, never
     * reassigned, so notifyDataSetChanged shows its current contents.
     */
    private List<Object> postList = new ArrayList<Object>();
    private Context context;
    private String cloudMth;
    /**
     * The caller's own map object; every request writes page, perPage and possibly tr into it, so
     * those keys stay in the caller's map.
     */
    private Map<String, Object> map;
    private TextView empty;
    private PostRecycleAdapter postAdapter;
    private View view;

    public MyPostRecycleView(Context ctx, boolean canLike, boolean canComment, boolean isEssay, SmartRefreshLayout rl) {
        super();
        this.context = ctx;
        view = LayoutInflater.from(ctx).inflate(R.layout.post_recycle_view, null);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty label asks the refresh layout to refresh again rather than
                // calling onRefresh directly.
                rl.autoRefresh();
            }
        });
        postListView = (RecyclerView) view.findViewById(R.id.post_recycle_view);
        smartRefreshLayout = rl;
        postAdapter = new PostRecycleAdapter(ctx, postList, true, canLike, canComment, isEssay);
        postListView.setLayoutManager(new LinearLayoutManager(ctx));
        postListView.setPreserveFocusAfterLayout(false);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }

    public View getView() {
        return view;
    }

    public RecyclerView getPostListView() {
        return postListView;
    }

    public void initData(int type, String cloudMth, Map<String, Object> map, boolean withSkeleton) {
        // The given type becomes the page number, but the direct path through onRefresh resets it
        // to 1 straight away.
        this.pageIndex = type;
        this.cloudMth = cloudMth;
        this.map = map;
        if (withSkeleton)
            smartRefreshLayout.autoRefresh();
        else
            onRefresh();
    }

    private void getPosts() {
        // Re-putting page and perPage overwrites the previous request's values, so repeated loads
        // can reuse one map.
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        // 判断繁简
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground(cloudMth, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                // The exception is not inspected; a failed call that yields a null or empty list
                // takes the same branch as an empty result.
                if (posts != null && !posts.isEmpty()) {
                    postListView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // pageIndex is read when the reply arrives, so a refresh means page 1, e.g.
                    // after onRefresh the old posts are cleared and replaced.
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        postList.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    postList.addAll(posts);
                    postAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page hides the list and shows the label; an empty later page
                    // only marks that there is no more data and leaves the existing items visible.
                    if (pageIndex == 1) {
                        postListView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });


    }

    @Override
    public void onClick(Works works) {
        // A click with no work attached does nothing.
        if (works == null) return;
        Intent it;
        // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value, including an
        // unset one, opens PoetryDetailAct, and both receive the local work id under "workId".
        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
            it = new Intent(context, PoetryDetSecActivity.class);
        } else {
            it = new Intent(context, PoetryDetailAct.class);
        }
        it.putExtra("workId", works.getLocalWorkId());
        context.startActivity(it);
    }


    /**
     * smartrefresh
     */

    public void onLoad() {
        // Advances before fetching, so the first load-more after a refresh requests page 2.
        pageIndex++;
        getPosts();
    }


    public void onRefresh() {
        pageIndex = 1;
        getPosts();
    }

}
