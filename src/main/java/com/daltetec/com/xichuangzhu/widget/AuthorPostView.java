/*
 * Lists an author's posts from a cloud function, 15 per page, and opens a work's detail page when
 * a post's work is tapped. getPostsByType picks the query and restarts at page 1. After that, a
 * scroll state change with the last item visible requests the next page. The scroll listener and
 * the asynchronous callback share isLoading, pageIndex and postList; the callback clears the list
 * for page 1 and appends for later pages.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleItemView;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诗人动态view
 */

public class AuthorPostView extends RecyclerView implements PostRecycleItemView.OnPostClickListener {


    private PostRecycleAdapter postAdapter;
    private List<Object> postList = new ArrayList<>();
    private Context context;
    private String authorId;

    /**
     * 1-based page number sent as "page"; it is raised before a scroll fetch and lowered again if
     * that fetch fails.
     */
    private int pageIndex = 1;
    private int type;
    private final int pageCount = 15;
    /**
     * True while a request is out; the scroll listener skips fetching while it is set.
     */
    private boolean isLoading = false;

    public AuthorPostView(@NonNull Context context, String authorId) {
        super(context);
        postAdapter = new PostRecycleAdapter(context, postList, true, true, true, true);
        this.context = context;
        this.authorId = authorId;

        setLayoutManager(new LinearLayoutManager(context));
        // Tells RecyclerView not to try to keep a focused child across layouts.
        setPreserveFocusAfterLayout(false);
        setAdapter(postAdapter);

        postAdapter.setOnPostClickListener(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                // Fires only when the last visible position equals the last adapter index, that
                // is, when the end of the list is on screen; with 15 items that is position 14.
                if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    if (!isLoading) {
                        pageIndex++;
                        getPosts();
                    }
                }
            }
        });
    }

    /**
     * 根据类型查询
     * 0: 精选
     * 1: 新的
     */
    public void getPostsByType(int t) {
        type = t;
        // Back to the first page, so the callback replaces the list instead of appending;
        // isLoading is not checked here.
        pageIndex = 1;
        getPosts();
    }

    private void getPosts() {
        isLoading = true;
        // Type 0 calls getSelectedPostsByAuthor and any other value calls getPostsByAuthor, both
        // with the same three parameters.
        String funStr = type == 0 ? "getSelectedPostsByAuthor" : "getPostsByAuthor";
        Map map = new HashMap();
        map.put("authorId", authorId);
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        AVCloud.rpcFunctionInBackground(funStr, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> object, AVException e) {
                // A null or empty result, including on error, leaves the list untouched. An error
                // undoes the pageIndex increment so the same page is requested again.
                if (e != null && pageIndex > 1) {
                    pageIndex--;
                }
                if (object != null && !object.isEmpty()) {
                    // Page 1 replaces what was shown, for example after a type switch; later pages
                    // are appended below.
                    if (pageIndex == 1) {
                        postList.clear();
                    }
                    postList.addAll(object);
                    postAdapter.notifyDataSetChanged();
                }
                // Cleared in every case, errors included, so a later scroll can fetch again.
                isLoading = false;
            }
        });
    }

    @Override
    public void onClick(Works works) {
        if (works == null) {
            return;
        }
        Intent intent;
        // A TRANS_LAYOUT value of 2 picks PoetryDetSecActivity and any other value picks
        // PoetryDetailAct; the work is passed under the key "Works".
        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2){
            intent = new Intent(context, PoetryDetSecActivity.class);
        }else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra(Works.class.getSimpleName(), works);
        context.startActivity(intent);
    }
}
