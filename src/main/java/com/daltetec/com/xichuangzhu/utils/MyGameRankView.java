/*
 * Shows a topic's game reply ranking in a RecyclerView, optionally topped by a card with the
 * current user's own rank. A refresh first calls the per-user cloud function for the topic kind (2
 * or 3). When that result has replies it goes at index 0 of datas, and only then is page 1 of the
 * full ranking requested, so the card always comes before the rows. onLoad appends later pages,
 * capped at five pages of 20. The refresh layout comes from the caller and its refresh and
 * load-more states are finished from the callbacks here; tapping a row or the card opens the
 * history screen for that rank entry.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.GameHistoryActivity;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kind:  TopicKind  2:接龙； 3:飞花
 */

public class MyGameRankView extends BaseRecyView {
    private Context context;
    private View view;

    private TopicModel topicModel;
    private RecyclerView recycleView;
    private RankAdapter rankAdapter;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Page number sent to the server, starting at 1; initData and onRefresh reset it to 1 and
     * onLoad advances it.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;
    /**
     * Adapter data: the user's own rank object at index 0 when hasHead is true, then the ranking
     * rows in server order.
     */
    private List<AVObject> datas = new ArrayList<>();
    /**
     * True when datas[0] is the user's own rank card; it shifts row indices by one and decides
     * which holder position 0 gets.
     */
    private boolean hasHead=true;
    /**
     * Shown instead of the list when page 1 fails or comes back empty; tapping it reruns the full
     * two-step refresh.
     */
    private TextView empty;

