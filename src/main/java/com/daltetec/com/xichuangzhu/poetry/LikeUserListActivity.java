/*
 * Lists the users who liked a post, liked a topic reply, or tipped a post, fetching them page by
 * page from one of three cloud functions into a ListView. onCreate reads the post, topic reply and
 * mode from the intent, sets the title with the count and maps the mode to an internal type.
 * initView then wires the refresh layout and list and triggers an automatic refresh. onRefresh and
 * onLoadMore set pageIndex and dispatch by type to the matching loader, and each loader fills the
 * shared list and notifies the adapter.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeUserListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {


    private LikePost post;
    private TopicReply topicReply;
    private TextView title;
    private SmartRefreshLayout smartRefreshLayout;

    private ListView lv;
    private MyAttentionAdapter adapter;
    /**
     * Shared with the adapter; loaders change it in place so the adapter sees each new page after
     * a notify.
     */
    private List<AVUser> list = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * Used only as perPage by the post-likers query; the other two queries send just the page.
     */
    private int pageCount = 15;
    /**
     * On entry holds the raw intent value, where 0 means likes and any other value means tips;
     * after onCreate it is 0 for post likers, 1 for topic reply likers or 2 for post tippers.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_user_list);
        post = getIntent().getParcelableExtra("post");
        type = getIntent().getIntExtra("type", 0);//0:点赞 其他:打赏
        topicReply = getIntent().getParcelableExtra("topicReply");
        // With neither a post nor a topic reply the activity stops before initView, so no list or
        // refresh listener is set up.
        if (post == null && topicReply == null) {
            return;
        }
        title = (TextView) findViewById(R.id.title_text);
        if (type == 0) {
            // A likes request prefers the post when both are given, e.g. a post with 8 likes shows
            // "8人赞过" and keeps type 0.
            if (post != null) {
                title.setText(post.getLikesCount() + "人赞过");
                type = 0;
            } else if (topicReply != null) {
                title.setText(topicReply.getLikeCount() + "人赞过");
                type = 1;
            }
        } else {
            // Any nonzero incoming type is treated as tips and reads the post's reward count, so
            // this mode needs a post.
            title.setText(post.getRewardsCount() + "人赏过");
            type = 2;
        }
        initView();
    }

    private void initView() {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        lv = (ListView) findViewById(R.id.user_list_view);
        adapter = new MyAttentionAdapter(this, list, false);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores taps while the list is empty.
                if (list == null || list.size() <= 0) {
                    return;
                }
                AVUser user = AVUser.getCurrentUser();
                String myId = "";
                if (user != null) {
                    myId = user.getObjectId();
                }
                String userId = list.get(i).getObjectId();
                Intent intent = new Intent(LikeUserListActivity.this, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                // The AVUser is cast to Parcelable to travel as the user extra, and flag tells the
                // profile screen whether that user's id equals the logged-in user's id.
                intent.putExtra("user", (Parcelable) list.get(i));
                intent.putExtra("flag", myId.equals(userId));
                startActivity(intent);
            }
        });
        smartRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void loadPostData() {
        Map<String, Object> params = new HashMap<>();
        // Page and page size are sent as strings, e.g. "2" and "15" for the second page.
        params.put("page", "" + pageIndex);
        params.put("perPage", "" + pageCount);
        params.put("postId", post.getObjectId());

        AVCloud.rpcFunctionInBackground("getPostLikers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> objects, AVException e) {

                // The exception is not checked, so a failure is handled like an empty page: page 1
                // just finishes the refresh and later pages mark no more data.
                if (objects == null || objects.size() == 0) { //获取点赞数据问题
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // A non-empty first page replaces the list and later pages append, so two
                    // pages of 15 leave 30 users.
                    if (pageIndex == 1) {
                        list.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    list.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Same flow as loadPostData against the tipping query, sending only the page number.
     */
    private void loadRewardData() {
        Map<String,Object> params = new HashMap<>();
        params.put("page", ""+pageIndex);
        params.put("postId",post.getObjectId());

        AVCloud.rpcFunctionInBackground("getPostTippingUsers",params,new FunctionCallback<List<AVUser>>(){
            @Override
            public void done(List<AVUser> objects, AVException e) {

                if (objects == null || objects.size() == 0) { //获取打赏数据问题
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (pageIndex == 1) {
                        list.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    list.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Same flow again for a topic reply's likers, keyed by topicReplyId and sending only the page
     * number.
     */
    private void loadTopicData() {                                                             Map<String, Object> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("topicReplyId", topicReply.getObjectId());
        AVCloud.rpcFunctionInBackground("getTopicReplyLikers", params, new FunctionCallback<List<AVUser>>() {

            @Override
            public void done(List<AVUser> objects, AVException e) {
                if (objects == null || objects.size() == 0) //获取点赞数据问题
                {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (pageIndex == 1) {
                        list.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    list.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // pageIndex rises before dispatch so the loader's callback appends; the type fixed in
        // onCreate selects the loader.
        pageIndex++;
        if (type == 0) {
            loadPostData();
        } else if (type == 1) {
            loadTopicData();
        } else {
            loadRewardData();
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Resetting to page 1 makes the chosen loader replace the list instead of appending.
        pageIndex = 1;
        if (type == 0) {
            loadPostData();
        } else if (type == 1) {
            loadTopicData();
        } else {
            loadRewardData();
        }
    }
}
