/*
 * Shows a tab strip over a ViewPager with one page per channel, each page a MyPostListView loaded
 * through initData with "getSelectedPosts2" and a map holding that channel's id. channel and
 * channelName are parallel arrays indexed by page position, and the intent's channelId picks the
 * page to open. Pages load lazily: instantiateItem loads only the page that is current when it is
 * created, and onPageSelected loads a page the first time it is shown, finding it through
 * myPostListViews. Tab labels are converted to traditional Chinese when the app setting is "2".
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SelectInnerActivity extends XCZBaseFragmentActivity {


    private TabPageIndicator indicator;
    private ViewPager vp;
    private MyAdapter adapter;
    private String channelId;
    private RelativeLayout imgAdd;

    /**
     * Position i here belongs with label i in channelName, so both arrays must keep the same
     * length and order.
     */
    private String[] channel = {
            "56ebd9e57db2a20052ff4c96",
            "56ebd9b4816dfa0052dc3618",
            "56ebdbaf731956005c24be9a",
            "56f5f82a75c4cd4ccfc39ba3",
            "58ca1ff5570c3500588e9d70",
            "56ebd7ebda2f60004c8218d2",
            "56ebdd3f731956005d0d557f",
            "5a25149b0b616000459af427",
            "58e728258d6d81006174b7f1",
            "5a431d142f301e003ceb27ff",
            "5aefccf8fb4ffe0068c149d3",
            "5b703c4ba22b9d0031849e61",

    };

    private String[] channelName = {
            "语音",
            "写字",
            "原创",
            "笔记",
            "市集",
            "配图",
            "绘画",
            "随笔",
            "音乐",
            "视频",
            "新诗",
            "小说",

    };

    /**
     * Page views by position, filled in instantiateItem and read in onPageSelected; an entry is
     * overwritten whenever that page is instantiated again.
     */
    private Map<Integer, MyPostListView> myPostListViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inner);
        // May be null or not one of the known ids; getIndex then falls back to the first tab.
        channelId = getIntent().getStringExtra("channelId");
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        imgAdd = (RelativeLayout) findViewById(R.id.img_add);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the create menu dialog.
                new CreateMenuDialog(SelectInnerActivity.this).show();
            }
        });
        indicator = (TabPageIndicator) findViewById(R.id.sel_indicator);
        vp = (ViewPager) findViewById(R.id.sel_vp);

        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // The offscreen limit equals the page count, so pages once created are kept instead of
        // being destroyed as the user swipes.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int pos) {
                        String s;
                        // Setting "2" shows labels converted to traditional Chinese; if conversion
                        // throws, the original label is used.
                        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                            try {
                                s = JChineseConvertor.getInstance().s2t(channelName[pos]);
                            } catch (Exception e) {
                                s = channelName[pos];
                            }
                        } else {
                            s = channelName[pos];
                        }
                        return new TabViewItem(SelectInnerActivity.this, s);
                    }

                    @Override
                    public void updateView(int pos, boolean isSel) {
                        // Relies on the indicator's first child being the LinearLayout that holds
                        // one TabViewItem per tab, in position order.
                        LinearLayout linearLayout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem child = (TabViewItem) linearLayout.getChildAt(pos);
                        if (isSel) {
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
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int se) {
                L.i("po--se" + se);
                MyPostListView myPostListView = myPostListViews.get(se);
                // isLoaded prevents reloading a page already visited; a page not instantiated yet
                // is skipped here, and instantiateItem loads it if it is current when created.
                if (myPostListView != null && !myPostListView.isLoaded) {
                    myPostListView.initData(1, "getSelectedPosts2", getMap(channel[se]));
                }
                // Records one analytics event per selection, named "select_" plus the channel id.
                MobclickAgent.onEvent(SelectInnerActivity.this,"select_" + channel[se]);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Falls back to index 0 when channelId matches no entry.
        int index = getIndex(channel, channelId);

        vp.setCurrentItem(index);
    }

    /**
     * An empty or null id gives an empty map, so no channelIds filter is sent; otherwise the id is
     * wrapped in a one-element list.
     */
    private Map<String, Object> getMap(String channelId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(channelId)) {
            List<String> channels = new ArrayList<>();
            channels.add(channelId);
            params.put("channelIds", channels);
        }
        return params;
    }


    /**
     * Linear search returning the first match; returns 0 when nothing matches or channelId is
     * null, since equals(null) is false.
     */
    private int getIndex(String[] channels, String channelId) {
        int i = 0;
        for (int j = 0; j < channels.length; j++) {
            if (channels[j].equals(channelId)) {
                i = j;
                break;
            }
        }
        return i;
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyPostListView myPostListView = new MyPostListView(SelectInnerActivity.this, true, false, false, channelName[position]);
            myPostListViews.put(position, myPostListView);
            // Only the page that is current at creation loads here; other pages wait for
            // onPageSelected.
            if (position == vp.getCurrentItem()) {
                myPostListView.initData(1, "getSelectedPosts2", getMap(channel[position]));
            }
            myPostListView.setChannelId(channel[position]);
            View view = myPostListView.getView();
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
         * pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