    public MyGameRankView(Context context, final TopicModel topicModel, SmartRefreshLayout smartRefreshLayout) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view,null);
        this.topicModel = topicModel;
        recycleView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new RankAdapter();
        recycleView.setAdapter(rankAdapter);
        this.smartRefreshLayout = smartRefreshLayout;
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }
    public View getView(){
        return view;
    }

    @Override
    public void attachrec() {
        // Clears the no-more-data flag that loadDataFromSer sets on the caller's layout, so
        // load-more works again.
        smartRefreshLayout.setNoMoreData(false);//恢复数据的状态
    }

    /**
     * Resets to page 1 and runs the two-step load, with the same effect as onRefresh.
     */
    public void initData() {
        pageIndex = 1;
        getMyRank();
    }

    /**
     * Step one of a refresh, fetching only the current user's entry for this topic. Kind 2 selects
     * the jielong function and kind 3 the feihua one; any other kind leaves the name empty.
     */
    private void getMyRank() {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicModel.getObjectId());
        String mthName="";
        if (topicModel.getKind() == 2) {// 2:接龙
            mthName="getMyJielongReplyRanks";
        }else if (topicModel.getKind() == 3) {//3:飞花
            mthName="getMyFeihuaReplyRanks";
        }
        AVCloud.rpcFunctionInBackground(mthName, map, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                // The list is cleared here rather than in loadDataFromSer so the card is placed
                // before page 1 rows are appended; an error or a null result still clears the old
                // data.
                datas.clear();
                if (e == null && object != null) {
                    // A zero repliesCount gives no card, so the ranking rows start at index 0.
                    if(object.getInt("repliesCount") != 0) {
                        hasHead=true;
                        datas.add(object);
                    }else {
                        hasHead=false;
                    }
                }else {
                    hasHead=false;
                }
                rankAdapter.notifyDataSetChanged();
                // Page 1 is requested only after this callback, whatever its outcome, which keeps
                // the card ahead of the rows.
                loadDataFromSer();
            }
        });
    }


    @Override
    public void onLoad() {
        // The page is incremented before the fetch, so the cap check in loadDataFromSer sees the
        // new value and the call that reaches page 6 ends paging.
        pageIndex++;
        loadDataFromSer();
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        getMyRank();
    }

    //加载数据
    private void loadDataFromSer() {
        // Paging is capped at five pages, so with 20 per page at most 100 ranking rows are loaded,
        // plus the card.
        if(pageIndex>5){
            smartRefreshLayout.finishLoadMoreWithNoMoreData();//设置之后，也不使能上拉加载；
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        map.put("topicId", topicModel.getObjectId());
        String mthName="";
        if (topicModel.getKind() == 2) {// 2:接龙
            mthName="getJielongReplyRanks";
        }else if (topicModel.getKind() == 3) {//3:飞花
            mthName="getFeihuaReplyRanks";
        }
        AVCloud.rpcFunctionInBackground(mthName, map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On success, page 1 finishes the refresh and later pages finish load-more; new
                // rows are appended after whatever getMyRank put in datas.
                if (e == null && list != null && list.size() > 0) {
                    recycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(list);
                    rankAdapter.notifyDataSetChanged();
                } else {
                    // An empty or failed page 1 hides the whole list, including any card already
                    // added, and shows the retry text; on later pages it is treated as the end of
                    // the ranking.
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        //获取失败的处理
                        recycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }


    class RankAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // With a card, each position returns its own index as view type, so only position 0
            // gets type 0 and the head layout. Every other position, and every position when there
            // is no card, gets the row layout.
            if(hasHead){
                return position;
            }else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RankHeadwHolder(LayoutInflater.from(context).inflate(R.layout.rank_head, parent, false));
            } else {
                return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is bound as the head only when hasHead, which matches the type chosen in
            // getItemViewType.
            if (position == 0&&hasHead) {
                ((RankHeadwHolder) holder).initData(position);
            } else {
                ((RankViewHolder) holder).initData(position);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the card too, since it is stored in datas.
            return datas.size();
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView rank;
            TextView name;
            TextView num;
            ImageView vip;
            private View convertView;

            public RankViewHolder(View convertView) {
                super(convertView);
                avatar = (XCRoundRectImageView) convertView.findViewById(R.id.rank_avatar);
                name = (TextView) convertView.findViewById(R.id.rank_name);
                rank = (TextView) convertView.findViewById(R.id.rank_num);
                num = (TextView) convertView.findViewById(R.id.content_num);
                vip = (ImageView) convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
            }

            /**
             * i is the adapter position and indexes datas directly, card included.
             */
            public void initData(int i) {
                final AVObject avObject = datas.get(i);
                AVUser avUser = avObject.getAVUser("user");
                // Any exception while building the avatar URL, such as a user with no avatar file,
                // is swallowed and the image is left as it was.
                try {
                    String url = Utils.getImgUrl(avUser.getAVFile("avatar").getUrl(), 200);
                    ImageUtils.loadImage(url, avatar);
                } catch (Exception e) {

                }
                name.setText(avUser.getUsername());
                // The shown rank comes from the position. With a card the first row sits at index
                // 1 and shows 1; without one, index 0 shows 1.
                if(hasHead){
                    rank.setText(i + "");
                }else {
                    rank.setText(i+1 + "");
                }
                num.setText(avObject.getInt("repliesCount") + "");
                // Rows at positions 0 to 5 get the larger theme-coloured count; from position 6 on
                // the count is smaller and grey.
                if (i < 6) {
                    num.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    num.setTextSize(20);
                } else {
                    num.setTextColor(context.getResources().getColor(R.color.color_8b));
                    num.setTextSize(16);
                }
                if (Utils.isVip(avUser)) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the history screen with the topic and this row's rank object as
                        // extras.
                        context.startActivity(new Intent(context, GameHistoryActivity.class).putExtra("topicModel", topicModel).putExtra("rankObject", avObject));
                    }
                });
            }
        }

        class RankHeadwHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView rank;
            TextView name;
            TextView num;
            ImageView vip;
            private View convertView;

            public RankHeadwHolder(View convertView) {
                super(convertView);
                avatar = (XCRoundRectImageView) convertView.findViewById(R.id.rank_avatar);
                name = (TextView) convertView.findViewById(R.id.rank_name);
                rank = (TextView) convertView.findViewById(R.id.rank_num);
                num = (TextView) convertView.findViewById(R.id.content_num);
                vip = (ImageView) convertView.findViewById(R.id.rank_vip);

                this.convertView = convertView;
            }

            public void initData(final int i) {
                final AVObject avObject = datas.get(i);

                // Hidden when the own-rank object is missing or has no replies; getMyRank normally
                // keeps such objects out of datas.
                if(avObject==null || avObject.getInt("repliesCount") == 0){
                    convertView.setVisibility(View.GONE);
                }else {
                    if (avObject == null) {
                        name.setText("游客");
                        rank.setText("暂无排名");
                        num.setText("0");
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AVUser.getCurrentUser() == null) {//未登录
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            }
                        });
                    } else {
                        final AVUser avUser = avObject.getAVUser("user");
                        try {
                            String url = Utils.getImgUrl(avUser.getAVFile("avatar").getUrl(), 200);
                            ImageUtils.loadImage(url, avatar);
                        } catch (Exception e) {
                        }
                        name.setText(avUser.getUsername());
                        num.setText(avObject.getInt("repliesCount") + "");
                        // The rank comes from the server object: 0 means unranked, and ranks 1 to
                        // 5 get the highlighted count style.
                        int rankNum=avObject.getInt("rank");
                        if (rankNum == 0) {
                            rank.setText("暂无排名");
                        }else {
                            rank.setText("排名" + rankNum + "");
                            if(rankNum<6){
                                num.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                                num.setTextSize(20);
                            }else {
                                num.setTextColor(context.getResources().getColor(R.color.color_8b));
                                num.setTextSize(16);
                            }
                        }
                        if (Utils.isVip(avUser)) {
                            vip.setVisibility(View.VISIBLE);
                        } else {
                            vip.setVisibility(View.GONE);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, GameHistoryActivity.class).putExtra("topicModel", topicModel).putExtra("rankObject", avObject));
                            }
                        });
                    }
                }
            }
        }
    }
}
