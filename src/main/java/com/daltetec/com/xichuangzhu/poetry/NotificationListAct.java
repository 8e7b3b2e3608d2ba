/*
 * Shows the signed-in user's notifications in a paged pull-to-refresh list, with a second tab for
 * chat conversations, and opens a different screen for each notification kind. onCreate wires the
 * views, sets up the tabs and then calls autoRefresh, which drives onRefresh and loadPosts for the
 * first page. Load-more requests advance the shared page field, and the query callback reads that
 * field to decide whether to replace or append rows. The comments list is the data shared between
 * the callback and the item click handler.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMConversationListFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.FriendsDiscussActivity;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.adapter.NotificationListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationListAct extends MyBaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout smartRefreshLayout;
    private NotificationListAdapter commentListAdapter;
    /**
     * The adapter receives this list at construction; the query callback clears it and adds to it
     * in place, then notifies the adapter.
     */
    private List<UserNotification> comments = new ArrayList<>();
    /**
     * 1-based index of the last page requested. Refresh resets it to 1 and load-more increments it
     * before querying.
     */
    private int page = 1;
    /**
     * Page size passed to loadPosts as both the limit and the skip multiplier.
     */
    private int pageCount = 15;
    private ListView lvCommentList;
    private TextView empty;
    private RelativeLayout frinds;
    private RadioGroup radioGroup;
    private LinearLayout msgLine;
    private FrameLayout conversationLine;
    private int type; // 0: msg  1: 私信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // Chooses the starting tab; any value other than 0 opens the chat tab.
        type = getIntent().getIntExtra("type", 0);

        frinds = (RelativeLayout)findViewById(R.id.friend);
        frinds.setOnClickListener(this);

        lvCommentList = (ListView) findViewById(R.id.comment_list);
        msgLine = (LinearLayout) findViewById(R.id.msg_msgLine);
        conversationLine = (FrameLayout) findViewById(R.id.msg_conversation_line);

        initRadio();

        empty = (TextView) findViewById(R.id.empty);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        // Both listeners are registered before autoRefresh, so the first automatic refresh reaches
        // onRefresh.
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        commentListAdapter = new NotificationListAdapter(this, comments);
        lvCommentList.setAdapter(commentListAdapter);
        lvCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserNotification notification = comments.get(i);
                if (notification == null) return;
                // The unboxing cast needs kind to be stored as an integer value. A kind that
                // matches none of the branches below is ignored.
                int kind = (int) notification.get("kind");
                if (kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 15 || kind == 11 || kind == 19 || kind == 20) {
                    Intent intent = new Intent(NotificationListAct.this, CommentListAct.class);//跳转到帖子
                    intent.putExtra(LikePost.class.getSimpleName(), (LikePost) notification.get("post"));
                    intent.putExtra("title", "返回");
                    startActivity(intent);
                } else if (kind == 6) {//关注
                    AVUser user = (AVUser) notification.getAVUser("sender");
                    if (user == null) {
                        return;
                    }
                    String userId = user.getObjectId();
                    Intent intent = new Intent(NotificationListAct.this, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", user);
                    intent.putExtra("flag", false);
                    startActivity(intent);
                } else if (kind == 9 || kind == 10) {// 回复了你的评论
                    Intent intent = new Intent(NotificationListAct.this, TopicCommListActivity.class);
                    intent.putExtra("topicReply", (TopicReply) notification.get("topicReply"));
                    intent.putExtra("from", "notify");
                    startActivity(intent);
                } else if (kind == 12) {
                    String url = notification.getString("url");
                    Intent intent1 = new Intent(NotificationListAct.this, BaiKeAct.class);
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                } else if (kind == 13) {
                    String url = notification.getString("url");
                    Utils.gotoMarket(NotificationListAct.this, url);
                } else if (kind == 14) {
                    TopicModel topicModel = (TopicModel) notification.getAVObject("topic");
                    if (topicModel == null) return;
                    // Topic kinds 0 and 1 open the detail screen, and kind 2 opens the game
                    // screen. Any other kind does nothing.
                    if (topicModel.getKind() == 0 || topicModel.getKind() == 1) {
                        startActivity(new Intent(NotificationListAct.this, TopicDetailActivity.class).putExtra("topic", topicModel));
                    } else if (topicModel.getKind() == 2) {
                        startActivity(new Intent(NotificationListAct.this, TopicGameDetActivity.class).putExtra("topic", topicModel));
                    }
                } else if (kind == 16 || kind == 17) {
                    startActivity(new Intent(NotificationListAct.this, VipIntroduceActivity.class));
                }
            }

        });
        // Triggers onRefresh, which loads page 1 into the list.
        smartRefreshLayout.autoRefresh();
    }

    private void initRadio() {
        radioGroup = (RadioGroup) findViewById(R.id.msg_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Switching tabs only toggles which container is visible; neither list is
                    // reloaded.
                    case R.id.msg:
                        msgLine.setVisibility(View.VISIBLE);
                        conversationLine.setVisibility(View.GONE);
                        break;
                    case R.id.chat:
                        // The chat tab needs a signed-in user. Without one, the login screen opens
                        // and the check falls back to the message tab, which runs this listener
                        // again for R.id.msg.
                        if (AVUser.getCurrentUser() != null) {
                            msgLine.setVisibility(View.GONE);
                            conversationLine.setVisibility(View.VISIBLE);
                        } else {
                            startActivity(new Intent(NotificationListAct.this, LoginActivity.class));
                            //点击登录，按钮回退
                            radioGroup.check(R.id.msg);
                        }
                        break;
                }

            }
        });
        // The conversation fragment is added once, whatever the starting tab is; a restored one is kept.
        // Switching tabs only toggles the container's visibility.
        initConversation();

        // radioGroup.check fires the listener above when the checked id changes. The visibility
        // calls here then set the starting tab's containers directly.
        if (type == 0) {
            radioGroup.check(R.id.msg);
            msgLine.setVisibility(View.VISIBLE);
            conversationLine.setVisibility(View.GONE);
        } else {
            radioGroup.check(R.id.chat);
            msgLine.setVisibility(View.GONE);
            conversationLine.setVisibility(View.VISIBLE);
        }
    }

    private void initConversation() {
        // findFragmentById returns a fragment already attached to the container, for example one
        // restored by the fragment manager. Returning early keeps a second list from being stacked
        // on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.msg_conversation_line) != null) return;
        LCIMConversationListFragment fragment = new LCIMConversationListFragment();
        // commit schedules the transaction, so the fragment is attached asynchronously rather than
        // before this method returns.
        getSupportFragmentManager().beginTransaction().add(R.id.msg_conversation_line, fragment).commit();
    }

    /**
     * The public void method taking a View matches the signature Android requires for a handler
     * named in a layout's onClick attribute.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend:
                Intent intent = new Intent(NotificationListAct.this, FriendsDiscussActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadPostCommentMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadPostComment();
    }

    private void loadPostComment() {
        // Resetting to 1 makes the callback clear the old rows before it adds the new ones.
        page = 1;
        loadPosts(page, pageCount);
    }

    private void loadPostCommentMore() {
        // Advancing the field before the query also makes the callback take the append path,
        // because it checks this field. For example, the second load-more sets page to 3.
        page++;
        loadPosts(page, pageCount);
    }

    public void loadPosts(int page, int pageSize) {
        // kind 1 notifications are shown to everyone; the rest only to their addressee
        AVQuery<UserNotification> zeroQuery = AVQuery.getQuery(UserNotification.class);
        zeroQuery.whereEqualTo("kind", 1);
        if (AVUser.getCurrentUser() != null) {
            AVQuery<UserNotification> query = AVQuery.getQuery(UserNotification.class);
            query.whereEqualTo("user", AVUser.getCurrentUser());
            // AVQuery.or returns a new combined query. The include calls below must therefore go
            // on the combined query; the sub-queries only supply filter conditions. When no user
            // is signed in, only kind 1 rows are queried and only sender is included.
            zeroQuery = AVQuery.or(Arrays.asList(zeroQuery, query));
            zeroQuery.include("post");
            zeroQuery.include("post.user");
            zeroQuery.include("post.images");
            zeroQuery.include("post.work");
            zeroQuery.include("post.channel");
            zeroQuery.include("topicReply");
            zeroQuery.include("topicReply.topic");
            zeroQuery.include("topicReply.user");
            zeroQuery.include("topic");
            zeroQuery.include("topicReply.work");
        }
        // Tries the network first and falls back to the local cache if the request fails.
        zeroQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        zeroQuery.limit(pageSize);
        // Page numbers are 1-based: with page 3 and pageSize 15, skip is 30, so rows 31 to 45 are
        // returned in newest-first order.
        zeroQuery.skip((page - 1) * pageSize);
        zeroQuery.include("sender");
        zeroQuery.orderByDescending("createdAt");
        zeroQuery.findInBackground(new FindCallback<UserNotification>() {
            @Override
            public void done(List<UserNotification> list, AVException e) {
                // A null list covers both a failed query and an empty one. On page 1 an empty result
                // hides the list and shows the empty view; a failed one keeps the list so a pull can
                // retry. A later refresh that finds rows clears the
                // old items, but this method never makes the list visible again.
                if (list != null && !list.isEmpty()) {
                    // Reads the field rather than the parameter, which shadows it. The two are
                    // equal unless another load changed the field before this callback ran.
                    if (NotificationListAct.this.page == 1) {
                        // The refresh or load-more indicator is closed on every path through this
                        // callback, so the spinner never stays visible.
                        smartRefreshLayout.finishRefresh();
                        comments.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    comments.addAll(list);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    if (NotificationListAct.this.page == 1) {
                        smartRefreshLayout.finishRefresh();
                        if (e == null) {
                            empty.setVisibility(View.VISIBLE);
                            smartRefreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A load-more that returns nothing, or fails, is reported to the layout as
                        // the end of the data.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

}
