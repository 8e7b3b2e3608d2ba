/*
 * Loads pages of albums from AVCloud cloud functions and shows them through XmlyAlbumAdapter
 * inside a SmartRefreshLayout. The type argument picks the function: 0 calls
 * getPublicRecommendXTAlbums, 2 calls getXTAlbumsByTag with the tagId argument, and any other
 * value calls getBoughtXTAlbums. Pull-to-refresh sets page to 1 and load-more adds 1; each
 * callback then checks page to decide whether to replace the list or append to it. For type 1 with
 * no logged-in user, an empty view takes the place of the list, and tapping it starts login or a
 * reload.
 */
package com.daltetec.com.xichuangzhu.mlaya;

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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyAlbumFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private View view;
    private RecyclerView recyclerView;
    private TextView empty;
    private XmlyAlbumAdapter adapter;
    /**
     * The adapter holds this same instance. It must be changed in place (clear/addAll) and not
     * reassigned, or the adapter keeps showing the old list.
     */
    private List<XTAlbum> albums = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * One page counter is shared by all three loaders; after one refresh and two load-mores it is
     * 3.
     */
    private int page = 1;
    private int perPage = 15;
    /**
     * Refresh and load-more send any value other than 0 or 2 to getMyAlbums.
     */
    private int type;//0 推荐的 1 我购买的 2 本页专辑列表
    private String tagId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xmly_album, container, false);
        // Without arguments, type stays 0 and tagId stays null, so the fragment loads the
        // recommended albums.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            tagId = args.getString("tagId");
        }
        initView();
        return view;
    }

    private void initView() {
        empty = view.findViewById(R.id.empty);
        smartRefreshLayout = view.findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.album_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XmlyAlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers onRefresh, which does the first load. For type 1 that load waits
        // until a user is logged in, and the empty view is shown instead.
        if(type == 1){
            if (AVUser.getCurrentUser() == null) {
                smartRefreshLayout.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                smartRefreshLayout.autoRefresh();
            }
        }else {
            smartRefreshLayout.autoRefresh();
        }

        // The empty view works as a retry control. With no user it opens LoginActivity; once a
        // user exists, it shows the list again and reloads from page 1.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    smartRefreshLayout.autoRefresh();
                }
            }
        });
    }

    private void getMoreAlbums() {
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("page", page);
        pramas.put("perPage", perPage);
        pramas.put("tagId", tagId);
        AVCloud.rpcFunctionInBackground("getXTAlbumsByTag", pramas, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> object, AVException e) {
                // A non-empty result on page 1 replaces the list; on later pages it is appended. A
                // null or empty result, which includes a failed call because e is not read, ends
                // the refresh on page 1 or marks no more data on later pages.
                if (object != null && object.size() > 0) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Sends no tagId, and unlike the other loaders it switches the empty view. Any non-empty page
     * hides it; an empty first page ends the refresh as failed and shows the empty view in place
     * of the list.
     */
    private void getMyAlbums() {
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("page", page);
        pramas.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getBoughtXTAlbums", pramas, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> object, AVException e) {
                if (object != null && object.size() > 0) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                        smartRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Same paging rules as getMoreAlbums, without tagId.
     */
    private void getRecommAlbums() {
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("page", page);
        pramas.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getPublicRecommendXTAlbums", pramas, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> object, AVException e) {
                if (object != null && object.size() > 0) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Reset before dispatch so the callback treats the reply as a fresh first page and clears
        // the old items.
        page = 1;
        if(type==2){
            getMoreAlbums();
        }else {
            if(type==0){
                getRecommAlbums();
            }else {
                getMyAlbums();
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Incremented before the request, so the callback sees the new value; after a refresh, the
        // first load-more asks for page 2.
        page += 1;
        if(type == 2){
            getMoreAlbums();
        }else {
            if(type==0){
                getRecommAlbums();
            }else {
                getMyAlbums();
            }
        }
    }
}
