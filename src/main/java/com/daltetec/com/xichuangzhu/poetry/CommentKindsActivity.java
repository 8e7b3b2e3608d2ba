/*
 * Presents a work's posts split by channel, with one swipeable page per channel, a tab strip
 * above, and buttons to create a post or share the work. The channel and channelName arrays are
 * parallel: index i gives both the id sent to the server and the tab label. The adapter creates
 * each page as a MyPostListView and appends it to postListViews. The starting page loads in
 * instantiateItem, and other pages load the first time they are selected. The start page comes
 * from the "channelId" extra, and the work comes from a parcelable extra keyed by the Works
 * class's simple name.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class CommentKindsActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout add, share;
    private TextView titleTxt;
    private ViewPager vp;
    private TabPageIndicator indicator;
    private Works work;
    /**
     * Channel ids in the same order as channelName. Their positions define page order and must
     * stay aligned with the labels.
     */
    private String[] channel = new String[]{"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618",//语音
            "56f5f82a75c4cd4ccfc39ba3", "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f",
            "58e728258d6d81006174b7f1", "5ca36f480237d700688ae299", "5b703c4ba22b9d0031849e61", "5a431d142f301e003ceb27ff", "5e5e558c21b47e0081e6c591"};
    private String[] channelName = {"语音", "写字", "笔记", "配图", "绘画", "音乐", "篆刻", "故事", "视频", "汉服"};
    private String fromChannelId;
    /**
     * The page to open and load first. It stays 0 when no matching channel id was passed.
     */
    private int selIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_kinds);
        fromChannelId = getIntent().getStringExtra("channelId");
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());
        // Without a work nothing is bound, since every request and the share text need its object
        // id.
        if (work == null) {
            return;
        }
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages are looked up by position only once all of them exist. The current page is then
        // given Constant.followedUser, when non-empty, through updataFollow.
        if (postListViews.size() == channelName.length) {
            MyPostListView myPostListView = postListViews.get(vp.getCurrentItem());
            if (myPostListView != null && !TextUtils.isEmpty(Constant.followedUser)) {
                myPostListView.updataFollow(Constant.followedUser);
            }
        }
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.ctitle);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vp = (ViewPager) findViewById(R.id.fragment_day_vp);
        add = (RelativeLayout) findViewById(R.id.comment_img_add);
        share = (RelativeLayout) findViewById(R.id.comment_img_share);
        add.setOnClickListener(this);
        share.setOnClickListener(this);
        // Linear scan for the passed id. With no break the last match wins, and an unknown id
        // leaves page 0.
        if (!TextUtils.isEmpty(fromChannelId)) {
            selIndex = 0;
            for (int i = 0; i < channel.length; i++) {
                if (fromChannelId.equals(channel[i])) {
                    selIndex = i;
                }
            }
        }
        initVp();
    }

    /**
     * Filled in creation order by the adapter. Lookups by page position rely on pages being
     * created in position order, and comparing the size with the channel count tells whether all
     * pages exist yet.
     */
    private List<MyPostListView> postListViews = new ArrayList<>();

    private void initVp() {
        vp.setAdapter(new MyAdapter());
        // Keeping every page alive means each is instantiated once, so postListViews reaches the
        // channel count and pages are not rebuilt while swiping.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {

                    @Override
                    public View createView(LayoutInflater layoutInflater, int index) {
                        String name;
                        // When the app setting returns "2", the label is passed through the
                        // converter's s2t. Any exception falls back to the original label.
                        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                            try {
                                name = JChineseConvertor.getInstance().s2t(channelName[index]);
                            } catch (Exception e) {
                                name = channelName[index];
                            }
                        } else name = channelName[index];
                        TabViewItem tvi = new TabViewItem(CommentKindsActivity.this, name);
                        return tvi;
                    }

                    @Override
                    public void updateView(int index, boolean isSelect) {
                        // The indicator's first child holds the tab items in index order, matching
                        // the views made in createView, so index picks the right TabViewItem.
                        LinearLayout tabLayout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem child = ((TabViewItem) tabLayout.getChildAt(index));
                        if (isSelect) {
                            child.show();
                        } else {
                            child.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Lazy loading: a page fetches page 1 of getWorkPosts for its channel only when
                // selected and not yet loaded.
                if (postListViews.size() == channel.length) {
                    MyPostListView myPostListView = postListViews.get(arg0);
                    if (myPostListView != null) {
                        if (!myPostListView.isLoaded) {
                            myPostListView.initData(1, "getWorkPosts", getMap(channel[arg0]));
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Jumps to the starting page after a 500 ms delay rather than during setup, so the change
        // passes through the page listener registered above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vp.setCurrentItem(selIndex);
            }
        }, 500);
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call creates a fresh list view. The one at selIndex starts loading immediately
            // so the first page shown has data.
            MyPostListView myPostListView = new MyPostListView(CommentKindsActivity.this, false, false, true, channelName[position]);
            postListViews.add(myPostListView);
            if (position == selIndex) {
                myPostListView.initData(1, "getWorkPosts", getMap(channel[position]));
            }
            View view = myPostListView.getView();
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.comment_img_add:
                initPopWindow();
                break;
            case R.id.comment_img_share:
                // Fills the share fields inherited from the base activity and then opens the share
                // popup. The fields are a work link built from the object id, a fixed image, share
                // type 1, the title wrapped in 《》 with a suffix, and the work text.
                targetUrl = "http://m.poetry-app.example/work/work-post/" + work.getObjectId();
                userImg = "http://bigfile.poetry-app.example/App@300.png";
                shType = 1;
                title = "《" + work.getTitle() + "》·内容创作";
                content = work.getContent();
                showSharePopupWindow();
                break;

            default:
                break;
        }
    }


    private void initPopWindow() {
        CreateMenuDialog cmd = new CreateMenuDialog(CommentKindsActivity.this, work);
        cmd.show();
    }

    /**
     * Request parameters for getWorkPosts: the channel id plus the current work's object id.
     */
    private Map<String, Object> getMap(String chanel) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", chanel);
        map.put("workId", work.getObjectId());
        return map;
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
