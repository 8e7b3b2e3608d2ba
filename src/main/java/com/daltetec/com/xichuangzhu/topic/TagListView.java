/*
 * Self-contained tag list that stacks a RecyclerView above a centred "无结果" label and fills them
 * through AVCloud cloud functions. Types 0 and 1 load hot or latest tags page by page, starting on
 * construction and continuing when the list is scrolled to its end; type 2 stays empty until
 * doSearch is called. Both loaders share postTags, page and isLoading: a result for page 1
 * replaces the list, later pages append, and an empty or null first page swaps the list for the
 * label. After a search, checkExist tells the listener whether the key equals the first tag name
 * in the list.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagListView extends LinearLayout {
    private Context context;
    private int type; // 0 热门 1最新 2搜索结果
    private TextView empty;

    private RecyclerView recyclerView;
    private TagAdapter adapter;
    private List<PostTag> postTags = new ArrayList<>();
    /**
     * 1-based page number sent to the server; doSearch resets it to 1 and the scroll listener
     * advances it.
     */
    private int page = 1;
    /**
     * Page size sent with each request, and also the threshold for deciding whether another page
     * may exist.
     */
    private int perPage = 25;

    private LoadingDialog loadingDialog;
    /**
     * Set while a request is in flight so the scroll listener does not start another one.
     */
    private boolean isLoading = false;

    public TagListView(@NonNull Context context, int type, LoadingDialog dialog) {
        super(context);
        this.context = context;
        this.type = type;
        loadingDialog = dialog;
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(recyclerView, params);

        empty = new TextView(context);
        empty.setText("无结果");
        empty.setGravity(Gravity.CENTER);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.topMargin = ScreenUtils.dip2px(context, 100);
        // Both the label and the list start visible; the label is hidden only once a non-empty
        // result arrives.
        addView(empty, params1);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(context, ScreenUtils.dip2px(context, 15)
                , LinearLayout.VERTICAL));
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                L.i("scr--" + recyclerView.canScrollVertically(1));
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // its end is on screen.
                if (!isLoading && !recyclerView.canScrollVertically(1)) {
                    // Another page is requested only if every page so far was full: with perPage
                    // 25 and page 1, 25 loaded tags move on to page 2, while 20 tags, or 25 tags
                    // after page 2, stop paging. For type 2 only the counter advances and no
                    // request is made.
                    if (postTags.size() >= perPage * page) {
                        page++;
                        if (type == 0 || type == 1) {
                            getTags();
                        }
                    }
                }
            }
        });

        // Hot and latest lists load their first page immediately; search lists wait for doSearch.
        if (type == 0 || type == 1) {
            getTags();
        }
    }

    public void doSearch(String key) {
        // Searches are not paged: page is forced to 1, so any non-empty result replaces postTags
        // instead of appending.
        isLoading = true;
        page = 1;
        AVCloud.rpcFunctionInBackground("searchPostTagsByName", new HashMap<String, Object>(){{
            put("name", key);
        }}, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> list, AVException e) {
                isLoading = false;
                if (list != null) {
                    if (list.size() > 0) {
                        empty.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);
                        if (page == 1) {
                            postTags.clear();
                        }
                        postTags.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (page == 1) {
                            empty.setVisibility(VISIBLE);
                            recyclerView.setVisibility(GONE);
                        }
                    }
                } else {
                    if (page == 1) {
                        empty.setVisibility(VISIBLE);
                        recyclerView.setVisibility(GONE);
                    }
                }
                // Runs for every outcome, errors included, so the listener always learns that the
                // search finished.
                checkExist(key);
            }
        });
    }

    public void checkExist(String key) {
        boolean exist = false;
        // Only the first tag is compared, and the comparison is exact and case-sensitive against
        // the key as passed in.
        if (postTags.size() > 0) {
            exist = key.equals(postTags.get(0).getName());
        }
        if (listener != null) {
            listener.searchFinish(exist, key);
        }
    }

    private class TagHolder extends RecyclerView.ViewHolder {
        private TextView tagName;
        private TextView postCount;

        public TagHolder(View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name);
            postCount = itemView.findViewById(R.id.post_count);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks act only when hosted in TagSquareActivity: when its from is "create"
                    // the tapped tag is returned as the "postTag" result and the square closes;
                    // otherwise the tag's posts screen opens.
                    if (context instanceof TagSquareActivity) {
                        if ("create".equals(((TagSquareActivity) context).from)) {
                            Intent intent = new Intent();
                            intent.putExtra("postTag", postTags.get(getAdapterPosition()));
                            ((TagSquareActivity) context).setResult(Activity.RESULT_OK, intent);
                            ((TagSquareActivity) context).finish();
                        } else {
                            context.startActivity(new Intent(context, TagPostsActivity.class)
                                    .putExtra("postTag", postTags.get(getAdapterPosition())));
                        }
                    }
                }
            });
        }

        public void bindData(int position) {
            PostTag tag = postTags.get(position);
            // Shown as "# name" and "N 帖子", for example "# 春" and "12 帖子".
            tagName.setText("# " + tag.getName());
            postCount.setText(tag.getPostCount() + " 帖子");
        }
    }

    private class TagAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(context).inflate(R.layout.tag_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TagHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return postTags.size();
        }
    }

    public void setSearchListener(OnSearchChangeListener changeListener) {
        this.listener = changeListener;
    }

    private OnSearchChangeListener listener;
    public interface OnSearchChangeListener {
        void searchFinish(boolean exist, String key);
    }

    /**
     * Shows the shared dialog for the duration of the request; the callback dismisses it whether
     * or not the call succeeded.
     */
    private void getTags() {
        isLoading = true;
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("page", page);
            put("perPage", perPage);
        }};

        // Any type other than 0 maps to the latest-tags function; only types 0 and 1 reach this
        // point.
        AVCloud.rpcFunctionInBackground(type == 0 ? "getHotPostTags" : "getLatestPostTags", params
                , new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> list, AVException e) {
                isLoading = false;
                loadingDialog.dismiss();
                // A null list from an error, or an empty list, leaves existing items untouched on
                // later pages, so scrolling past the end keeps the tags already loaded.
                if (list != null) {
                    if (list.size() > 0) {
                        empty.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);
                        if (page == 1) {
                            postTags.clear();
                        }
                        postTags.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (page == 1) {
                            empty.setVisibility(VISIBLE);
                            recyclerView.setVisibility(GONE);
                        }
                    }
                } else {
                    if (page == 1) {
                        empty.setVisibility(VISIBLE);
                        recyclerView.setVisibility(GONE);
                    }
                }
            }
        });
    }
}
