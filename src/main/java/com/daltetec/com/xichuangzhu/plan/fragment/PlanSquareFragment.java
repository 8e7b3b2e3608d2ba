/*
 * Builds the plan square feed as one mixed list of String section headings and data items,
 * displayed by PlanSquareAdapter. Loading is chained: getHotPlans runs first and its callback
 * always calls getHotWorks, so the hot-plan section, when present, comes before the hot-works
 * section in datas. A section is added only when its request returns at least one item, and it is
 * capped at five entries. Each callback in that chain stops if the fragment is no longer attached,
 * since getString needs a host activity.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.plan.PlanSquareAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 广场
 */
public class PlanSquareFragment extends Fragment {


    private RecyclerView recyclerView;
    private PlanSquareAdapter adapter;
    /**
     * Holds headings and items in display order; the adapter receives this list by reference, so
     * additions show after a notify.
     */
    private List<Object> datas = new ArrayList<>();
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_plan_square, container, false);
        initView();
        return view;
    }


    private void initView() {
        // Cleared on each view creation, because the field outlives the view and would otherwise
        // get a second copy of every section.
        datas.clear();
        initRecycle();
        getHotPlans();
    }

    private void initRecycle() {
        recyclerView = (RecyclerView) view.findViewById(R.id.plan_recy);
        adapter = new PlanSquareAdapter(getActivity(), datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    // 热门学习计划
    private void getHotPlans() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", 1);
        params.put("perPage", 5);
        AVCloud.rpcFunctionInBackground("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                L.i("hot==plan==" + list);
                // Returns before getString or any list change once the fragment is detached.
                if (!isAdded()) return;
                if (list != null && list.size() > 0) {
                    List<AVObject> hotLi = list;
                    // Five are requested, but the result is trimmed anyway, e.g. 8 results keep
                    // indexes 0 to 4.
                    if (list.size() > 5) {
                        hotLi = list.subList(0, 5);
                    }
                    // The heading string is added just before its items, so the adapter sees the
                    // title row first.
                    datas.add(getString(R.string.all_studying));
                    datas.addAll(hotLi);
                }
                // Called in every case, errors included, so the works request always follows the
                // plans request.
                getHotWorks();
            }
        });
    }

    // 最热的作品
    private void getHotWorks() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", 1);
        params.put("perPage", 5);
        AVCloud.rpcFunctionInBackground("getHotWorks", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> list, AVException e) {

                L.i("hot==" + list);
                if (!isAdded()) return;
                if (list != null && list.size() > 0) {
                    List<Works> hotLi = list;
                    if (list.size() > 5) {
                        hotLi = list.subList(0, 5);
                    }
                    datas.add(getString(R.string.hot_works));
                    datas.addAll(hotLi);
                    // Notifies the adapter after the heading and items are appended.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 最近学习的热门作品
    private void getHotStudy() {
        // Same pattern as the other two loaders, but with a cap of three items and a literal
        // heading string; it has no isAdded check.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", 1);
        params.put("perPage", 3);
        AVCloud.rpcFunctionInBackground("getLatestStudyPlanWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> list, AVException e) {
                if (list != null && list.size() > 0) {
                    List<StudyPlanWork> hotLi = list;
                    if (list.size() > 3) {
                        hotLi = list.subList(0, 3);
                    }
                    datas.add("这在学习");
                    datas.addAll(hotLi);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
