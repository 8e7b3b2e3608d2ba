/*
 * Shows one list of three sections: hot collections, hot works and the latest studied plan works.
 * Each section is a String heading followed by up to three items. The three cloud calls run as a
 * chain, each started from the previous callback, so the sections always appear in that order. A
 * failed or empty call adds no section but still starts the next call (the last call ends the
 * chain). Every result goes into datas, the list given to PlanSquareAdapter, followed by a
 * data-set-changed notification.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSquareActivity extends XCZBaseFragmentActivity{

    private RecyclerView recyclerView;
    private PlanSquareAdapter adapter;
    /**
     * Mixes String headings and item objects of different types, so the adapter must decide each
     * row's kind from its class.
     */
    private List<Object> datas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_square);
        initRecycle();
        getHotPlans();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initRecycle(){
        recyclerView = findViewById(R.id.plan_recy);
        adapter = new PlanSquareAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for page 1 with 3 per page and trims to 3 if the server returns more. The heading is
     * added only when at least one item arrived.
     */
    private void getHotPlans() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        AVCloud.rpcFunctionInBackground("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(avObjects != null && avObjects.size() > 0) {
                    if(avObjects.size() > 3){
                        avObjects = avObjects.subList(0, 3);
                    }
                    datas.add("大家都在学");
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }
                // Called whether this request succeeded or not, so one failure does not stop the
                // later sections.
                getHotWorks();
            }
        });
    }

    private void getHotWorks(){
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        // Same pattern as getHotPlans for hot works, then moves on to getHotStudy.
        AVCloud.rpcFunctionInBackground("getHotWorks", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> avObjects, AVException e) {
                if(avObjects != null && avObjects.size() > 0){
                    if(avObjects.size() > 3) {
                        avObjects = avObjects.subList(0, 3);
                    }
                    datas.add("热门诗词");
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }
                getHotStudy();
            }
        });
    }

    private void getHotStudy(){
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        // Last call of the chain. It appends its heading and up to three items, and starts nothing
        // further.
        AVCloud.rpcFunctionInBackground("getLatestStudyPlanWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> avObjects, AVException e) {
                if(avObjects != null && avObjects.size() > 0){
                    if(avObjects.size() > 3) {
                        avObjects = avObjects.subList(0, 3);
                    }
                    datas.add("这在学习");
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
