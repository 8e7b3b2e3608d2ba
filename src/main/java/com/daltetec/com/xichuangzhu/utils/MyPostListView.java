/*
 * Wraps a ListView in a SmartRefreshLayout and pages posts from a cloud function whose name and
 * parameters the caller supplies through initData. Refresh and load-more call back into this
 * object, which adds page and perPage to the caller's map and sends it; page 1 replaces postList
 * and later pages append to it. When page 1 fails, posts cached under the attention or channel key
 * are parsed instead. postList can carry two String marker entries for recommendation rows, and
 * userids is rebuilt in step with it so a follow can be marked on every post by that user.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPostListView implements PostItemView.OnFollowListener, OnRefreshListener, OnLoadMoreListener {
    private Context context;

    private View view;
    private String from;
    private boolean hasRecomm;
    private boolean showJing;
    private PostAdapter postAdapter;
    /**
     * Adapter data: LikePost items mixed with String markers for recommendation rows.
     */
    private List<Object> postList = new ArrayList<>();
    private String channelId;

    private int pageIndex = 1;
    private final int pageCount = 15;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView empty;
    private ListView postListView;
    /**
     * Matches postList index by index: the post author's id, or an empty string for markers and
     * authorless posts.
     */
    private ArrayList<String> userids = new ArrayList<>();
    private boolean isAttention;
    public boolean isLoaded=false;
    private String cloudMth;
    /**
     * The caller's map, which each fetch changes in place by adding the paging fields; while it is
     * null nothing loads.
     */
    private Map<String, Object> map;

    public MyPostListView(Context context, boolean isShow, boolean showDel, boolean showJing) {
        // Arguments are passed on by position, so in the full constructor the third becomes
        // showFollow and the fourth showJing.
        this(context, isShow, showDel, showJing, "");
    }

    public MyPostListView(Context context, boolean isShow, boolean showDel, boolean showJing, String from) {
        this(context, isShow, showDel, showJing, from, null, false, "");
    }

    public MyPostListView(Context context, boolean isShow, boolean showFollow, boolean showDel, String from, View view, boolean hasRecomm, String id) {
        this(context,isShow,showFollow,showDel,from,view,hasRecomm,id,false);
    }

    public MyPostListView(Context context, boolean isShow, boolean showFollow, boolean showJing, String from, View view, boolean hasRecomm, String id, boolean isAttention) {
        this.context = context;
        this.from = from;
        this.showJing = showJing;
        this.view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        this.channelId=id;
        this.hasRecomm=hasRecomm;
        this.isAttention=isAttention;

        empty = (TextView) this.view.findViewById(R.id.empty);
        if(!TextUtils.isEmpty(from)){
            empty.setText("暂无"+from+"，点击重试");
        }
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoRefresh triggers onRefresh, which reloads from page 1.
                smartRefreshLayout.setVisibility(View.VISIBLE);
                smartRefreshLayout.autoRefresh();
            }
        });
        postListView = (ListView) this.view.findViewById(R.id.attention_list_view);
        smartRefreshLayout = (SmartRefreshLayout) this.view.findViewById(R.id.swipe);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);

        if (view != null) {
            // Here view is the optional header parameter, not the inflated layout kept in the
            // field.
            postListView.addHeaderView(view);
        }

        postAdapter = new PostAdapter(context, postList, true, isShow, showFollow, showJing, this, from,isAttention,id);
        postListView.setAdapter(postAdapter);

        //滑出屏幕时释放视频
        postListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public View getView() {
        return view;
    }

    public List<Object> getData() {
        return postList;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Must be called before anything is fetched, since getPosts returns early while map is null;
     * autoRefresh then starts the page-1 load.
     */
    public void initData(int pg, String mCloudMth, Map<String, Object> mMap){
        this.pageIndex=pg;
        this.cloudMth=mCloudMth;
        this.map=mMap;
        smartRefreshLayout.autoRefresh();
        isLoaded=true;
    }

    private void getPosts() {
        if (map == null) {
            return;
        }
        map.put("page",pageIndex);
        map.put("perPage",pageCount);
        // The tr flag is added only when the app setting returns "2", and it stays in the map for
        // later calls.
        if("2".equals(XichuangzhuApplication.getInstance().getFanjian())){
            map.put("tr",true);
        }
        AVCloud.rpcFunctionInBackground(cloudMth, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                // Only a failed first page falls back to the cache, and cached entries that fail
                // to parse are skipped. With no cache, posts stays null and the empty view shows.
                if(pageIndex==1 && (e!=null || posts==null)){
                    List<String> cacheList=(List<String>) SharedPreferenceUtils.get(context,isAttention ? "attention":"channel_"+channelId);
                    if(cacheList!=null){
                        posts=new ArrayList<>();
                        for(String object: cacheList){
                            try{
                                posts.add((LikePost) AVObject.parseAVObject(object));
                            }catch (Exception es){
                                es.printStackTrace();
                            }
                        }
                    }
                }
                if (posts != null && !posts.isEmpty()) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        postList.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore(true);
                    }
                    postList.addAll(posts);
                    try{
                        //插入推荐
                        if(hasRecomm && !(postList.get(3) instanceof String)){
                            postList.add(3,"推荐用户");
                        }
                        if(hasRecomm && !(postList.get(7) instanceof String)){
                            postList.add(7,"推荐话题");
                        }
                    }catch (Exception e1){}
                    // Rebuilt over the whole list after every page so its indices still match
                    // postList after the inserts.
                    userids.clear();
                    for(Object obj : postList){
                        if(obj instanceof LikePost){
                            LikePost lp = (LikePost) obj;
                            if(lp.getUser() != null){
                                userids.add(lp.getUser().getObjectId());
                            }else {
                                userids.add("");
                            }
                        }else {
                            userids.add("");
                        }
                    }
                    postAdapter.notifyDataSetChanged();
                } else {
                    // A failed or empty later page ends paging with no-more-data; on page 1 the
                    // list is hidden and the retry text is shown.
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        //获取失败的处理
                        smartRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();//设置之后，也不使能上拉加载；
                    }
                }
            }
        });
    }

    @Override
    public void onFollow(String userId) {
        updataFollow(userId);
    }

    /**
     * userId must not be null. Every post whose author matches is flagged as followed, then the
     * shared followed-user constant is cleared and the list is redrawn.
     */
    public void updataFollow(String userId){
        for(int i=0; i<userids.size(); i++){
            if(userId.equals(userids.get(i))){
                Object obj = postList.get(i);
                if(obj instanceof LikePost){
                    ((LikePost)obj).setFollowed(true);
                }
            }
        }
        Constant.followedUser="";
        postAdapter.notifyDataSetChanged();
    }

    public void scrollToTop(){
        postListView.setSelection(0);
    }

    //重新设置适配器以刷新
    public void refreshData(){
        if (postListView != null) {
            postListView.setAdapter(postAdapter);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        pageIndex = 1;
        getPosts();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // There is no page cap here, so loading goes on until the server returns an empty or
        // failed page.
        pageIndex++;
        getPosts();
    }
}
