/*
 * Shows a two-pane channel browser: the left list holds channel kinds and the right list shows the
 * channels of the selected kind. ChannelPresenter does the fetching and reports back through the
 * getKinds/getAllChannels/getMyChannels/getChannelsBykind callbacks, whose results are cached per
 * kind in channelMap as ChannelsModel entries with their own page counter. Paging for both lists
 * counts on pages of 20 items. In the "我的" kind, rows can be dragged to reorder; the order goes to
 * the presenter when a drag ends and is saved to shared preferences in onPause. A broadcast
 * receiver reacts to join/leave changes made in ChannelDetailActivity.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChannelCircleActivity extends XCZBaseFragmentActivity implements ChannelPresenter.ChannelListener, LeftKindAdapter.LeftSeclectListener, RightChannelAdapter.RightListener {

    private RecyclerView kindView, channelView;
    /**
     * Last page of kinds requested; the first page is requested in initView.
     */
    private int kindPage = 1;
    private List<Object> kindsList = new ArrayList<>();
    /**
     * Cache of loaded channels keyed by kind name, including the fixed "全部" and "我的" keys;
     * dropping an entry makes onSelect fetch that kind again.
     */
    private HashMap<String, ChannelsModel> channelMap = new HashMap<>();
    private ChannelPresenter channelPresenter;
    private ChannelReceiver receiver;
    private LeftKindAdapter leftAdapter;
    private RightChannelAdapter rightAdapter;
    public static final String channel_action = "com.channel.join";
    /**
     * Parallel to orderChannels: index i in both lists refers to the same subscribed channel,
     * which onMove keeps true by swapping both.
     */
    private List<SubscribeChannel> orderSubs = new ArrayList<>();
    private List<Channel> orderChannels = new ArrayList<>();
    private ItemTouchHelper helper;
    /**
     * Starts as "全部" to match the first left entry and the getAllChannels request made in
     * initView.
     */
    private String curKindId = "全部";
    /**
     * The kind of the latest getChannelsBykind request, used to cache its results.
     */
    private String byKindRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_circle);
        // The activity is passed as both context and listener, so the presenter's results come
        // back through this class's callbacks.
        channelPresenter = new ChannelPresenter(this, this);

        receiver = new ChannelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(channel_action);
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        kindView = findViewById(R.id.left_recyl);
        channelView = findViewById(R.id.right_recyl);
        kindView.setLayoutManager(new LinearLayoutManager(this));
        kindView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list is at its bottom.
                if (!kindView.canScrollVertically(1)) {
                    // kindsList also holds the one or two fixed string entries, so with "全部" plus
                    // 20 kinds (21 items) and kindPage 1 the test 21 >= 21 passes and page 2 is
                    // requested; with 19 kinds it does not.
                    if (kindsList.size() >= 20 * kindPage + 1) {
                        kindPage++;
                        channelPresenter.getKinds(kindPage);
                    }
                }
            }
        });
        channelView.setLayoutManager(new LinearLayoutManager(this));
        channelView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15), 1));
        channelView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!channelView.canScrollVertically(1)) {
                    onUpLoad();
                }
            }
        });
        // Fixed entries come first so server kinds appended by getKinds follow them; "我的" appears
        // only for a logged-in user.
        kindsList.add("全部");
        if (AVUser.getCurrentUser() != null)
            kindsList.add("我的");

        leftAdapter = new LeftKindAdapter(this, kindsList);
        leftAdapter.setLeftLisener(this);
        rightAdapter = new RightChannelAdapter(this);
        rightAdapter.setOnRightListener(this);
        kindView.setAdapter(leftAdapter);
        channelView.setAdapter(rightAdapter);

        // Long-press drag is off in the callback, so drags start only through onDrag from the
        // adapter.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(channelView);

        // Both first pages load at once; all channels land under "全部", which is the selected kind
        // at start.
        channelPresenter.getKinds(1);
        channelPresenter.getAllChannels(1);
    }

    @Override
    public void onSelect(String headName) {
        this.curKindId = headName;
        L.i("kind---" + curKindId);
        ChannelsModel model = channelMap.get(curKindId);
        if (model != null) {
            rightAdapter.setDatas(false, curKindId.equals("我的"), model.channelList);
        } else {
            if (this.curKindId.equals("我的")) {
                channelPresenter.getMyChannels(1);
            } else {
                // Must be set before the request so the getChannelsBykind callback can file the
                // result under this kind.
                byKindRequestId = curKindId;
                channelPresenter.getChannelsBykind(1, curKindId);
            }
        }
    }

    /**
     * Allows vertical drag only and no swipe, so onSwiped is never triggered.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;//只允许上下拖动
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both order lists are swapped with the same positions so they stay aligned; because
            // orderChannels is the cached "我的" list, the cache is reordered too.
            Collections.swap(orderChannels, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(orderSubs, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            rightAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        // Runs when a drag ends, so the full order is sent once per drag rather than on every
        // single move.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            L.i("cl===");
            channelPresenter.doOrders(orderSubs);
        }
    }
            ;

    /**
     * A page counts as full when the kind holds at least 20 × page channels: 20 items on page 1
     * requests page 2, 15 items stops. Only "全部" and "我的" request further pages here.
     */
    private void onUpLoad() {
        ChannelsModel model = channelMap.get(curKindId);
        if (model != null) {
            if (model.channelList.size() >= 20 * model.page) {
                model.page++;
                if ("全部".equals(curKindId)) {
                    channelPresenter.getAllChannels(model.page);
                } else if ("我的".equals(curKindId)) {
                    channelPresenter.getMyChannels(model.page);
                }
            }
        }
    }


    @Override
    public void getKinds(List<ChannelKind> tempList) {
        // Appended after the fixed entries, so the left list keeps "全部" (and "我的") at the top.
        kindsList.addAll(tempList);
        leftAdapter.notifyDataSetChanged();
    }

    @Override
    public void getAllChannels(boolean isMore, List<Channel> tempList) {
        setDatas("全部", isMore, tempList);
    }

    @Override
    public void getMyChannels(boolean isMore, List<SubscribeChannel> tempList) {
        // An empty first page clears the list and both order lists; an empty later page leaves
        // them as they are.
        if (tempList == null || tempList.size() == 0) {
            if (!isMore) {
                rightAdapter.clearDatas();
                orderSubs.clear();
                orderChannels.clear();
            }
            return;
        }
        // Channels are built in subscription order so their indices match orderSubs.
        List<Channel> channels = new ArrayList<>();
        for (SubscribeChannel subscribeChannel : tempList) {
            channels.add(subscribeChannel.getChannel());
        }
        setDatas("我的", isMore, channels);
        if (isMore) {
            orderSubs.addAll(tempList);
        } else {
            // A first page replaces the order list outright instead of appending.
            orderSubs = tempList;
        }
        // Shares the cached list object rather than copying it, so swaps in onMove and onPause's
        // save both act on what setDatas cached.
        orderChannels = channelMap.get("我的").channelList;
    }

    @Override
    public void getChannelsBykind(boolean isMore, List<Channel> tempList) {
        // Filed under the kind that was requested; if the user has switched kinds meanwhile,
        // setDatas caches it without showing it.
        setDatas(byKindRequestId, isMore, tempList);
    }

    private void setDatas(String kindId, boolean isMore, List<Channel> tempList) {
        // Results go into the cache under the kind they were requested for, and are shown only
        // if that kind is still the current one.
        ChannelsModel model = channelMap.get(kindId);
        if (model == null)
            model = new ChannelsModel();
        model.addList(tempList);
        channelMap.put(kindId, model);
        if (kindId != null && kindId.equals(curKindId))
            rightAdapter.setDatas(isMore, kindId.equals("我的"), tempList);
    }

    @Override
    public void onJoin(Channel channel) {
        channelPresenter.doJoin(channel);
        // Set on every join, drag or broadcast change in this screen.
        Constant.hasChannelChanged = true;
    }

    @Override
    public void onDrag(RecyclerView.ViewHolder viewHolder) {
        helper.startDrag(viewHolder);
        Constant.hasChannelChanged = true;
    }

    @Override
    public void onClickItem(Channel channel) {
        startActivity(new Intent(ChannelCircleActivity.this, ChannelDetailActivity.class)
                .putExtra("channel", channel));
    }

    @Override
    public void doJoIn(Channel channel) {
        rightAdapter.notifyDataSetChanged();
        // The "我的" cache is dropped so that selecting it again refetches the subscriptions.
        channelMap.remove("我的");
        channelPresenter.changeJoinState(channel, channelMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        List<String> chs = new ArrayList<>();
        // Saves each channel's toString() in current drag order under the "MY_CHANNELS" key, each
        // time the activity pauses.
        for (Channel channel : orderChannels) {
            chs.add(channel.toString());
        }
        SharedPreferenceUtils.save(this, chs, "MY_CHANNELS");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channelPresenter.detach();
        if (receiver != null)
            unregisterReceiver(receiver);
    }


    private class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by ChannelDetailActivity after a successful join or leave; a broadcast without
            // a channel extra is ignored.
            if (channel_action.equals(intent.getAction())) {
                Channel channel = intent.getParcelableExtra("channel");
                if (channel == null)
                    return;
                channelPresenter.changeJoinState(channel, channelMap);
                rightAdapter.notifyDataSetChanged();
                channelMap.remove("我的");
                Constant.hasChannelChanged = true;
            }
        }
    }
}
