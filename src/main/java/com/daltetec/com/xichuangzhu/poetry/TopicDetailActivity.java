/*
 * Shows one topic: a header with its type, title, description, date, item count and cover, plus
 * two pager tabs that list the topic's posts from cloud functions, newest and hottest. The topic
 * arrives either as a parcel in the intent or as an id that is fetched first; either way inital()
 * wires the views only once topicModel is set. The share, collect and write buttons are handled in
 * onClick. The write path starts an editor for a result, and onActivityResult then attaches the
 * new post id held in Constant.staticPostID to this topic and reloads the first tab.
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

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener,
        OnRefreshListener {
    private TopicModel topicModel;
    private ViewPager viewPager;
    private TextView titleTxt;
    private MyAdapter adapter;
    /**
     * One list per pager page, appended in the order the adapter instantiates pages; refresh,
     * load-more and the post-added reload all pick an entry by pager position.
     */
    private List<MyPostRecycleView> recycleViews = new ArrayList<>();
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    /**
     * Request code for the editor screens started in openNormalWrite; onActivityResult acts only
     * on this code.
     */
    public static final int REQURST_COD = 19;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Whether the current user has collected this topic; it picks the collect icon and whether a
     * tap calls likeTopic or unlikeTopic.
     */
    private boolean isColl = false;
    /**
     * Set only when the screen is opened with an id instead of a parceled topic.
     */
    private String topicId;
    private RelativeLayout writeTopic;
    private ImageView share, collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Clears any post id left from earlier, so that onActivityResult attaches only an id set
        // after this screen opened.
        Constant.staticPostID = "";
        topicModel = getIntent().getParcelableExtra("topic");
        topicId = getIntent().getStringExtra("topicId"); //其他界面跳转进来
        // With neither a parcel nor a non-empty id, no views are wired and the screen stays blank.
        if (topicModel != null)
            inital();
        else if(!TextUtils.isEmpty(topicId))
           getTopic();
    }

    /**
     * Requires topicModel to be non-null, since checkColl, initHeader and initVp all read it; it
     * runs either directly from onCreate or from the fetch callback.
     */
    private void inital() {
        share = (ImageView) findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        collect = (ImageView) findViewById(R.id.button_two);
        collect.setImageResource(R.drawable.collection_off);
        collect.setVisibility(View.VISIBLE);
        collect.setOnClickListener(this);
        writeTopic = (RelativeLayout) findViewById(R.id.writing_topic);
        writeTopic.setOnClickListener(this);

        checkColl();
        initHeader();
        initVp();
    }

    private void getTopic() {
        AVQuery<TopicModel> query = new AVQuery<>("Topic");
        // Fetches the Topic record by id in the background; on success it stores the result in the
        // activity field (not the callback parameter) and only then builds the views.
        query.getInBackground(topicId, new GetCallback<TopicModel>() {
            @Override
            public void done(TopicModel topicModel, AVException e) {
                // On an error or a null result nothing is shown and no message is given.
                if(e == null&&topicModel != null){
                    TopicDetailActivity.this.topicModel = topicModel;
                    inital();
                }
            }
        });
    }

    /**
     * 检查收藏状态
     */
    private void checkColl() {
        // Asks the cloud function checkLikeTopic whether the user has collected the topic; the
        // result is cast straight to boolean.
        Map<String, Object> map = new HashMap();
        map.put("topicId", topicModel.getObjectId());
        AVCloud.callFunctionInBackground("checkLikeTopic", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    isColl = (boolean) object;
                    setCollect();
                } else {
                    isColl = false;
                    setCollect();
                }
            }
        });
    }

    private void setCollect() {
        // Guards against the callback arriving before the collect button has been looked up.
        if (collect == null) return;
        collect.setImageResource(isColl ? R.drawable.collection_on : R.drawable.collection_off);

    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void initHeader() {
        TextView topicType = (TextView) findViewById(R.id.topic_type);
        TextView topicName = (TextView) findViewById(R.id.topic_name);
        TextView topicTime = (TextView) findViewById(R.id.topic_time);
        ImageView topicImg = (ImageView) findViewById(R.id.topic_img);
        TextView topicCount = (TextView) findViewById(R.id.topic_count);
        TextView topicDesc = (TextView) findViewById(R.id.topic_desc);
        topicDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayout() is null until the text has been laid out, so taps before that are
                // ignored.
                if (topicDesc.getLayout() != null){
                    // Toggles between collapsed and expanded: a layout of exactly three lines is
                    // read as collapsed and expanded fully, any other count collapses it to three
                    // lines.
                    if (topicDesc.getLayout().getLineCount() == 3){
                        topicDesc.setMaxLines(Integer.MAX_VALUE);
                    }else{
                        topicDesc.setMaxLines(3);
                    }
                }


            }
        });
        // Kind 0 and 1 get their own labels, while 2 and 3 share the same label; any other kind
        // leaves the label empty.
        int type = topicModel.getKind();
        String topicTypeTxt = "";
        switch (type) {
            case 0:
                topicTypeTxt = getString(R.string.f_huodong); //活动
                break;
            case 1:
                topicTypeTxt = getString(R.string.f_zhengji); // 征集
                break;
            case 2:
                topicTypeTxt = getString(R.string.f_youxi);  // 游戏
                break;
            case 3:
                topicTypeTxt = getString(R.string.f_youxi);  // 游戏
                break;
        }
        topicType.setText(topicTypeTxt);
        topicName.setText(topicModel.getTitle());
        topicDesc.setText(topicModel.getDesc());
        topicDesc.setVisibility(View.VISIBLE);
        topicTime.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
        // Concatenating with an empty string turns the numeric count into text for setText.
        topicCount.setText("" + topicModel.getItemCounts());
        // Sizes the cover to the screen width minus 30dp of margins, at a 600:1400 aspect ratio.
        // For example, a 1080px screen at density 3 gives 1080 − 90 = 990px wide and 990 × 600 /
        // 1400 ≈ 424px high.
        int width = Utils.getScreenWidth(this) - Utils.dip2px(this,30);
        topicImg.getLayoutParams().height = (int) (width *600/1400f);
        ImageUtils.loadImage(topicModel.getCover(), topicImg);
    }

    private void initVp() {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        titleTxt = (TextView) findViewById(R.id.title_text);
        titleTxt.setText(topicModel.getTitle());
        viewPager = (ViewPager) findViewById(R.id.topic_vp);
        tabLayout = (TabLayout) findViewById(R.id.topic_tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.topic_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // The offset is 0 when the header is fully open and reaches −totalScrollRange when
                // it is collapsed. The toolbar title fades in as the header collapses: with a
                // range of 400 and an offset of −200, the alpha is 0.5.
                float rate = Math.abs(i) / (float) totalScrollRange;
                titleTxt.setAlpha(rate);
            }
        });
        tabLayout.setSelectedTabIndicatorColor((this.getResources().getColor(R.color.app_theme_color)));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), this.getResources().getColor(R.color.app_theme_color));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        // Tab labels come from the adapter's getPageTitle, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-enables load-more on each page switch, since a no-more-data state reached on
                // one tab would otherwise block loading on the other.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The refresh layout is shared by both pages, so its load-more and refresh events are
        // forwarded to the list at the current pager index.
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    /**
     * Supplies exactly two pages, newest and hottest, each backed by a freshly built
     * MyPostRecycleView.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed and rebuild it
            // when the adapter is notified.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new list bound to the shared refresh layout and appends it to
            // recycleViews. The list starts from page 1 with the cloud method for that position
            // and the topic id map; the final flag is true only for the first page.
            MyPostRecycleView recycleView = new MyPostRecycleView(TopicDetailActivity.this, true, false,false,smartRefreshLayout);
            recycleViews.add(recycleView);
            recycleView.initData(1, getMethod(position), getMap(),position == 0);
            View view = recycleView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.zuinew) : getString(R.string.zuihot);
        }

    }

    /**
     * Position 0 maps to the newest-posts cloud function and any other position to the hot-posts
     * one.
     */
    public String getMethod(int position) {
        return
                position == 0 ? "getLatestTopicPosts" : "getHotTopicPosts";
    }

    public Map<String, Object> getMap() {
        // A new map is built on each call, holding only the topic id, which every cloud call in
        // this screen sends.
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicModel.getObjectId());
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_one:
                // These fields are inherited from the base activity and are read by
                // showSharePopupWindow; the share title is the topic title with a fixed suffix.
                targetUrl = "http://wechat.sharehost.example/topic/" + topicModel.getObjectId();
                userImg = topicModel.getCover();
                shType = 1;
                title = topicModel.getTitle() + "·竹雨诗影";
                content = topicModel.getDesc();
                showSharePopupWindow();
                break;
            case R.id.button_two:
                // Collecting needs a signed-in user; without one the login screen opens and
                // nothing else happens.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (isColl)      //已收藏->取消
                        doUnColle();
                    else           //未收藏->收藏
                        doColle();
                }
                break;
            case R.id.writing_topic:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // A topic with no channel opens the create-menu dialog; otherwise the editor
                    // for that channel is opened.
                    String channel = topicModel.getChannel();
                    if (TextUtils.isEmpty(channel)) {
                        initPopWindow();
                    } else
                        openNormalWrite(channel);  //专题发表帖子使用
                }
                break;
        }
    }

    private void doColle() {
        Map<String, Object> map = new HashMap();
        map.put("topicId", topicModel.getObjectId());
        AVCloud.callFunctionInBackground("likeTopic", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    // The likeTopic result becomes the new collected state; on error the state and
                    // icon stay unchanged.
                    isColl = (boolean) object;
                    setCollect();
                }
            }
        });
    }

    private void doUnColle() {
        Map<String, Object> map = new HashMap();
        map.put("topicId", topicModel.getObjectId());
        AVCloud.callFunctionInBackground("unlikeTopic",
                map, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null) {
                            // The result is inverted, so a true reply from unlikeTopic marks the
                            // topic as not collected.
                            isColl = !(boolean) object;
                            setCollect();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted; only a non-empty post id decides whether anything is
        // attached.
        if (requestCode == REQURST_COD) {
            if (!TextUtils.isEmpty(Constant.staticPostID)) {
                addPostToTopic();
            }
        }
    }

    private void addPostToTopic() {
        Map<String, Object> params = new HashMap<>();
        // The post id comes from the shared static field, not from the result intent.
        params.put("postId", Constant.staticPostID);
        params.put("topicId", topicModel.getObjectId());
        AVCloud.callFunctionInBackground("addPostToTopic", params, new
                FunctionCallback<Object>() {
                    public void done(Object success, AVException e) {
                        // The id is cleared before the error check, so a failed attach is dropped
                        // and not retried on a later return.
                        Constant.staticPostID = "";
                        // On success the newest tab is reloaded from page 1, so the new post
                        // appears in it.
                        if (e == null) {
                            //刷新界面
                            recycleViews.get(0).initData(1, getMethod(0), getMap(), true);
                        }
                    }
                });

    }

    private void initPopWindow() {

        CreateMenuDialog menuDialog = new CreateMenuDialog(this, true);
        menuDialog.show();
    }

    private void openNormalWrite(String channelId) {
        Intent intent;
        // Two channel ids open the audio-recording screen and skip the editor flags below.
        if (channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("channelId", channelId);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            intent.putExtra("channelId", channelId);
            // The four flags tell NormalWriteActivity which fields to show (work, image) and which
            // to require. Each listed channel id gets a fixed combination; for example, the first
            // case shows an image field but requires nothing.
            switch (channelId) {
                case "5b703c4ba22b9d0031849e61":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                case "56ebdd3f731956005d0d557f":
                case "56ebd9b4816dfa0052dc3618":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);
                    break;
                case "5a25149b0b616000459af427":
                case "56ebdbaf731956005c24be9a":
                case "5aefccf8fb4ffe0068c149d3":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                // Unlisted channels show both fields and require neither.
                default:
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
            }
        }
        // Both paths use the same request code, so onActivityResult handles a post from either
        // screen the same way.
        startActivityForResult(intent, REQURST_COD);
    }

}
