/*
 * Shows a profile page, either for the signed-in user or for another user passed in the intent,
 * chosen by the "flag" extra. onCreate resolves the user through initViews and initUserHeader and
 * closes the screen if there is none. It then asks a cloud function for the follow and block
 * relation, builds a two-page pager (posts and study record) and loads per-channel post counts in
 * the background. Pull-to-refresh and load-more from the shared SmartRefreshLayout are passed to
 * whichever page is current. Cloud callbacks write the relation fields that the follow button and
 * overflow menu read, while channelList and idx back a channel filter menu that opens when the
 * posts tab is tapped again.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.MyPostFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.plan.StudyRecordFragment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UserHeaderView;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomePageActivity extends XCZBaseFragmentActivity implements
        OnLoadMoreListener, OnRefreshListener {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Intent extras, which may be null; the "flag" boolean and the "user" object are read from it.
     */
    private Bundle extras;
    /**
     * The profile being shown, set in initUserHeader; if it is still null after initViews,
     * onCreate closes the screen.
     */
    public AVUser user;
    public SmartRefreshLayout smartRefreshLayout;
    /**
     * Page number starting at 1, with a fixed page size of 15 below; both are public so they can
     * be read outside this activity.
     */
    public int pageIndex = 1;
    public final int pageCount = 15;
    private MyPostFragment myPostFragment;
    private StudyRecordFragment recordFragment;
    private ImageView chat, apback, more,userVip;
    private TextView attTxt, title;
    private RelativeLayout attLine;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    /**
     * Relation to the signed-in user. followed and followedBy are written only through
     * updateFllowState, and blocked is written by checkStatus and by the block and unblock
     * callbacks.
     */
    private boolean followed, blocked, blockedBy, followedBy;
    /**
     * True means the signed-in user's own profile, false means another user taken from the extras.
     */
    private boolean flag;
    private UserHeaderView userLyout;
    /**
     * Chosen entry in the channel menu: 0 means all posts, and n greater than 0 means
     * channelList.get(n-1).
     */
    private int idx;
    /**
     * Stays null until the channel query returns at least one row.
     */
    private List<AVObject> channelList;

    @Override
    protected Boolean getStatusbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        fragments = new ArrayList<>();
        extras = getIntent().getExtras();
        // Defaults to true, so missing extras or a missing key show the signed-in user's own
        // profile.
        flag = true;
        if (extras!=null &&extras.containsKey("flag")) {
            flag = extras.getBoolean("flag");
        }
        // initViews has to run first because it sets user and the views that checkStatus and
        // initVP use.
        initViews();
        // user is null when no one is signed in on the own-profile path, or when the extras carry
        // no "user". In that case the screen closes before any code dereferences it.
        if (user == null) {
            finish();
            return;
        }
        // onResume calls checkStatus as well, so on first launch the relation is requested twice,
        // once from here and once from onResume.
        checkStatus();
        initVP();
        getChannelList();
    }

    private void initVP() {
        viewPager = (ViewPager) findViewById(R.id.my_vp);
        tabLayout = (TabLayout) findViewById(R.id.my_tab);
        myPostFragment = new MyPostFragment();
        fragments.add(myPostFragment);
        recordFragment = new StudyRecordFragment();
        // Only the study record page receives the profile's userId as an argument; the posts
        // fragment gets no bundle here.
        Bundle bundle = new Bundle();
        bundle.putString("userId", user.getObjectId());
        recordFragment.setArguments(bundle);
        fragments.add(recordFragment);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        // Tab titles carry counts read once from the user object. For example, postsCount 12 gives
        // the posts label followed by " 12". They are not updated when the counts change later.
        int studiedWorksCount = user.getInt("studiedWorksCount");
        HomePagerAdapter adapter = new HomePagerAdapter(
                getSupportFragmentManager(), fragments, new String[]{getString(R.string.home_tab_generate) + " " + user.getInt("postsCount"), getString(R.string.study) + " " + studiedWorksCount});
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Each tab gets the adapter's custom view. showMenu later looks up R.id.tab_name inside
        // tab 0's custom view, so this step must run before that menu is used.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(MyHomePageActivity.this, i));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected posts tab opens the channel filter menu; selecting
                // or leaving a tab does nothing.
                if(tab.getPosition() == 0) {
                    showMenu();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //顶部滚动的距离值
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // f runs from 0 when the bar is fully open to 1 when it is fully collapsed. For
                // example, a range of 300 and an offset of -150 give f 0.5, so the header is drawn
                // at alpha 0.5.
                float f = (float) Math.abs(verticalOffset) / totalScrollRange;
                //透明的值=1-滚动产生的比率
                userLyout.setAlphaStatus(1 - f);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Both pages share one refresh layout, so a page change clears any no-more-data
                // state left by the other page and turns load-more back on.
                smartRefreshLayout.setNoMoreData(false);
                smartRefreshLayout.setEnableLoadMore(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the relation again each time the screen returns to the front, so the follow
        // label reflects changes made while it was hidden.
        checkStatus();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        // The activity listens itself, and onLoadMore and onRefresh route each event by the
        // current page.
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        attLine = (RelativeLayout) findViewById(R.id.attention_line);
        attTxt = (TextView) findViewById(R.id.attention_txt);
        attLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no one is signed in, the follow button opens the login screen instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                } else {
                    // Following happens at once, while unfollowing first asks for confirmation in
                    // a dialog.
                    if (!followed) {
                        AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e == null) {
                                    // The state flips only on success; on error nothing changes
                                    // and no message is shown.
                                    followed = !followed;
                                    ToastUtils.shortShowToast("关注成功");
                                    updateFllowState(followed, followedBy);
                                    // Records the id of the user just followed in a shared static
                                    // that other screens can read.
                                    Constant.followedUser = user.getObjectId();
                                }
                            }
                        });
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(MyHomePageActivity.this).setMessage("确定取消关注吗？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new FollowCallback() {
                                            @Override
                                            public void done(AVObject object, AVException e) {
                                                if (e == null) {
                                                    followed = !followed;
                                                    updateFllowState(followed, followedBy);
                                                    ToastUtils.shortShowToast("取消关注成功");
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // On tablets the dialog is widened to 90% of the screen width, for example
                        // 1600 px becomes 1440 px, with height still wrapping its content.
                        if (ScreenUtils.isTabletDevice(MyHomePageActivity.this) && dialog.getWindow() != null) {
                            Window window = dialog.getWindow();
                            window.setLayout((int) ((ScreenUtils.getScreenWidth(MyHomePageActivity.this)) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }

                }
            }
        });
        apback = (ImageView) findViewById(R.id.ap_back);
        apback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chat = (ImageView) findViewById(R.id.button_two);
        appBarLayout = (AppBarLayout) findViewById(R.id.myhome_appBar);
        more = (ImageView) findViewById(R.id.button_one);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                } else {
                    //跳转到会话界面
                    String objectId1 = user.getObjectId();
                    String username1 = user.getUsername();
                    // The avatar URL is null when the profile has no "avatar" file.
                    String url = user.getAVFile("avatar") != null ? user.getAVFile("avatar").getUrl() : null;
                    LCChatKitUser user = new LCChatKitUser(objectId1, username1, url);
                    // Puts this peer's id, name and avatar into the chat kit's profile cache
                    // before opening the conversation with that id as the peer.
                    LCIMProfileCache.getInstance().cacheUser(user);
                    Intent i = new Intent(MyHomePageActivity.this, LCIMConversationActivity.class);
                    i.putExtra(LCIMConstants.PEER_ID, MyHomePageActivity.this.user.getObjectId());
                    MyHomePageActivity.this.startActivity(i);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow();
            }
        });
        initUserHeader();
    }

    private void initUserHeader() {

        title = (TextView) findViewById(R.id.title_text);
        userVip = findViewById(R.id.user_vip);
        userLyout = (UserHeaderView)findViewById(R.id.userheader);
        // The own profile hides chat and follow. Another user's profile always shows follow, but
        // shows chat only when that user's chatEnabled is true.
        if (flag) {
            chat.setVisibility(View.GONE);
            attLine.setVisibility(View.GONE);
            user = AVUser.getCurrentUser();
            // Returning here leaves user null, and onCreate then finishes the activity.
            if(user==null){
                return;
            }
            userLyout.setData(user, true);
        } else {
            attLine.setVisibility(View.VISIBLE);
            user = (AVUser) extras.get("user");
            if(user==null){
                return;
            }
            if (user.getBoolean("chatEnabled")) {
                chat.setVisibility(View.VISIBLE);
            } else {
                chat.setVisibility(View.GONE);
            }
            userLyout.setData(user, false);
        }
        title.setText(user.getUsername());
        // The VIP badge shows or hides according to Utils.isVip for the shown user.
        if (Utils.isVip(user)) {
            userVip.setVisibility(View.VISIBLE);
        } else {
            userVip.setVisibility(View.GONE);
        }
    }

    private void popupWindow() {
        // Items by position: the own profile gets [edit info, reset counts]. Another user's
        // profile gets [report], plus block or unblock at position 1 only when someone is signed
        // in, labelled by the current blocked flag.
        List<String> lists = new ArrayList<>();
        if (flag) {
            lists.add(getString(R.string.edit_info));
            lists.add(getString(R.string.reset_userinfo));
        } else {
            lists.add("举报用户");
           if(AVUser.getCurrentUser()!=null) {
               if (blocked) {
                   lists.add(getString(R.string.deleteblack));
               } else {
                   lists.add(getString(R.string.addblack));
               }
           }
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);

        builder.showItem(lists, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When signed out this starts the login screen, and control then still continues
                // into the switch below.
                if(AVUser.getCurrentUser() == null){
                    startActivity(new Intent(MyHomePageActivity.this,LoginActivity.class));
                }
                // Positions match the list built above, so case 1 on another user's profile exists
                // only for a signed-in viewer.
                switch (position) {
                    case 0:
                        if (flag) {
                            startActivity(new Intent(MyHomePageActivity.this, UserInfoActivity.class));
                        } else {
                            CloudUtils.reportUser(MyHomePageActivity.this,user.getObjectId());
                        }
                        break;
                    case 1:
                        if(flag){
                            // Calls the fixUserCounts cloud function with no parameters and
                            // ignores its result.
                            AVCloud.callFunctionInBackground("fixUserCounts", null, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {

                                }
                            });
                        }else if (blocked) {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AVUser.getCurrentUser().getObjectId());
                        if(user == null){
                            return;
                        }
                        params.put("targetUserId", user.getObjectId());
                        AVCloud.callFunctionInBackground("unblockUser", params, new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("移除黑名单成功");
                                    // Updating the local flag makes the next menu show the
                                    // add-to-blacklist label again.
                                    blocked = false;
                                } else {
                                    ToastUtils.shortShowToast(e.getMessage());
                                }
                            }
                        });


                    } else {

                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AVUser.getCurrentUser().getObjectId());
                        if(user == null){
                            return;
                        }
                        params.put("targetUserId", user.getObjectId());
                        AVCloud.callFunctionInBackground("blockUser", params, new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("加入黑名单成功");
                                    // After a successful block, the next menu offers removal from
                                    // the blacklist.
                                    blocked = true;
                                } else {
                                    ToastUtils.shortShowToast(e.getMessage());
                                }
                            }
                        });

                    }
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Needs a signed-in user. It sends userId and, when a profile user is set, targetUserId to
     * getUserRelationData.
     */
    private void checkStatus() {
        if (AVUser.getCurrentUser() == null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        if(user!=null)
        params.put("targetUserId", user.getObjectId());
        AVCloud.callFunctionInBackground("getUserRelationData", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    try {
                        // The reply is read as a map of four booleans. A wrong shape, or a missing
                        // key unboxed into a boolean, throws an exception that is caught and
                        // ignored, leaving the previous state in place.
                        Map<String, Boolean> map = (Map<String, Boolean>) o;
                        blocked = map.get("blocked");
                        blockedBy = map.get("blockedBy");
                        boolean follow = map.get("followed");
                        boolean followedBy = map.get("followedBy");
                        // blockedBy is stored here too, but only followed and followedBy reach the
                        // label.
                        updateFllowState(follow, followedBy);
                    } catch (Exception e1) {

                    }
                }
            }
        });
    }

    /**
     * Stores both follow flags and sets the button text to the follow or the already-following
     * string.
     */
    public void updateFllowState(boolean followed, boolean followedBy) {
        this.followed = followed;
        this.followedBy = followedBy;
        if (!followed) {
            attTxt.setText(getString(R.string.addguanzhu));
        } else {
            attTxt.setText(getString(R.string.hasguanzhu));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Page 0 is the posts fragment and page 1 the study record; the other methods use the same
        // mapping.
        if (viewPager.getCurrentItem() == 0) {
            myPostFragment.load();
        } else if (viewPager.getCurrentItem() == 1) {
            recordFragment.load();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (viewPager.getCurrentItem() == 0) {
            myPostFragment.refresh();
        } else if (viewPager.getCurrentItem() == 1) {
            recordFragment.refresh();
        }
    }

    private void getChannelList() {
        // Counts this user's posts per channel, keeping only rows with postsCount above 0, largest
        // first. It includes the channel object so showMenu can read its name without another
        // fetch.
        AVQuery<AVObject> userquery = new AVQuery<>("UserChannelStatistic");
        userquery.whereEqualTo("user",user);
        userquery.whereGreaterThan("postsCount",0);
        userquery.addDescendingOrder("postsCount");
        userquery.include("channel");
        userquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An empty result or an error leaves channelList as it was, so showMenu stays
                // silent.
                if (list != null && list.size() > 0) {
                    channelList = list;
                }
            }
        });
    }

    private void showMenu() {
        if(channelList == null || channelList.size()==0){
            return;
        }
        // idx, the current selection, is passed to the menu builder along with the entries.
        MenuDialog.Builder build = new MenuDialog.Builder(this,0,idx);
        List<String> menus = new ArrayList<>();
        // Entry 0 is "All" with the user's total postsCount, followed by one "name count" entry
        // per channel row.
        menus.add("全部 "+ user.getInt("postsCount"));
        for (AVObject o:channelList){
            String name = o.getAVObject("channel").getString("name");
            int postCount = o.getInt("postsCount");
            // The query already keeps only positive counts, so every row is added and menu
            // position n lines up with channelList.get(n-1).
            if(postCount>0)
            menus.add(name +" "+ postCount);
        }
        build.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the entry that is already selected just closes the menu without
                // refreshing.
                if(idx == position){
                    build.dismiss();
                    return;
                }
                idx = position;
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if(tab!=null){
                    // Relabels the posts tab with the chosen entry, for example "All 12" or a
                    // channel name with its count.
                    TextView txt = tab.getCustomView().findViewById(R.id.tab_name);
                    txt.setText(menus.get(position));
                }
                // An empty string asks the posts fragment for all channels; otherwise it gets the
                // chosen channel's objectId.
                if(position == 0){
                    //刷新
                    myPostFragment.clickChannelRefresh("");
                }else{
                    //刷新
                    myPostFragment.clickChannelRefresh(channelList.get(position-1).getAVObject("channel").getObjectId());
                }
               build.dismiss();
            }
        });

    }

    /**
     * Public entry point that lets other code refresh the posts page directly, whatever page is
     * current.
     */
    public void stickRefresh() {
        myPostFragment.refresh();
    }
}
