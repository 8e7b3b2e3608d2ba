/*
 * Shows a topic reply followed by its paged comments from the getTopicReplyComments cloud
 * function, and lets the user add or answer comments. commentList is shared with TopicCommAdapter
 * and always holds the TopicReply itself at index 0, followed by TopicReplyComment items. The
 * refresh layout drives loading: onRefresh resets page to 1 and onLoadMore advances it, and both
 * call getComments. Returning from TopicCommentActivity with RESULT_OK starts a new refresh.
 * Writing, replying and copying need a logged-in AVUser; without one, LoginActivity is opened
 * instead.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TopicCommAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCommListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private TopicReply topicReply;
    private RecyclerView recyclerView;
    /**
     * Request code for TopicCommentActivity; a RESULT_OK under it reloads page one.
     */
    private final int REQUEST_COD = 33;
    private SmartRefreshLayout swipeRefreshLayout;
    private TopicCommAdapter adapter;
    /**
     * Mixed list: the TopicReply header at index 0, then TopicReplyComment items.
     */
    private List<Object> commentList = new ArrayList<>();
    /**
     * 1-based page sent as "page"; reset by onRefresh and incremented by onLoadMore.
     */
    private int page = 1;
    private RelativeLayout comm_wri_line, topicLine;
    private TextView topic_text;
    /**
     * Only the value "notify" makes the topic bar visible.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comm_list);
        topicReply = getIntent().getParcelableExtra("topicReply");
        from = getIntent().getStringExtra("from");
        // Without a topic reply, initView never runs, so the screen keeps its bare layout with no
        // listeners and no loading.
        if (topicReply == null) {
            return;
        }
        TextView back_text = (TextView) findViewById(R.id.back_text);
        back_text.setText("返回");
        initView();
    }

    private void initView() {
        topicLine = (RelativeLayout) findViewById(R.id.topic_layout);
        // Other values of from keep the layout's own visibility; the click handler is attached
        // either way.
        if ("notify".equals(from)) {
            topicLine.setVisibility(View.VISIBLE);
        }
        topicLine.setOnClickListener(this);
        topic_text = (TextView) findViewById(R.id.topic_text);
        topic_text.setText("活动：" + topicReply.getTopic().getTitle());
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.topic_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The 20dp divider spacing is converted to pixels for the current screen.
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 20.0F), 1).setFirstNot(true));
        // Added before the adapter is built, so row 0 is the reply itself from the first draw.
        commentList.add(topicReply);
        adapter = new TopicCommAdapter(this, commentList);
        recyclerView.setAdapter(adapter);
        adapter.setOnCommentEventListener(new TopicCommAdapter.DoTopicCommentListener() {
            @Override
            public void showMenu(final TopicReplyComment topicReplyComment) {
                List<String> items = new ArrayList<>();
                items.add("回复");
                items.add("复制");
                final MenuDialog.Builder builder = new MenuDialog.Builder(TopicCommListActivity.this);
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Both menu items need a user; without one LoginActivity opens and the
                        // return skips dismissing the dialog.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                            return;
                        }
                        // Item 0 answers the chosen comment by passing both the reply and that
                        // comment; item 1 copies the comment text.
                        if (i == 0) {
                            Intent intent = new Intent(TopicCommListActivity.this, TopicCommentActivity.class);
                            intent.putExtra("topicReply", topicReply);
                            intent.putExtra("topicReplyComment", topicReplyComment);
                            startActivityForResult(intent, REQUEST_COD);
                        } else if (i == 1) {
                            CommonUtils.copyToClipboard(TopicCommListActivity.this, topicReplyComment.getContent());
                            ToastUtils.shortShowToast("复制成功");
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        comm_wri_line = (RelativeLayout) findViewById(R.id.comm_write_line);
        comm_wri_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                    return;
                }
                // Passing only the reply, without a comment, writes a new top-level comment.
                startActivityForResult(new Intent(TopicCommListActivity.this, TopicCommentActivity.class)
                        .putExtra("topicReply", topicReply), REQUEST_COD);

            }
        });
        // autoRefresh calls onRefresh, which loads page one, so the first fetch happens here.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Fetches the current page. On success page one rebuilds the list behind the header and later
     * pages append. A failed or empty result on page one ends the refresh and leaves the rows as
     * they were, while on later pages it marks that no more data exists.
     */
    private void getComments() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("topicReplyId", topicReply.getObjectId());
        AVCloud.rpcFunctionInBackground("getTopicReplyComments", params, new FunctionCallback<List<TopicReplyComment>>() {
            @Override
            public void done(List<TopicReplyComment> topicReplyComments, AVException e) {
                // A null or empty list is handled the same way as an error.
                if (e == null && topicReplyComments != null && topicReplyComments.size() > 0) {
                    if (page == 1) {
                        commentList.clear();
                        // The header is re-added after clear so index 0 stays the topic reply.
                        commentList.add(topicReply);
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    commentList.addAll(topicReplyComments);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        // page keeps its advanced value here; the next refresh resets it to 1.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COD && resultCode == RESULT_OK) {
            // Reloads page one so a newly posted comment appears.
            swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topic_layout) {
            // The reply's topic object is passed on to the detail screen.
            startActivity(new Intent(this, TopicGameDetActivity.class).putExtra("topic", topicReply.getTopic()));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Example: after page 1, the next load-more requests page 2 and appends its comments.
        page += 1;
        getComments();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        page = 1;
        getComments();
    }
}
