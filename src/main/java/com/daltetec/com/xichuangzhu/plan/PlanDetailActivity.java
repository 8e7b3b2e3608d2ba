/*
 * Shows one study plan passed in the intent as "studyPlan". A progress line sits at the top above
 * a two-page pager of PlanListView pages, not studied and studied, with tabs built from the page
 * titles. Both pages share one SmartRefreshLayout, and this activity routes its refresh and
 * load-more events to whichever page is showing. refreshPlan re-fetches the plan from the server
 * and redraws only the progress line.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划详情：计划进度，未学 / 已学两页作品（PlanListView）
 */
public class PlanDetailActivity extends XCZBaseFragmentActivity implements OnRefreshListener, OnLoadMoreListener {

    private StudyPlan studyPlan;
    private TextView planInfo;
    private ViewPager viewPager;
    private List<PlanListView> planViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        // PlanAdapter sends this extra, and the title and progress line read from it at once.
        studyPlan = getIntent().getParcelableExtra("studyPlan");
        ((TextView) findViewById(R.id.title_text)).setText(studyPlan.getName());
        planInfo = (TextView) findViewById(R.id.plan_info);
        showPlan();
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.plan_swipe);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // 两页共用一个刷新控件，0 未学，1 已学
        planViews.add(new PlanListView(this, studyPlan, 0, smartRefreshLayout));
        // A page's index in planViews matches both its pager position and the int passed in. The
        // refresh and load handlers look up pages by the current pager item.
        planViews.add(new PlanListView(this, studyPlan, 1, smartRefreshLayout));
        viewPager = (ViewPager) findViewById(R.id.plan_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return planViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the key, so an identity comparison is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = planViews.get(position).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only the view is detached; the PlanListView stays in planViews for the next
                // instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "未学" : "已学";
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on page changes only, not for the first page shown at start.
                planViews.get(position).attachrec();
            }
        });
        ((TabLayout) findViewById(R.id.plan_tab)).setupWithViewPager(viewPager);
    }

    private void showPlan() {
        // 5 of 20 works, 25 percent and 3 days give "已学 5 / 20 首    完成 25%    坚持 3 天".
        planInfo.setText("已学 " + studyPlan.getStudiedCount() + " / " + studyPlan.getWorksCount() + " 首    完成 "
                + studyPlan.getPercent() + "%    坚持 " + studyPlan.getStudyDays() + " 天");
    }

    /**
     * 打卡后重新取计划，更新进度
     */
    public void refreshPlan() {
        // fetchInBackground refreshes studyPlan itself, so showPlan reads the new values. On error
        // the old line stays.
        studyPlan.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e == null) showPlan();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page on screen when the pull happens receives the refresh, and load-more below is
        // routed the same way.
        planViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        planViews.get(viewPager.getCurrentItem()).onLoad();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
