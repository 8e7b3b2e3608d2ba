/*
 * Shows a horizontally paged set of post lists, one per channel, under a tab strip. getSubChannels
 * fetches the channel list in the background, either the visitor channels or the user's
 * subscriptions, and falls back to a local cache on error. Each rebuild puts a locally built
 * featured entry first. The first callback builds the pager through initVp, and later callbacks
 * rebuild its pages. MyAdapter creates a MyPostListView for each position and records it in
 * myPostListViews, which onPageSelected, scrollToTop, onResume and onDestroyView read back by
 * position. Page 0 loads selected posts, optionally narrowed by the reselect menu, and the other
 * pages load their own channel's posts.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChannel extends Fragment {
    private View view;
    private ViewPager vp;
    /**
     * Backs both the tabs and the pages, so its positions match pager positions; index 0 is the
     * locally built featured entry and the rest come from the server or the cache.
     */
    private List<Channel> myChannels = new ArrayList<>();
    private MyAdapter adapter;
    private TabPageIndicator indicator;
    /**
     * Post list views keyed by pager position, filled by MyAdapter.instantiateItem and cleared
     * before each rebuild; a size equal to myChannels.size() is taken as the sign that every page
     * has been created.
     */
    private Map<Integer, MyPostListView> myPostListViews = new HashMap<>();
    /**
     * Index of the last filter chosen in the page 0 menu, passed to the menu builder on reopening
     * and reset to 0 by changeData.
     */
    private int idx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_channel, container, false);
        indicator = view.findViewById(R.id.indicator);
        vp = view.findViewById(R.id.fragment_day_vp);
        // The load is asynchronous, so the pager is only set up when the callback runs, and
        // adapter and myPostListViews stay empty until then.
        getSubChannels(true);
        return view;
    }

    private void initVp() {
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // Keeping every page alive off screen makes the adapter instantiate all pages, which lets
        // myPostListViews reach the full channel count that onResume and scrollToTop check.
        vp.setOffscreenPageLimit(myChannels.size());
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int i) {
                        TabViewItem item = new TabViewItem(getContext(), myChannels.get(i).getName());
                        return item;
                    }

                    @Override
                    public void updateView(int i, boolean isSelected) {
                        // Takes the tab view straight from the indicator's first child, expecting
                        // a LinearLayout that holds one TabViewItem per position.
                        TabViewItem childAt = (TabViewItem) ((LinearLayout) indicator.getChildAt(0)).getChildAt(i);
                        // Only the first tab shows the extra icon and turns blue when selected,
                        // and every other tab hides it; separately, each tab is shown or hidden
                        // according to selection.
                        if (i == 0) {
                            childAt.showIV();
                            if (isSelected) {
                                childAt.setBlue(true);
                            } else {
                                childAt.setBlue(false);
                            }
                        } else {
                            childAt.hideIV();
                        }
                        if (isSelected)
                            childAt.show();
                        else
                            childAt.hide();
                    }
                };
            }
        });
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int i) {
                // Tapping the already selected first tab opens the filter menu; reselecting any
                // other tab does nothing.
                if (i == 0) {
                    showMenu();
                }
            }
        });
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                MyPostListView myPostListView = myPostListViews.get(i);
                // instantiateItem only loads the page that is current when it is created, so the
                // other pages fetch their first batch when first selected, and isLoaded keeps a
                // revisit from loading again.
                if (myPostListView != null && !myPostListView.isLoaded) {
                    if (i == 0) {
                        myPostListView.initData(1, "getSelectedPosts2", getMap(true, ""));
                    } else {
                        myPostListView.initData(1, "getChannelPosts2", getMap(false, myChannels.get(i).getObjectId()));
                    }
                }
                // Records an analytics event for each selected page, keyed by the channel's object
                // id.
                MobclickAgent.onEvent(getActivity(), "channel_" + myChannels.get(i).getObjectId());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }


    /**
     * Builds the cloud function parameters: an empty channelId gives an empty map; otherwise many
     * puts it in a one-element list under channelIds, and false puts it under channelId. For
     * example, getMap(true, "x") gives {channelIds: ["x"]} and getMap(false, "x") gives
     * {channelId: "x"}.
     */
    private Map<String, Object> getMap(boolean many, String channelId) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(channelId)) {
            if (many) {
                List<String> list = new ArrayList<>();
                list.add(channelId);
                map.put("channelIds", list);
            } else
                map.put("channelId", channelId);
        }
        return map;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Acts only once every page is built, then passes Constant.followedUser, when it is
        // non-empty, to the visible list.
        if (myPostListViews.size() == myChannels.size()) {
            MyPostListView myPostListView = myPostListViews.get(vp.getCurrentItem());

            if (myPostListView != null)
                if (!TextUtils.isEmpty(Constant.followedUser)) {
                    myPostListView.updataFollow(Constant.followedUser);
                }
        }

    }

    public void scrollToTop() {
        // Any exception is swallowed, so a missing entry for the current item is silently ignored.
        try {
            if (myPostListViews.size() == myChannels.size()) {
                myPostListViews.get(vp.getCurrentItem()).scrollToTop();
            }
        } catch (Exception e) {
        }

    }

    private void showMenu() {
        // Filter ids matched by index to the labels passed to showItem below; the first is empty,
        // so choosing it reloads page 0 with no channel filter because getMap returns an empty
        // map.
        String[] cIds = new String[]{"", "56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618"
                , "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3", "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f"
                , "5a25149b0b616000459af427", "58e728258d6d81006174b7f1", "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3", "5b703c4ba22b9d0031849e61"};
        MenuDialog.Builder builder = new MenuDialog.Builder(getContext(), 1, idx);
        builder.showItem(Arrays.asList("全部", "语音", "写字", "原创", "笔记", "配图", "绘画", "随笔", "音乐", "视频", "新诗", "故事"),
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Scrolls up before reloading so the new results start at the top, and idx keeps
                // the choice for the next time the menu opens.
                scrollToTop();
                idx = i;
                // Always reloads page 0, the featured page, whichever page is current.
                myPostListViews.get(0).initData(1, "getSelectedPosts2", getMap(true, cIds[i]));
                builder.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves only LikePost items, as strings, under "channel_" plus the channel's object id,
        // and skips pages with no data. The loop treats 0 to size minus one as the map keys, which
        // are pager positions. Any failure stops the remaining saves silently.
        try {
            for (int i = 0; i < myPostListViews.size(); i++) {
                MyPostListView myPostListView = myPostListViews.get(i);
                if (myPostListView != null) {
                    List<Object> data = myPostListView.getData();
                    if (data != null && data.size() > 0) {
                        List<String> list = new ArrayList<>();
                        for (Object o : data) {
                            if (o instanceof LikePost) {
                                list.add(((LikePost) o).toString());
                            }
                        }
                        SharedPreferenceUtils.save(getActivity(), list, "channel_" + myChannels.get(i).getObjectId());
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public Context getContext() {
        // Returns the application instance instead of null when the fragment has no activity, as
        // can happen when the asynchronous channel callback or tab creation runs.
        Context context = getActivity();
        return context == null ? XichuangzhuApplication.getInstance() : context;
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return myChannels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Channel info = myChannels.get(position);
            MyPostListView myPostListView = null;
            // Page 0 is the featured list and the other pages are channel lists, each with
            // different constructor flags and a different cloud function. Only the page that is
            // current at creation loads here; the rest wait for onPageSelected.
            if (position == 0) {
                myPostListView = new MyPostListView(getActivity(), true, true, false, info.getName(), null, true, info.getObjectId());
                if (position == vp.getCurrentItem()) {
                    myPostListView.initData(1, "getSelectedPosts2", getMap(true, ""));
                }
            } else {
                myPostListView = new MyPostListView(getActivity(), true, false, true, info.getName(), null, true, info.getObjectId());
                if (position == vp.getCurrentItem()) {
                    myPostListView.initData(1, "getChannelPosts2", getMap(false, info.getObjectId()));
                }
            }
            // Replaces any earlier view for this position, so after a rebuild the map points at
            // the new pages.
            myPostListViews.put(position, myPostListView);
            myPostListView.setChannelId(info.getObjectId());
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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which
            // changeData and changeChannel rely on after clearing myPostListViews.
            return POSITION_NONE;
        }
    }

    /**
     * Refetches the channel list and rebuilds the pages of the existing pager; updata does the
     * same.
     */
    public void channelUpdate() {
        getSubChannels(false);
    }

    public void updata() {
        getSubChannels(false);

    }


    /**
     * Resets the page 0 filter and rebuilds all pages from the current channel list without
     * refetching it; does nothing before initVp has run.
     */
    public void changeData() {
        if (adapter != null && myPostListViews != null) {
            idx = 0;
            myPostListViews.clear();
            adapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }
    }

    /**
     * 加载频道列表（首项为“精选”），needInit 为 true 时初始化 ViewPager，否则刷新已有页面
     *
     * @param needInit 是否首次初始化
     */
    private void getSubChannels(final boolean needInit) {
        // Visitors get the public channel list, and logged-in users get their subscriptions.
        if (AVUser.getCurrentUser() == null) {
            AVCloud.rpcFunctionInBackground("getChannelsForVisitor", null, new FunctionCallback<List<Channel>>() {
                @Override
                public void done(List<Channel> channels, AVException e) {
                    // The error is not checked here, so a failed or empty result leaves only the
                    // featured entry.
                    myChannels.clear();
                    // The featured placeholder is built locally with a simplified and a
                    // traditional name.
                    Channel c0 = new Channel();
                    c0.put("name", "精选");
                    c0.put("nameTr", "精選");
                    myChannels.add(c0);
                    if (channels != null && channels.size() > 0) {
                        L.i("size==" + channels.size());
                        myChannels.addAll(channels);
                    }
                    if (needInit) {
                        initVp();
                    } else {
                        changeChannel();
                    }
                }
            });
        } else {
            AVCloud.rpcFunctionInBackground("getMySubscribedChannels", null, new FunctionCallback<List<SubscribeChannel>>() {
                @Override
                public void done(List<SubscribeChannel> channels, AVException e) {
                    // On success each subscription's channel is appended; on error the cached
                    // "MY_CHANNELS" strings are parsed back into channels instead.
                    if (e == null) {
                        myChannels.clear();
                        Channel c0 = new Channel();
                        c0.put("name", "精选");
                        c0.put("nameTr", "精選");
                        myChannels.add(c0);
                        if (channels != null && channels.size() > 0) {
                            L.i("size==" + channels.size());
                            for (SubscribeChannel subscribeChannel : channels) {
                                myChannels.add(subscribeChannel.getChannel());
                            }
                        }
                        if (needInit) {
                            initVp();
                        } else {
                            changeChannel();
                        }
                    } else {
                        // 请求失败时使用本地缓存的频道
                        try {
                            Object o = SharedPreferenceUtils.get(getContext(), "MY_CHANNELS");
                            if (o != null) {
                                List<String> s = (List<String>) o;
                                L.i("eee===" + s.size());
                                myChannels.clear();
                                Channel c0 = new Channel();
                                c0.put("name", "精选");
                                c0.put("nameTr", "精選");
                                myChannels.add(c0);
                                for (String xx : s)
                                    myChannels.add((Channel) AVObject.parseAVObject(xx));
                                if (needInit) {
                                    initVp();
                                } else {
                                    changeChannel();
                                }
                            } else if (needInit) {
                                myChannels.clear();
                                Channel c0 = new Channel();
                                c0.put("name", "精选");
                                c0.put("nameTr", "精選");
                                myChannels.add(c0);
                                initVp();
                            }
                        } catch (Exception r) {
                            r.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void changeChannel() {
        // When initVp has not yet run there are no pages to rebuild.
        if (adapter == null) {
            return;
        }
        myPostListViews.clear();
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        Constant.hasSelectChannel = false;
    }
}
