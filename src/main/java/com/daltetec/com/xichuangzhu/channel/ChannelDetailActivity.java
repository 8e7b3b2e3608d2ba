/*
 * Shows one channel, passed in the "channel" intent extra: a header with name, description and a
 * join toggle, and a two-tab ViewPager of posts. Each tab is a MyPostRecycleView fed by a cloud
 * method, and both tabs share one SmartRefreshLayout whose refresh and load-more events go to the
 * tab on screen. Joining or leaving calls a cloud function and, on success, broadcasts
 * ChannelCircleActivity.channel_action so that screen updates its lists. The add button opens a
 * writing or recording screen chosen by channel id, and returning from it refreshes the first tab
 * when Constant.staticPostID is set.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDetailActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private TextView chName, chDesc, chJoin, titleTxt;
    private RelativeLayout add;
    private Channel channel;
    private ViewPager viewPager;
    private MyAdapter adapter;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Filled by instantiateItem in the order pages are created, and read by the pager's current
     * index in onLoadMore, onRefresh and onActivityResult.
     */
    private List<MyPostRecycleView> recycleViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        // Must be present: initView reads it straight away with no null check.
        channel = getIntent().getParcelableExtra("channel");
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        chName = (TextView) findViewById(R.id.ch_name);
        chDesc = (TextView) findViewById(R.id.ch_desc);
        chJoin = (TextView) findViewById(R.id.ch_join);
        add = (RelativeLayout) findViewById(R.id.ch_add);
        // The publish button is hidden for channels that do not allow posting, so doAdd is only
        // reachable when posting is allowed.
        if (!channel.allowPublish())
            add.setVisibility(View.GONE);
        chJoin.setOnClickListener(this);
        add.setOnClickListener(this);

        chName.setText(channel.getName());
        chDesc.setText(channel.getDesc());
        // The join button's text and selected state mirror the subscription and are kept in step
        // with it by doJoin after each successful call.
        if (channel.isSubscribed()) {
            chJoin.setText("已加入");
            chJoin.setSelected(true);
        } else {
            chJoin.setText("加入");
            chJoin.setSelected(false);
        }
        initVp();
    }

    private void initVp() {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        titleTxt = (TextView) findViewById(R.id.title_text);
        titleTxt.setText(channel.getName());
        viewPager = (ViewPager) findViewById(R.id.topic_vp);
        tabLayout = (TabLayout) findViewById(R.id.topic_tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.topic_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Title opacity follows how far the app bar has collapsed: with a range of 300 px
                // and an offset of -150 the alpha is 0.5, and it reaches 1 when fully collapsed.
                int total = appBarLayout.getTotalScrollRange();
                double current = Math.abs(verticalOffset);
                float alpha = (float) (current / total);
                titleTxt.setAlpha(alpha);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh layout is shared by both tabs, so a "no more data" state left by one
                // tab is cleared when the other tab is selected.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Forwarded to the list of the visible tab, since both tabs report through this one
        // refresh layout.
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ch_join:
                doJoin();
                break;
            case R.id.ch_add:
                doAdd();
                break;
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its own list bound to the shared refresh layout; it starts at page 1
            // with the cloud method and parameters for its position, and the last flag is true
            // only for the first tab.
            MyPostRecycleView recycleView = new MyPostRecycleView(ChannelDetailActivity.this, true, false,
                    true, smartRefreshLayout);
            recycleViews.add(recycleView);
            recycleView.initData(1, getMethod(position), getMap(position), position == 0);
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
            return position == 0 ? getString(R.string.zuinew) : getString(R.string.home_tab_selected);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat every page as changed whenever its data set
            // is notified.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The "latest" tab sends the single id under "channelId", while the other tab sends a
     * one-element list under "channelIds".
     */
    public Map<String, Object> getMap(int position) {
        Map<String, Object> map = new HashMap<>();
        if (position == 0) {
            map.put("channelId", channel.getObjectId());
        } else {
            map.put("channelIds", Arrays.asList(channel.getObjectId()));
        }
        return map;
    }

    public String getMethod(int position) {
        return position == 0 ? "getChannelPosts2" : "getSelectedPosts2";
    }

    private void doJoin() {
        if (channel.isSubscribed()) {// 加入状态，取消订阅
            // Leaving needs confirmation; on success the local channel, the button and the channel
            // list screen (through the broadcast) are updated, and on failure nothing changes.
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认退出频道吗")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("channelId", channel.getObjectId());
                            AVCloud.callFunctionInBackground("unsubscribeChannel", map, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {
                                    if (e == null) {
                                        channel.setSubscribed(false);
                                        chJoin.setText("加入");
                                        chJoin.setSelected(false);
                                        sendBroadcast(new Intent(ChannelCircleActivity.channel_action).putExtra("channel", channel));
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            // On tablets the dialog is widened to 90% of the screen width; -2 is WRAP_CONTENT for
            // the height.
            if (ScreenUtils.isTabletDevice(this) && dialog.getWindow() != null) {
                Window window = dialog.getWindow();
                window.setLayout((int) (0.9 * ScreenUtils.getScreenWidth(this)), -2);
            }
        } else {
            // Joining happens without confirmation, with a toast on success.
            Map<String, Object> params = new HashMap<>();
            params.put("channelId", channel.getObjectId());
            AVCloud.callFunctionInBackground("subscribeChannel", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (e == null) {
                        channel.setSubscribed(true);
                        ToastUtils.shortShowToast("加入成功");
                        chJoin.setText("已加入");
                        chJoin.setSelected(true);
                        sendBroadcast(new Intent(ChannelCircleActivity.channel_action).putExtra("channel", channel));
                    }
                }
            });
        }
    }

    private void doAdd() {
        Intent intent;
        // The channel id decides which screen opens and which extras it gets.
        String id = channel.getObjectId();
        // 这两个频道以录音方式发布
        if (id.equals("56ebd9e57db2a20052ff4c96") || id.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            // 按频道决定是否显示/必填作品与图片
            switch (id) {
                // Work shown and required, image hidden and not required.
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                // Work and image both shown and both required.
                case "56ebdd3f731956005d0d557f":
                case "56ebd9b4816dfa0052dc3618":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);
                    break;
                // Work hidden, image shown, neither required.
                case "5b703c4ba22b9d0031849e61":
                case "56ebdbaf731956005c24be9a":
                case "5aefccf8fb4ffe0068c149d3":
                case "5a25149b0b616000459af427":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                // Work and image both shown, image required but not work.
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                default:
                    // Any other channel shows both fields and requires neither.
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
            }
        }
        // Both screens get the channel id; 109 is the request code, which onActivityResult does
        // not check.
        intent.putExtra("channelId", id);
        startActivityForResult(intent, 109);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refresh depends only on Constant.staticPostID being non-empty, not on the request or
        // result code, and always targets the first ("latest") tab.
        if (!TextUtils.isEmpty(Constant.staticPostID)) {
            L.i("ref==");
            recycleViews.get(0).onRefresh();
        }
    }
}
