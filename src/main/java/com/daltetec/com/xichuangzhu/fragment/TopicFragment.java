/*
 * Builds a scrollable page of sections and a message entry for the hosting MainActivity. It first
 * calls the cloud function getAdsForAndroid and stores the ads in Constant.adDataList. Only then
 * does addItems fill topicFrame with an optional banner, a navigation view, eight TopicItemView
 * sections and a tag view. Pull-to-refresh clears topicFrame and rebuilds it at once, while the
 * refresh indicator is finished one second later. When the view is destroyed, each section's data
 * is saved as strings to shared preferences under a key built from its kind.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.topic.TopicTagView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.FindNavigationView;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;
import com.daltetec.com.xichuangzhu.widget.TopicItemView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicFragment extends Fragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RelativeLayout msg;
    private TextView msgcount;
    private LinearLayout topicFrame;
    /**
     * Rebuilt by every addItems call. onDestroyView reads it to save each section's data.
     */
    private List<TopicItemView> topicItemViews;
    private View view;
    /**
     * Set only when ads exist, and changeBanner does nothing while it is null.
     */
    private SelectBannerPager bannerPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.fragment_topicf, container,false);
        initView();
        return view;
    }

    private void initView() {
        msg = (RelativeLayout) view.findViewById(R.id.msg_line);
        msgcount = (TextView) view.findViewById(R.id.my_msgc);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationListAct.class);
                // The extra picks which list to open, checking count first and then rongCount.
                // With count 2 and rongCount 5 it sends type 0, with 0 and 5 it sends 1, and with
                // both at 0 no type extra is added.
                if (((MainActivity) getActivity()).count > 0) {
                    intent.putExtra("type", 0);
                } else if (((MainActivity) getActivity()).rongCount > 0) {
                    intent.putExtra("type", 1);
                }
                // Records the current time as the moment messages were last read, under
                // Key_MSG_READ_DATE.
                SharedPreferenceUtils.save(getActivity(), new Date(), SharedPreferenceUtils.Key_MSG_READ_DATE);
                MainActivity main = ((MainActivity) getActivity());
                ((MainActivity) getActivity()).count = 0;
                // count was just set to zero, so the badge total passed on is rongCount alone,
                // e.g. 0 + 5 = 5.
                main.showMyMsg(((MainActivity) getActivity()).count + ((MainActivity) getActivity()).rongCount);
                startActivity(intent);

            }
        });

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipef);
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setNormalColor(0).setAnimatingColor(0));
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                TopicFragment.this.onRefresh();
            }
        });
        topicFrame = (LinearLayout) view.findViewById(R.id.topic_con);

        // Puts the footer in its no-more-data state, so this page offers pull-to-refresh only.
        smartRefreshLayout.setNoMoreData(true);

        // Sections are added only after the ad call answers, so addItems already knows whether to
        // include a banner.
        getUrlData();
    }

    public void onRefresh() {
        // Finishing the indicator is delayed by 1000 ms, while the rebuild below runs right away,
        // before it.
        new Handler().postDelayed(new Runnable() {//创建一个一秒钟后自动完成的任务
            @Override
            public void run() {
                if (smartRefreshLayout == null) return;
                smartRefreshLayout.finishRefresh(true);//true 表示刷新成功
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }, 1000);
        // addItems only appends, so the old children are removed first. Without this, every
        // refresh would stack a second copy of all sections.
        topicFrame.removeAllViews();
        addItems();
    }

    private void addItems() {

        topicItemViews = new ArrayList<>();
        // A banner is added only when the last ad call stored a non-empty list.
        if (Constant.adDataList != null && Constant.adDataList.size() > 0) {
            bannerPager = new SelectBannerPager(getContext());
            topicFrame.addView(bannerPager);
        }
        topicFrame.addView(new FindNavigationView(getContext()));
        // Sections appear in the order they are added here: kinds 6, 101, 2, 3, 100, 4, 5, 1.
        topicItemViews.add(new TopicItemView(getContext(), 6));
        topicItemViews.add(new TopicItemView(getContext(), 101));
        topicItemViews.add(new TopicItemView(getContext(), 2));
        topicItemViews.add(new TopicItemView(getContext(), 3));
        topicItemViews.add(new TopicItemView(getContext(), 100));
        topicItemViews.add(new TopicItemView(getContext(), 4));
        topicItemViews.add(new TopicItemView(getContext(), 5));
        topicItemViews.add(new TopicItemView(getContext(), 1));
        for (int i = 0; i < topicItemViews.size(); i++) {
            topicFrame.addView(topicItemViews.get(i));
        }
        topicFrame.addView(new TopicTagView(getContext()));
    }

    private void getUrlData() {
        AVCloud.rpcFunctionInBackground("getAdsForAndroid", null, new FunctionCallback<ArrayList<Ad>>() {
            @Override
            public void done(ArrayList<Ad> adArrayList, AVException avException) {
                if (avException == null && adArrayList != null && adArrayList.size() > 0) {
                    Constant.adDataList = adArrayList;
                } else {
                    // A failure or an empty reply clears the cached ads, so addItems leaves out
                    // the banner.
                    Constant.adDataList = null;
                }
                addItems();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Each section's data is saved as its toString values under topic_ plus its kind, e.g.
            // topic_6. A section whose getDatas returns null is skipped. If the view is destroyed
            // before the ad call returns, topicItemViews is still null and the resulting exception
            // is caught below.
            for (TopicItemView topicItemView : topicItemViews) {
                List list = topicItemView.getDatas();
                if (list != null) {
                    List<String> oList = new ArrayList<>();
                    for (Object object : list) {
                        oList.add(object.toString());
                    }
                    SharedPreferenceUtils.save(getActivity(), oList, "topic_" + topicItemView.getKind());
                }
            }
        } catch (Exception e) {
        }
    }

    public void showCount(int count) {
        // Does nothing until onCreateView has found the badge view. A positive count shows the
        // badge, and zero or less hides it.
        if (msgcount == null) return;
        if (count > 0) {
            msgcount.setVisibility(View.VISIBLE);
        } else {
            msgcount.setVisibility(View.GONE);
        }
    }

    public void changeBanner() {
        if (bannerPager == null) return;
        bannerPager.updataHeight();
    }

    public void refreshData() {
        onRefresh();
    }

    @Override
    public Context getContext() {
        Context context = getActivity();
        if (context == null) {
            context = XichuangzhuApplication.getInstance();
        }
        return context;
    }
}
