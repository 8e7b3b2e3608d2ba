/*
 * Loads an album's tracks page by page into XmlyTrackAdapter, using the SmartRefreshLayout of the
 * hosting XmlyTrackActivity. Each page comes from CommonRequest.getTracks. Its track ids then go
 * to the AVCloud function getXTTracksByXMIds, whose rows may hide tracks, retitle them or attach a
 * poem before the page reaches the adapter. The page counter is read inside the async callbacks,
 * so it decides whether a result replaces or extends the list and which finish call ends the
 * spinner.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.ting.android.opensdk.auth.utils.AccessTokenKeeper;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XmlyTrackFragment extends Fragment{
    private XTAlbum xtAlbum;
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private XmlyTrackAdapter adapter;
    /**
     * Flat track list kept in the same order as the adapter's rows after the header, so the index
     * from simpalePlay selects the matching Track for doPlay.
     */
    private List<Track> trackListTracks = new ArrayList<>();
    /**
     * One-based page number: onRefresh resets it to 1, onLoad advances it, and with 30 per page,
     * page 3 covers tracks 61 to 90.
     */
    private int page = 1;
    private int perPage = 30;
    private boolean isAsc = false;
    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xmly_track,container,false);
        // The cast requires the host to be XmlyTrackActivity; the refresh layout comes from that
        // activity, not from this fragment's view.
        swipeRefreshLayout = ((XmlyTrackActivity)getActivity()).smartRefreshLayout;
        if(getArguments() !=null){
            // Without arguments the album stays null and getTracks returns without sending a
            // request.
            xtAlbum = getArguments().getParcelable("xtAlbum");
        }
        initView();
        return view;
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.track_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XmlyTrackAdapter(getActivity(),swipeRefreshLayout);
        recyclerView.setAdapter(adapter);
        adapter.setAlbum(xtAlbum);
        adapter.setXmlyPayListener(new XmlyTrackAdapter.XMLYPayListener() {
            @Override
            public void xmlyPay() {
               ((XmlyTrackActivity)getActivity()).goPay();
            }

            @Override
            public void simpalePlay(int i) {
                ((XmlyTrackActivity)getActivity()).doPlay(trackListTracks,i);
            }

            // Stores the new direction, then starts a refresh on the shared layout.
            @Override
            public void xmlyOrder(boolean isAsc) {
                XmlyTrackFragment.this.isAsc = isAsc;
                swipeRefreshLayout.autoRefresh();
            }
        });
        // Starts the first load only after the adapter and its listener are in place.
        swipeRefreshLayout.autoRefresh();
    }


    /**
     * The request sends album_id, sort as time_asc or time_desc, page, and count.
     */
    private void getTracks() {
        if(xtAlbum == null) return;
        Map<String, String> map = new HashMap<String,String>();
        map.put("album_id",xtAlbum.getXmId()+"");
        if(isAsc){
            map.put("sort","time_asc");
        }else {
            map.put("sort","time_desc");
        }
        map.put("page",page+"");
        map.put("count",perPage+"");

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                // On a non-empty page, page 1 first clears the flat list. Each track takes the
                // album cover as its large cover, joins the flat list, is wrapped with no Works
                // yet, and gives its data id for the cloud lookup, which then ends the spinner.
                if(trackList != null && trackList.getTracks() != null && trackList.getTracks().size() > 0){
                    if(page == 1){
                        trackListTracks.clear();
                    }
                    List<Track> tracks = trackList.getTracks();
                    List<Long> xmIds = new ArrayList<>();
                    List<WorksTrack> worksTrackList = new ArrayList<>();
                    for (Track t:tracks){
                        t.setCoverUrlLarge(xtAlbum.getCoverUrl());
                        trackListTracks.add(t);
                        worksTrackList.add(new WorksTrack(null,t));
                        xmIds.add(t.getDataId());
                    }
                    getWorkTrack(xmIds, worksTrackList);
                }else{
                    if(page == 1){
                        swipeRefreshLayout.finishRefresh();
                    }else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }

            // Any error clears the stored access token; on load-more the counter is stepped back
            // to the last loaded page.
            @Override
            public void onError(int i, String s) {
                AccessTokenKeeper.clear(getActivity());
                if(page == 1){
                    swipeRefreshLayout.finishRefresh();
                }else {
                    page--;
                    swipeRefreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    private void getWorkTrack(List<Long> xmIds, final List<WorksTrack> worksTrackList) {
        Map<String,List<Long>> map = new HashMap<>();
        map.put("xmIds",xmIds);
        AVCloud.rpcFunctionInBackground("getXTTracksByXMIds", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The spinner ends first, even when the cloud call failed; a null list then leaves
                // the page unedited and without poems.
                if(page == 1){
                    swipeRefreshLayout.finishRefresh();
                }else {
                    swipeRefreshLayout.finishLoadMore();
                }
                if(list != null && list.size() > 0){
                    // Rows are matched to tracks by xmId and data id. A hidden track leaves both
                    // this page and the flat list, keeping their indexes aligned. Otherwise a
                    // non-empty title replaces the track title, and a linked work becomes the
                    // row's Works, the intro and the tags "layout,author,title".
                    for (AVObject avObject:list){
                        Iterator<WorksTrack> iterator = worksTrackList.iterator();
                        while (iterator.hasNext()){
                            WorksTrack worksTrack = iterator.next();
                            if(avObject.getLong("xmId") == worksTrack.getTrack().getDataId()){
                                if(avObject.getBoolean("hide")){
                                    iterator.remove();
                                    trackListTracks.remove(worksTrack.getTrack());
                                }else {
                                    if(!TextUtils.isEmpty(avObject.getString("title"))){
                                        worksTrack.getTrack().setTrackTitle(avObject.getString("title"));
                                    }

                                    Works works = (Works) avObject.getAVObject("work");
                                    if(works != null){
                                        worksTrack.setWorks(works);
                                        worksTrack.getTrack().setTrackIntro(works.getContent());
                                        worksTrack.getTrack().setTrackTags(works.getLayout()+","+works.getAuthor()+","+works.getTitle());
                                    }
                                }
                            }
                        }
                    }
                }
                // Page 1 replaces the adapter's rows; later pages append.
                adapter.setDatas(worksTrackList,page==1?false:true);
            }
        });
    }

    public void onRefresh() {
        page = 1;
        getTracks();
    }

    public void onLoad() {
        // page is incremented before the request and rolled back on error, so a failed
        // load-more retries that page on the next attempt.
        page++;
        getTracks();
    }

    public void updataAfterPay() {
        // Stores isBought on the album object the adapter also holds, then refreshes so the rows
        // are rebuilt.
        xtAlbum.put("isBought",true);
        swipeRefreshLayout.autoRefresh();
    }
}
