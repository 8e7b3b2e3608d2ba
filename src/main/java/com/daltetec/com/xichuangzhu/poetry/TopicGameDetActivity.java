/*
 * Shows one topic's detail screen: a header with the topic's label, title, description, date, item
 * count and cover image, above a two-page pager of post lists. The topic comes from the launching
 * intent, or is fetched by id in the background, and only then are the views wired up. Each pager
 * page is a BaseRecyView kept in myTopicGameRecViews, and the shared SmartRefreshLayout's refresh
 * and load-more callbacks go to whichever page is current. The toolbar offers sharing and, for
 * logged-in users, writing a new post; a successful post refreshes the first page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.BaseRecyView;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.MyGameRankView;
import com.daltetec.com.xichuangzhu.utils.MyTopicGameRecView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TopicGameDetActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private TopicModel topicModel;
    private SmartRefreshLayout smartRefreshLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled by MyAdapter.instantiateItem in instantiation order; the refresh callbacks and
     * onPageSelected index it by pager position.
     */
    private List<BaseRecyView> myTopicGameRecViews = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private MyAdapter adapter;
    private TextView titleTxt;
    private ImageView share;
    private RelativeLayout writeTopic;
    private String topicId;
    /**
     * Request code for the compose screen, matched again in onActivityResult.
     */
    public static int REQUEST_COD = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_game_det);
        topicModel = getIntent().getParcelableExtra("topic");
        topicId = getIntent().getStringExtra("topicId");
        // A parcelled topic is used at once; otherwise the id is fetched. If the intent carries
        // neither, inital never runs and no header, pager or listeners are set up.
        if (topicModel != null) {
            inital();
        } else {
            if (!TextUtils.isEmpty(topicId)) {
                getTopic();
            }
        }
    }

    /**
     * Loads the topic from the "Topic" class by id off the main thread; on error or a null result
     * the callback does nothing and the screen stays unpopulated.
     */
    private void getTopic() {
        AVQuery<TopicModel> query = new AVQuery<>("Topic");
        query.getInBackground(topicId, new GetCallback<TopicModel>() {
            @Override
            public void done(TopicModel topicModel1, AVException e) {
                if (e == null && topicModel1 != null) {
                    topicModel = topicModel1;
                    inital();
                }
            }
        });
    }

    /**
     * smartRefreshLayout is assigned here before initVp, because the pager's page views are built
     * with it.
     */
    private void inital() {
        share = findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        writeTopic = findViewById(R.id.writing_topic);
        writeTopic.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        initHeader();
        initVp();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    private void initHeader() {
        TextView topicType = findViewById(R.id.topic_type);
        TextView topicName = findViewById(R.id.topic_name);
        TextView topicTime = findViewById(R.id.topic_time);
        ImageView topicImg = findViewById(R.id.topic_img);
        TextView topicCount = findViewById(R.id.topic_count);
        final TextView desc = findViewById(R.id.topic_desc);
        // Toggles the description between three lines and unlimited. A line count of exactly 3 is
        // read as collapsed; a null layout means the text has not been laid out yet, so the tap is
        // ignored.
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (desc.getLayout() != null) {
                    if (desc.getLayout().getLineCount() == 3) {
                        desc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        desc.setMaxLines(3);
                    }
                }
            }
        });

        // kind 0 and kind 1 each get their own label, kinds 2 and 3 share one, and any other kind
        // shows an empty label.
        int kind = topicModel.getKind();
        topicType.setText(kind == 0 ? getString(R.string.f_huodong) : kind == 1 ? getString(R.string.f_zhengji)
                : (kind == 2 || kind == 3) ? getString(R.string.f_youxi) : "");
        topicName.setText(topicModel.getTitle());
        desc.setText(topicModel.getDesc());
        desc.setVisibility(View.VISIBLE);
        topicTime.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
        topicCount.setText(topicModel.getItemCounts() + "");
        // Cover height is 3/7 of the screen width in integer pixels, e.g. 1080 px wide gives 3240
        // / 7 = 462 px.
        topicImg.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * 3 / 7;
        ImageUtils.loadImage(topicModel.getCover(), topicImg);

    }

    private void initVp() {
        titleTxt = findViewById(R.id.title_text);
        titleTxt.setText(topicModel.getTitle());
        viewPager = findViewById(R.id.topic_vp);
        tabLayout = findViewById(R.id.topic_tab);
        appBarLayout = findViewById(R.id.topic_appbar);
        // Fades the toolbar title in as the app bar collapses: i runs from 0 down to minus the
        // total scroll range, so with a range of 600 an offset of -300 gives alpha 0.5.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                float offset = Math.abs(i);
                float alpha = offset / (float) totalScrollRange;
                titleTxt.setAlpha(alpha);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The guard skips pages whose view has not been created and added to the list yet.
                if (i < myTopicGameRecViews.size()) {
                    BaseRecyView myRecyclerRefreshListener = myTopicGameRecViews.get(i);
                    myRecyclerRefreshListener.attachrec();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Assumes the list entry at the current pager index is that page's view, which holds when
        // pages were instantiated in position order.
        BaseRecyView baseRecyView = myTopicGameRecViews.get(viewPager.getCurrentItem());
        baseRecyView.onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        BaseRecyView baseRecyView = myTopicGameRecViews.get(viewPager.getCurrentItem());
        baseRecyView.onRefresh();
    }


    /**
     * Always provides two pages: position 0 is the latest-posts list and any other position is the
     * ranking view.
     */
    private class MyAdapter extends PagerAdapter {

        private MyAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = null;
            if (position == 0) {
                // Each call builds a fresh page view and appends it to myTopicGameRecViews; only
                // the first page is attached with attachrec and loaded with its position.
                MyTopicGameRecView myTopicGameRecView = new MyTopicGameRecView(TopicGameDetActivity.this, topicModel, smartRefreshLayout);
                myTopicGameRecViews.add(myTopicGameRecView);
                myTopicGameRecView.attachrec();
                myTopicGameRecView.initData(position);
                v = myTopicGameRecView.getView();
                container.addView(v);
            } else {
                MyGameRankView myGameRankView = new MyGameRankView(TopicGameDetActivity.this, topicModel, smartRefreshLayout);
                myTopicGameRecViews.add(myGameRankView);
                myGameRankView.initData();
                v = myGameRankView.getView();
                container.addView(v);
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view from the container; the entry in myTopicGameRecViews stays.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.zuinew) : getString(R.string.paihang);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged discard and rebuild both pages instead of keeping
            // the existing ones.
            return POSITION_NONE;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_one:
                // Fills the share fields of the base activity (link built from the topic's object
                // id, cover, type 1, title with a fixed suffix, description) and then opens its
                // share popup.
                targetUrl = "http://wechat.app.example/topic/" + topicModel.getObjectId();
                userImg = topicModel.getCover();
                shType = 1;
                title = topicModel.getTitle() + "·竹雨诗影";
                content = topicModel.getDesc();
                showSharePopupWindow();
                break;
            case R.id.writing_topic:
                // Guests are sent to login with no result expected; logged-in users open the
                // compose screen with the topic, and its result comes back in onActivityResult.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicGameDetActivity.this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(TopicGameDetActivity.this, TopicCommentActivity.class)
                            .putExtra("topic", topicModel), REQUEST_COD);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COD && resultCode == RESULT_OK) {
            // Refreshes only the first (latest) page after a successful post, and only when at
            // least two page views have been registered.
            if (myTopicGameRecViews != null && myTopicGameRecViews.size() > 1) {
                myTopicGameRecViews.get(0).onRefresh();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
