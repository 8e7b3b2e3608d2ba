/*
 * Lists the current user's followers from LeanCloud in pages of 15, lets the user tick some of
 * them, and then either hands the ticked users back to the caller or opens a new group chat with
 * them. When the launching intent carries an "ids" list, those users are left out and the action
 * button returns the selection as an activity result instead of creating a conversation. Refresh
 * and load-more callbacks reset or advance pageIndex and both go through loadData. Its callback
 * fills friendModels, the list shared with the adapter. Taps toggle entries in selectFriends,
 * which the action button reads later.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FriendSelectAdapter;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FriendsDiscussActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Custom refresh layout that also raises load-more callbacks; the pull gesture is turned off
     * once the first load has started.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with friendSelectAdapter; it is cleared only when a first page arrives
     * with rows.
     */
    private List<FriendModel> friendModels = new ArrayList<>();
    /**
     * Users ticked in the list, in tap order; the action label shows its size.
     */
    private List<FriendModel> selectFriends = new ArrayList<>();
    private ListView lv;
    private FriendSelectAdapter friendSelectAdapter;
    private TextView empty, createDis;
    /**
     * One-based page number; loadData reads it both to pick the progress indicator and to compute
     * the skip offset.
     */
    private int pageIndex = 1;
    private int pageCount = 15;
    private LoadingDialog dialog;
    /**
     * Member ids passed in under "ids"; non-null means the screen adds members to an existing
     * group rather than starting one.
     */
    private List<String> disIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_discuss);
        disIds = getIntent().getStringArrayListExtra("ids");
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        createDis = (TextView) findViewById(R.id.action_text);
        createDis.setOnClickListener(this);
        empty = (TextView) findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        lv = (ListView) findViewById(R.id.attention_list_view);
        friendSelectAdapter = new FriendSelectAdapter(this, friendModels);
        lv.setOnItemClickListener(this);
        lv.setAdapter(friendSelectAdapter);
        // The first load starts here; pull-to-refresh is then disabled, leaving reloads to the
        // empty-view tap and paging to onLoad.
        onRefresh();
        swipeRefreshLayout.setEnabled(false);
    }


    @Override
    public void onLoad() {
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    /**
     * Fetches one page of followers; page 1 replaces the list and shows the refresh spinner, later
     * pages append and show the loading dialog.
     */
    private void loadData() {
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }

        // Needs a logged-in user, since getCurrentUser is dereferenced directly.
        AVQuery<AVUser> userAVQuery = AVUser.followerQuery(AVUser.getCurrentUser().getObjectId(), AVUser.class);
        userAVQuery.include("follower");
        userAVQuery.setLimit(pageCount);
        // Offset from the one-based page: page 3 skips (3 - 1) * 15 = 30 followers.
        userAVQuery.skip((pageIndex - 1) * pageCount);
        userAVQuery.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                // Dismissed on every outcome, including page 1 where it was never shown.
                dialog.dismiss();
                if (null != list && list.size() != 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        friendModels.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // Filtering happens after paging, so a page of 15 may add fewer rows; a page
                    // made up only of existing members still counts as non-empty.
                    for (AVUser u : list) {
                        //设置群成员不显示
                        if (disIds != null && disIds.contains(u.getObjectId())) {
                            continue;
                        }
                        friendModels.add(new FriendModel(u, 0));
                    }
                    friendSelectAdapter.notifyDataSetChanged();
                } else {
                    // A null list and an empty page are handled alike; on page 1 the list is
                    // swapped for the empty view, which can be tapped to retry.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text:
                // Nothing happens while no one is ticked.
                if (selectFriends.size() == 0) return;
                if (disIds != null) {//添加新群成员
                    List<AVUser> newAdds = new ArrayList<>();
                    for (FriendModel model : selectFriends) {
                        newAdds.add(model.getAvUser());
                    }
                    Intent re = new Intent();
                    // The extra takes an ArrayList of Parcelable; newAdds is built as an
                    // ArrayList, so the unchecked cast holds at runtime.
                    re.putParcelableArrayListExtra("addNewUsers", (ArrayList<? extends Parcelable>) newAdds);
                    setResult(RESULT_OK, re);
                    finish();
                } else {
                    gotoDiscuss();
                }
                break;
        }
    }

    /**
     * Creates a group conversation of the ticked users and opens it; the local disIds shadows the
     * field and holds the new members' object ids.
     */
    private void gotoDiscuss() {
        StringBuilder disName = new StringBuilder();
        List<String> disIds = new ArrayList<>();
        disName.append(AVUser.getCurrentUser().getUsername());
        for (FriendModel friendModel : selectFriends) {
            disIds.add(friendModel.getAvUser().getObjectId());
            // The check runs before appending, so the name can pass 60 characters by one name: at
            // 58 characters ",bob" makes 62, and later names are left out although their ids are
            // still added as members.
            if (disName.length() > 60)
                continue;
            disName.append("," + friendModel.getAvUser().getUsername());
        }
        // 创建群聊并进入会话
        LCChatKit.getInstance().getClient().createConversation(disIds, disName.toString(), null, false, false,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        // Only success is handled; on an error the screen stays open with no
                        // message.
                        if (e == null) {
                            startActivity(new Intent(FriendsDiscussActivity.this, LCIMConversationActivity.class)
                                    .putExtra(LCIMConstants.CONVERSATION_ID, conversation.getConversationId()));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FriendModel f = friendModels.get(i);
        if (selectFriends.contains(f)) {
            f.setCheckState(1);
            friendSelectAdapter.check(view, false);
            selectFriends.remove(f);
        } else {
            f.setCheckState(2);
            friendSelectAdapter.check(view, true);
            selectFriends.add(f);
        }
        changeAction();
    }

    private void changeAction() {
        int count = selectFriends.size();
        // With three users ticked the label reads 发起群聊(3).
        createDis.setText("发起群聊" + "(" + count + ")");
    }
}
