/*
 * Shows the signed-in user's study plans in a paged list with pull-to-refresh and load-more,
 * fetched from the cloud function getStudyPlansByUser. The refresh and load-more callbacks set the
 * shared page counter and then call getPlans. Its callback either replaces the list (page 1) or
 * appends to it, and it swaps the list for the empty-text view when the first page fails or comes
 * back empty. studyPlans is the same list object handed to PlanAdapter, so every change to it must
 * be followed by an adapter notification. updateData lets a host put a newly created plan at the
 * top without a refetch.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanAdapter;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的计划
 */

public class MyPlanFrament extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private TextView empty;
    private PlanAdapter adapter;
    private View view;

    /**
     * 1-based page index sent to the server; it is reset to 1 on refresh and incremented before
     * each load-more, so it always names the page being requested.
     */
    private int page = 1;
    private int perPage = 20;
    /**
     * Backing list shared by reference with the adapter; it is changed in place and never
     * reassigned, so the adapter keeps seeing the same data.
     */
    private List<StudyPlan> studyPlans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_plan_frament, container, false);
        initView();
        return view;
    }

    private void initView() {
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setText("暂无学习计划");
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.planSwipe);
        recyclerView = (RecyclerView) view.findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        adapter = new PlanAdapter(getActivity(), studyPlans);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        recyclerView.setAdapter(adapter);
        // autoRefresh starts the refresh animation and fires onRefresh, which loads page 1, so the
        // first load is triggered here.
        smartRefreshLayout.autoRefresh();
    }


    public void getPlans() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getStudyPlansByUser", params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> studyPlans, AVException e) {
                // Data counts only when there is no error and at least one item; a failed request
                // and an empty page both go to the else branch.
                if (e == null && studyPlans != null && studyPlans.size() > 0) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        // Clearing only once the new first page has arrived keeps the old rows on
                        // screen until the refresh succeeds.
                        MyPlanFrament.this.studyPlans.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    MyPlanFrament.this.studyPlans.addAll(studyPlans);
                    adapter.notifyDataSetChanged();
                } else {
                    // On page 1, no data means the user has no plans, so the empty view replaces
                    // the list; on a later page it means the end was reached, and load-more is
                    // closed with no-more-data.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting page before getPlans makes its callback take the page-1 branch, which clears
        // the list before adding.
        page = 1;
        refreshUser();
        getPlans();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before the request, e.g. after two pages of 20 this asks for page 3 with
        // perPage 20.
        page++;
        getPlans();
    }

    private void refreshUser() {
        AVUser currentUser = AVUser.getCurrentUser();
        // Returns early with no signed-in user, so the fetch below runs only for a current user.
        if (currentUser == null) return;
        // Refetches only these three study counters of the current user in the background; the
        // result is not read here.
        AVUser.getCurrentUser().fetchInBackground("studiedWorksCount,continualStudyDays,studyDays", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
            }
        });
    }

    /***
     * 不论是否有数据，刷新
     */
    public void autoRefresh() {
        // smartRefreshLayout is assigned only in initView, so before the view exists this call
        // does nothing.
        if (smartRefreshLayout != null) {
            smartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Expects an Intent carrying a "studyPlan" parcelable; with an empty list it reloads from the
     * server instead of inserting, otherwise it puts the plan at index 0.
     */
    public void updateData(Intent data) {
        // The list is shown and the empty view hidden first, because an empty first page may have
        // swapped them.
        smartRefreshLayout.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        if (studyPlans.size() == 0) {
            smartRefreshLayout.autoRefresh();
        } else {
            StudyPlan studyPlan = data.getParcelableExtra("studyPlan");
            studyPlans.add(0, studyPlan);
            adapter.notifyItemInserted(1);
            adapter.notifyItemRangeChanged(1, studyPlans.size());
        }
    }

}
