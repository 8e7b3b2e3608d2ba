/*
 * Shows spring-festival couplets in a ListView, taken from two sources: all couplets and the
 * current user's couplets. The header's tabs switch between them. Each source is fetched page by
 * page from an AVCloud function and has its own cache and page counter. The visible list
 * `couplets` is refilled from whichever cache matches `type`. Pull-to-refresh resets both counters
 * to 1 and refetches both sources, while load-more advances only the active tab's counter. Page 1
 * uses the refresh spinner and later pages use the loading dialog.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对联集合
 */
public class SpringLianFragment extends Fragment
        implements SwipeRefreshLayout.OnLoadListener,android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{

    private View view;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SpringLianAdapter adapter;
    /**
     * Passed to the adapter when it is built, and afterwards only cleared and refilled from
     * allCouplets or myCouplets before notifyDataSetChanged.
     */
    private List<Couplet> couplets = new ArrayList<>();
    /**
     * Rows from getCouplets, appended in page order; cleared only when page 1 comes back with
     * data.
     */
    private List<Couplet> allCouplets = new ArrayList<>();
    /**
     * Rows from getMyCouplets; also cleared when page 1 comes back empty or with an error while
     * the "my" tab is active.
     */
    private List<Couplet> myCouplets = new ArrayList<>();
    /**
     * One-based counters: page 1 replaces a cache, and any higher page appends to it.
     */
    private int allPage = 1;
    private int myPage = 1;
    /**
     * Page size sent to both cloud functions.
     */
    private int perPage = 30;
    private SpringLianHeader header;
    /**
     * The fetch callbacks read this to decide whether newly arrived rows reach the visible list.
     */
    private int type = 0; // 0全部，1我的
    private LoadingDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_spring_lian,container,false);
        initview();
        return view;
    }

    private void initview() {
        dialog = new LoadingDialog(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.lian_swip);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        listView = view.findViewById(R.id.lian_list);
        header = new SpringLianHeader(getActivity());
        // The header is added as a non-selectable header view, so list positions are shifted by
        // one.
        listView.addHeaderView(header,null,false);
        adapter = new SpringLianAdapter(getActivity(),couplets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)  return;
                // Position 0 is the header, so item positions map one lower, e.g. position 3 reads
                // adapter item 2.
                Couplet couplet = (Couplet) adapter.getItem(position- 1 );
                // Intent.putExtra with an object requires Couplet to be Serializable or
                // Parcelable.
                startActivity(new Intent(getActivity(),SpringLianActivity.class)
                                .putExtra("couplet",couplet));
            }
        });

        header.setListener(new SpringLianHeader.SpringClickListener() {
            @Override
            public void click(int type) {
                // Hides the empty markers left by the previous tab before the new tab's data is
                // shown.
                swipeRefreshLayout.setEmpty(false);
                header.setEmpty(false);
                SpringLianFragment.this.type = type;
                if (SpringLianFragment.this.type == 0){
                    // Fetches only when this tab's cache is empty; otherwise cached rows are shown
                    // without a network call.
                    if (allCouplets.size() == 0){
                        getCouplets();
                    }else{
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if (myCouplets.size() == 0){
                        getMyCouplets();
                    }else{
                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Both sources are fetched at start, so either tab can show cached rows as soon as it is
        // picked.
        getCouplets();
        getMyCouplets();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shared static flag, set elsewhere after a couplet is added; it is reset before
        // refreshing so that one add causes one refresh.
        if (Constant.hasAddCouplet){
            Constant.hasAddCouplet = false;
            onRefresh();
        }
    }

    @Override
    public void onLoad() {
        // The counter is advanced before the request, so the fetch asks for the next page.
        if (type == 0){
            allPage ++ ;
            getCouplets();
        }else {
            myPage ++ ;
            getMyCouplets();
        }
    }

    @Override
    public void onRefresh() {
        // Both caches are then replaced by their next successful page-1 result.
        allPage = 1;
        myPage = 1;
        getCouplets();
        getMyCouplets();
    }

    private void getCouplets(){
        // The initial fetch and a refresh show the swipe spinner; load-more shows the dialog.
        if (allPage == 1){
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("page",allPage);
        params.put("perPage",perPage);
        // Runs the cloud function in the background and delivers either the list or an AVException
        // to done.
        AVCloud.rpcFunctionInBackground("getCoupletsByTime", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> result, AVException e) {
                // Dismissed on every reply, including page-1 replies where the dialog was not
                // shown.
                if (dialog != null){
                    dialog.dismiss();
                }
                // An error, a null result and an empty list all take the same "no data" branch.
                if (e == null && result != null && result.size() > 0){
                    // 显示
                    if (allPage == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        allCouplets.clear();
                    }else {
                        // The second argument is false when a page returned rows and true when it
                        // returned none.
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    allCouplets.addAll(result);
                    // The cache is updated whatever the tab, but the visible list changes only
                    // while "all" is active.
                    if (type == 0){
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if (allPage == 1){
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }

    private void getMyCouplets() {
        if (myPage == 1){
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("page",myPage);
        params.put("perPage",perPage);
        // Same flow as getCouplets, but keyed on myPage, myCouplets and type 1.
        AVCloud.rpcFunctionInBackground("getMyCouplets", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> result, AVException e) {
                if (dialog != null){
                    dialog.dismiss();
                }
                if (e == null && result != null && result.size() > 0){
                    // 显示
                    if (myPage == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        myCouplets.clear();
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    myCouplets.addAll(result);
                    if (type == 1){
                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if (myPage == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        // Only the "my" tab empties the visible list and shows the header's empty
                        // text when page 1 brings nothing.
                        if (type == 1){
                            couplets.clear();
                            myCouplets.clear();
                            adapter.notifyDataSetChanged();
                            header.setEmpty(true);
                        }
                    }else {
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }
}
