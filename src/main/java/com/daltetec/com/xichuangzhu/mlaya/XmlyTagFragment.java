/*
 * Fills a pull-to-refresh album feed from two cloud functions and shares its list with
 * XmlyTagAdapter. A refresh resets page to 1 and first asks for recommended albums. That callback
 * clears the list and adds an empty-string slot for the adapter's grid row, a recommendation
 * header and up to three albums, then chains to the tag-group request. Loading more only
 * increments page and requests the next tag groups. Each tag group is appended as its tag followed
 * by its albums, and the refresh layout is told when loading ends or no more data remains.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyTagFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View view;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private XmlyTagAdapter adapter;
    /**
     * The same instance the adapter reads, so changes made here appear only after a notify call.
     */
    private List<Object> tagAlbums = new ArrayList<>();

    /**
     * The page of tag groups to request; a value of 1 means the feed is being rebuilt from
     * scratch.
     */
    private int page = 1;
    private int perPage = 5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xmly_tag, container, false);
        initView();
        return view;
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.album_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XmlyTagAdapter(getActivity(), tagAlbums);
        recyclerView.setAdapter(adapter);
        // Fires onRefresh, which starts the first load.
        swipeRefreshLayout.autoRefresh();
    }

    private void getRecommAlbums() {
        Map params = new HashMap();
        // Recommendations always come from their own first page of three, whatever the feed page
        // is.
        params.put("page", 1);
        params.put("perPage", 3);
        AVCloud.rpcFunctionInBackground("getPublicRecommendXTAlbums", params, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, AVException e) {
                // The list is cleared on page 1 whether or not recommendations return.
                if (page == 1) {
                    tagAlbums.clear();
                    adapter.notifyDataSetChanged();
                }
                // A null or empty result adds nothing, and the feed then starts directly with the
                // tag groups.
                if (null != list && list.size() > 0) {
                    //推荐占位
                    tagAlbums.add("");
                    AVObject object = AVObject.createWithoutData("XTAlbumTag", "");
                    object.put("name", "推荐");
                    tagAlbums.add(object);
                    //推荐三条专辑
                    tagAlbums.addAll(list.subList(0, Math.min(3, list.size())));
                }
                // Chained here so the tag groups are appended after the recommendation rows,
                // whatever the recommendation result was.
                getAlbums();
            }
        });
    }

    private void getAlbums() {
        Map params = new HashMap();
        params.put("page", page);
        params.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getXTAlbumTagsWithAlbums", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> list, AVException e) {
                if (null != list && list.size() > 0) {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (Map object : list) {
                        XTAlbumTag tag = (XTAlbumTag) object.get("tag");
                        // This local shadows the field, hence the qualified
                        // XmlyTagFragment.this.tagAlbums below. Tags whose album list is missing
                        // or empty are dropped, so no header appears without album rows.
                        List<XTAlbum> tagAlbums = (List<XTAlbum>) object.get("albums");
                        if (null != tagAlbums && tagAlbums.size()!=0) {
                            XmlyTagFragment.this.tagAlbums.add(tag);
                            XmlyTagFragment.this.tagAlbums.addAll(tagAlbums);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        // An empty later page marks the end of the data, while an empty first page
                        // only ends the refresh.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Skips recommendations, which load only on refresh; for example, the second call requests
        // page 2 with perPage 5.
        page++;
        getAlbums();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        //获取推荐
        page = 1;
        getRecommAlbums();
    }
}
