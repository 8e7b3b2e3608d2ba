/*
 * Shows one player's replies in a topic game as a list fetched page by page from a cloud function,
 * with the player's rank entry as a header row. onCreate reads the topic and rank object from the
 * intent. initView then wires the refresh layout and adapter and starts an automatic refresh. The
 * refresh and load-more callbacks set pageIndex before calling getHistory, which rebuilds or
 * extends the shared datas list. datas keeps the rank object at index 0, rendered with the head
 * layout, and later indices hold TopicReply rows with like, comment, report and profile actions.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHistoryActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Topic passed in by the caller; its kind picks both the cloud function queried and the header
     * label, with 2 meaning the 接龙 game and any other value the 飞花 game.
     */
    private TopicModel topicModel;
    /**
     * Rank entry passed in by the caller; its user field supplies the userId for every query, and
     * it is kept as the first element of datas so it renders as the header.
     */
    private AVObject rankObject;
    /**
     * 1-based page number sent to the server; refresh resets it to 1 and load-more raises it, and
     * the callback compares it to 1 to tell a rebuild from an append.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;
    /**
     * Adapter backing list: index 0 holds the rank object and indices 1 onward hold TopicReply
     * objects in server order.
     */
    private List<AVObject> datas = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recycleView;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);

        topicModel = getIntent().getParcelableExtra("topicModel");
        rankObject = getIntent().getParcelableExtra("rankObject");

        // Without both extras the activity stops here, so initView never runs and the layout shows
        // with no adapter or refresh listeners.
        if (topicModel == null || rankObject == null) {
            return;
        }

        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recycleView = (RecyclerView) findViewById(R.id.rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerDecoration(this, 0, 1).setFirstNoDIV(true));
        adapter = new HistoryAdapter();
        recycleView.setAdapter(adapter);
        // Seeding the header before the first request lets it show even if the first page fails,
        // because a failed refresh leaves datas untouched.
        datas.add(rankObject);
        // Triggers the refresh listener, which resets pageIndex to 1 and issues the first request.
        smartRefreshLayout.autoRefresh();
    }

    private void getHistory() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("topicId", topicModel.getObjectId());
        // Requests are scoped to the ranked user from the rank object, not to the logged-in user.
        params.put("userId", rankObject.getAVUser("user").getObjectId());
        params.put("perPage", "20");
        String method = "getUserFeihuas";
        // Kind 2 switches to the jielong query; every other kind uses the feihua query with the
        // same parameters.
        if (topicModel.getKind() == 2) {//接龙
            method = "getUserJielongs";
        }
        AVCloud.rpcFunctionInBackground(method, params, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> objects, AVException avException) {
                // A result counts as success only when there is no exception and at least one
                // reply, so an empty page takes the same path as an error.
                if (avException == null && objects != null && objects.size() > 0) {
                    // A successful first page rebuilds the list as header plus new replies, e.g.
                    // 20 replies give 21 rows; later pages are appended after the rows already
                    // shown.
                    if (pageIndex == 1) {//更新
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                        datas.add(rankObject);
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(objects);
                } else {
                    // On failure or an empty result the first page keeps the rows already shown,
                    // while a later page tells the layout there is no more data so load-more
                    // stops.
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Runs on every outcome, including failures where datas did not change.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // pageIndex rises before the request, so the callback sees a value above 1 and appends
        // instead of rebuilding.
        pageIndex++;
        getHistory();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        pageIndex = 1;
        getHistory();
    }

    /**
     * Passes the reply id to the shared report helper; only the item menu calls this, and only
     * after a login check.
     */
    private void report(String id) {
        CloudUtils.reportTopicReply(this, id);
    }

    /**
     * Renders datas with two layouts, a rank header for row 0 and a game item for every reply row,
     * reading rows from the activity's list by position.
     */
    class HistoryAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HistoryHeadwHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(
                        R.layout.history_head, parent, false));
            } else {
                return new HistoryITEMwHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(
                        R.layout.topic_game_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is bound by the head holder, matching the head layout chosen for view
            // type 0.
            if (position == 0) {
                HistoryHeadwHolder headwHolder = (HistoryHeadwHolder) holder;
                headwHolder.initData(position);

            } else {
                HistoryITEMwHolder itemwHolder = (HistoryITEMwHolder) holder;
                itemwHolder.bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives row 0 the only view type 0, which maps to the head
            // layout; every other position gets its own type and uses the game item layout.
            return position;
        }


        class HistoryHeadwHolder extends RecyclerView.ViewHolder {

            public HistoryHeadwHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.rank_avatar);
                this.name = itemView.findViewById(R.id.rank_name);
                this.num = itemView.findViewById(R.id.rank_num);
                this.vip = itemView.findViewById(R.id.rank_vip);
                this.convertView = itemView;
            }

            private XCRoundRectImageView avatar;
            private View convertView;

            private TextView name;
            private TextView num;
            private ImageView vip;

            public void initData(int position) {

                // Reads the row from datas, which at position 0 is the rank object.
                final AVObject rankObject = datas.get(position);
                final AVUser user = rankObject.getAVUser("user");
                // Any exception while building or loading the avatar URL is swallowed, leaving the
                // avatar view as it was.
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), avatar);
                } catch (Exception e) {
                }
                name.setText(user.getUsername());
                // The count is the rank object's repliesCount with a suffix chosen by topic kind,
                // e.g. 12 with kind 2 shows "12 接龙".
                if (topicModel.getKind() == 2) {//接龙
                    num.setText(rankObject.getInt("repliesCount") + " 接龙");
                } else {
                    num.setText(rankObject.getInt("repliesCount") + " 飞花");
                }
                if (Utils.isVip(user)) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag extra tells the profile screen whether the shown user's id
                        // equals the logged-in user's id.
                        AVUser mUser = AVUser.getCurrentUser();
                        String myId = "";
                        if (mUser != null) {
                            myId = mUser.getObjectId();
                        }
                        String userId = user.getObjectId();
                        Intent i = new Intent(GameHistoryActivity.this, MyHomePageActivity.class);
                        i.putExtra("back", "返回");
                        i.putExtra("user", user);
                        i.putExtra("flag", myId.equals(userId));
                        startActivity(i);
                    }
                });
            }
        }


        private class HistoryITEMwHolder extends RecyclerView.ViewHolder {
            private LinearLayout root;
            private XCRoundRectImageView head;
            private TextView name;
            private TextView title;
            private TextView content;
            private TextView time;
            private TextView commCounts;
            private TextView likeCounts;
            private ImageView menu;
            private ImageView likeView;
            private LinearLayout commLine;
            private LinearLayout likeLine;
            private TextView work;


            public HistoryITEMwHolder(View view) {
                super(view);

                root = (LinearLayout) view.findViewById(R.id.game_root);
                head = (XCRoundRectImageView) view.findViewById(R.id.img_avatar);
                menu = (ImageView) view.findViewById(R.id.img_menu);
                name = (TextView) view.findViewById(R.id.author_name);
                title = (TextView) view.findViewById(R.id.title);
                content = (TextView) view.findViewById(R.id.content);
                time = (TextView) view.findViewById(R.id.date_time);
                commCounts = (TextView) view.findViewById(R.id.comments_count);
                likeCounts = (TextView) view.findViewById(R.id.likes_count);
                likeView = (ImageView) view.findViewById(R.id.like_view);
                commLine = (LinearLayout) view.findViewById(R.id.comm_line);
                likeLine = (LinearLayout) view.findViewById(R.id.like_line);
                work = view.findViewById(R.id.work);


            }

            public void bindData(int position) {

                // Skips any row that is not a TopicReply, such as the rank object at index 0.
                if (!(datas.get(position) instanceof TopicReply)) {
                    return;
                }
                final TopicReply topicReply = (TopicReply) datas.get(position);

                ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);
                name.setText(topicReply.getUser().getUsername());
                content.setText(topicReply.getContent());
                time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
                commCounts.setText(topicReply.getCommCount() + "");
                likeCounts.setText(topicReply.getLikeCount() + "");
                likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);

                final Works works = topicReply.getWors();
                // When the reply carries no work the line is hidden, and a GONE view receives no
                // clicks, so the listener below never runs with a null work.
                if (works != null) {//该飞花相关的作品信息
                    work.setVisibility(View.VISIBLE);
                    work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
                } else {
                    work.setVisibility(View.GONE);
                }
                work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // The stored TRANS_LAYOUT preference picks the detail screen: value 2
                        // opens PoetryDetSecActivity, any other value PoetryDetailAct, and the
                        // work is passed under the Works class's simple name.
                        if (SharedParametersService.getIntValue(GameHistoryActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetailAct.class);
                        }
                        intent.putExtra(Works.class.getSimpleName(), works);
                        startActivity(intent);
                    }
                });

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(GameHistoryActivity.this, TopicCommListActivity.class).putExtra("topicReply", topicReply));
                    }
                });

                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns early when the reply has no user, so no profile screen opens.
                        if (topicReply.getUser() == null) return;
                        AVUser mUser = AVUser.getCurrentUser();
                        String myId = "";
                        if (mUser != null) {
                            myId = mUser.getObjectId();
                        }
                        String userId = topicReply.getUser().getObjectId();
                        Intent i = new Intent(GameHistoryActivity.this, MyHomePageActivity.class);
                        i.putExtra("back", "返回");
                        i.putExtra("user", topicReply.getUser());
                        i.putExtra("flag", myId.equals(userId));
                        startActivity(i);
                    }
                });
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu holds a single report entry, so position 0 is the only index
                        // the item listener can receive.
                        final List<String> menus = new ArrayList<>();
                        menus.add("举报");
                        final MenuDialog.Builder builder = new MenuDialog.Builder(GameHistoryActivity.this);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Without a login the login screen starts instead and the dialog
                                // is left open.
                                if (AVUser.getCurrentUser() == null) {

                                    startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                                    return;
                                }
                                if (position == 0) {
                                    report(topicReply.getObjectId());
                                }
                                builder.dismiss();
                            }
                        });
                    }
                });
                commLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Commenting requires a login; otherwise the login screen opens and the
                        // comment screen does not.
                        if (AVUser.getCurrentUser() == null) {

                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(GameHistoryActivity.this, TopicCommentActivity.class);
                        intent.putExtra("topicReply", topicReply);
                        startActivity(intent);
                    }
                });
                likeLine.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (AVUser.getCurrentUser() == null) {

                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("topicReplyId", topicReply.getObjectId());

                        // The reply's current liked state picks like or unlike; the count and icon
                        // change only after the cloud call reports succeeded, e.g. a count of 5
                        // becomes 6 on like and 4 on unlike.
                        if (!topicReply.isLiked()) {
                            AVCloud.callFunctionInBackground("likeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                public void done(HashMap<String, Boolean> retMap, AVException avException) {
                                    if (avException == null) {
                                        if (retMap != null && retMap.get("succeeded")) {
                                            // The change is written into the same TopicReply held
                                            // in datas, so a row rebound after scrolling shows the
                                            // updated count and heart.
                                            topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                            topicReply.setLiked(true);
                                            likeView.setImageResource(R.drawable.heart_on);

                                            likeCounts.setText(topicReply.getLikeCount() + "");
                                        }
                                    }
                                }
                            });

                        } else {
                            AVCloud.callFunctionInBackground("unlikeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                public void done(HashMap<String, Boolean> retMap, AVException avException) {
                                    if (avException == null) {
                                        if (retMap != null && retMap.get("succeeded")) {
                                            topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                            topicReply.setLiked(false);
                                            likeView.setImageResource(R.drawable.heart_off);

                                            likeCounts.setText(topicReply.getLikeCount() + "");
                                        }
                                    }
                                }
                            });

                        }
                    }
                });

            }
        }

    }


}
