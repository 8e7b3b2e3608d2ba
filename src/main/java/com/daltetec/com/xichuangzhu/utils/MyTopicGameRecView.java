/*
 * Shows the replies of one topic in a divided RecyclerView, paging them from one of four cloud
 * functions chosen by the topic's kind and by the latest-or-hot type. onRefresh resets to page 1
 * and loadDataFromSer replaces datas; onLoad advances the page and appends. A live query on
 * TopicReply can insert newly created replies of this topic at the top, skipping ones already
 * listed, and unSub cancels that subscription. initData sets the type before starting a refresh;
 * until then type is 0.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVLiveQuery;
import com.avos.avoscloud.AVLiveQueryEventHandler;
import com.avos.avoscloud.AVLiveQuerySubscribeCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.TopicGameAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题讨论recycleview
 */

public class MyTopicGameRecView extends BaseRecyView {
    /**
     * One-based page number read by the callback to decide between replacing and appending.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    private RecyclerView topicRecycleView;
    private SmartRefreshLayout smartRefreshLayout;
    private Context context;
    /**
     * The adapter's data: refresh clears it, load-more appends to it, and live-query events insert
     * at index 0.
     */
    private List<TopicReply> datas = new ArrayList<TopicReply>();
    private TopicGameAdapter topAdapter;
    private View view;
    //判断最新和最热
    private int type;
    private TopicModel topicModel;
    private TextView empty;
    /**
     * Stays null until doLiveQuery runs, which is why unSub checks it.
     */
    private AVLiveQuery doingLiveQuery;

    public MyTopicGameRecView(Context context, TopicModel topicModel, SmartRefreshLayout rl) {
        super();
        this.context = context;
        view = LayoutInflater.from(this.context).inflate(R.layout.topic_recycle_view, null);
        this.topicModel = topicModel;
        topicRecycleView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        smartRefreshLayout = rl;
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the post list, tapping the empty label calls onRefresh directly.
                onRefresh();
            }
        });
        topAdapter = new TopicGameAdapter(context, datas);
        topicRecycleView.setLayoutManager(new LinearLayoutManager(context));

        topicRecycleView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.HORIZONTAL, 1));
        topicRecycleView.setAdapter(topAdapter);
    }


    public View getView() {
        return view;
    }


    @Override
    public void attachrec() {
        // Clearing the no-more-data flag lets load-more fire again after an earlier page came back
        // empty.
        smartRefreshLayout.setNoMoreData(false);
    }

    /**
     * @param type latest或者hot
     */
    public void initData(int type) {
        this.type = type;
        // Only stores the type and starts the refresh layout's auto refresh; pageIndex is not
        // reset here.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * smartrefresh
     */

    @Override
    public void onLoad() {
        pageIndex++;
        loadDataFromSer();
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDataFromSer();

    }


    /**
     * load data from server
     */
    private void loadDataFromSer() {
        // A fresh map per request, so no keys carry over between calls; no page size is sent.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", pageIndex);
        map.put("topicId", topicModel.getObjectId());

        String mth = "";
        // Kind 3 uses getLatestTopicReplies or getHotTopicReplies, and every other kind uses
        // getLatestTopicReplies2 or getJielongHotTopicReplies; type 0 picks latest and any other
        // value picks hot, e.g. kind 1 with type 1 calls getJielongHotTopicReplies.
        if (topicModel.getKind() == 3) {
            if (type == 0)
                mth = "getLatestTopicReplies";
            else
                mth = "getHotTopicReplies";
        } else {
            if (type == 0)
                mth = "getLatestTopicReplies2";
            else
                mth = "getJielongHotTopicReplies";
        }

        // 判断繁简
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground(mth, map, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> list, AVException e) {
                // Errors, a null list and an empty list are handled alike: on page 1 the list is
                // hidden behind the empty label, on later pages load-more is marked as finished
                // with no more data.
                if (e != null || list == null || list.size() <= 0) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        topicRecycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();

                    }
                } else {
                    topicRecycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();

                        // Cleared only once a non-empty first page has arrived, so a failed
                        // refresh keeps the old items in datas.
                        datas.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(list);
                    topAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    private void doLiveQuery() {
        // Subscribes to TopicReply records whose topic is this topic and whose hide flag is false.
        AVQuery qu = AVQuery.getQuery("TopicReply");
        qu.whereEqualTo("topic", topicModel);
        qu.whereEqualTo("hide", false);
        doingLiveQuery = AVLiveQuery.initWithQuery(qu);
        doingLiveQuery.setEventHandler(new AVLiveQueryEventHandler() {
            @Override
            public void onObjectCreated(AVObject avObject) {
                L.i("cre-----av");
                if (avObject == null) return;
                // Only TopicReply instances are used; the user and work fields are fetched before
                // insertion so the adapter receives them filled in.
                if (avObject instanceof TopicReply) {
                    ((TopicReply) avObject).fetchInBackground("user,work", new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null || avObject == null) {
                                return;
                            }
                            // Skips a reply that is already present, e.g. one that also arrived
                            // through a page load.
                            if (checkExist(avObject)) return;
                            // New replies go to the top of the list.
                            datas.add(0, ((TopicReply) avObject));
                            topAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        doingLiveQuery.subscribeInBackground(new AVLiveQuerySubscribeCallback() {
            @Override
            public void done(AVException e) {
                L.i("cre------e" + e);
            }
        });
    }


    /**
     * Does nothing if no live query was set up; the field is not cleared afterwards.
     */
    public void unSub() {
        if (doingLiveQuery != null) {
            doingLiveQuery.unsubscribeInBackground(new AVLiveQuerySubscribeCallback() {
                @Override
                public void done(AVException e) {
                    L.i("cre-----un" + e);
                }
            });
        }
    }

    /**
     * Linear scan comparing objectIds, calling equals on each listed reply's id.
     */
    private boolean checkExist(AVObject avObject) {
        for (TopicReply p : datas) {
            if (p.getObjectId().equals(avObject.getObjectId())) {
                return true;
            }
        }
        return false;
    }
}
