/*
 * Shows a swipeable set of poem detail pages, one fragment for each work id passed in the
 * launching intent, opening at the given position. It routes the title-bar actions (share, menu,
 * notes) to whichever page is visible. A page-change listener, plus a lazy lookup in the click and
 * helper methods, keeps currentFr and works pointing at the visible page's fragment and its work
 * item, and the cloud calls for liking, unliking and list creation read from them. The menu dialog
 * applies font, text size and script changes to every live page. A slide-in panel lets a logged-in
 * user add the work to a list, and Back closes that panel before leaving the screen.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailSecFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PoetryVpSecActivity extends XCZBaseFragmentActivity implements  View.OnClickListener{
    private ViewPager vp;
    private VAdapter adapter;
    private ImageView poetryBg;
    private LinearLayout noteWriting;
    private TextView noteWritingCount;
    private ImageView imgMenu;
    private TextView backTitle;
    private ImageView share;
    /**
     * Work item of the visible page, copied from the fragment's workItem; null until a page is
     * selected or an action looks it up.
     */
    private Works works;
    private ArrayList<String> workIdList;
    public Boolean isScrolled = false;
    public int originalPosition = 0;
    public Boolean fromCollect = false;
    public boolean fromAuthor = false;
    private int transLayout = 0;
    /**
     * Fragment of the visible page as last looked up; the like flag and note count are read from
     * it.
     */
    private PoetryDetailSecFragment currentFr;
    private LinearLayout plline;
    private RelativeLayout plrel;
    private PoetryListFragment poFragment;
    /**
     * Index of the visible page: starts from the intent's "position" (default 0), changes on every
     * page selection, and is the key into the adapter's fragment map.
     */
    private int frposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp_sec);
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        // Unchecked cast of the serialized extra; a missing extra gives null and stops setup
        // below.
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position", 0);
        transLayout = SharedParametersService.getIntValue(this,"TRANS_LAYOUT");
        originalPosition = frposition;
        // On an early return no views are bound and vp, adapter and the panel stay null; onResume
        // and showCount check for null because of this.
        if(workIdList==null){
            return;
        }
        initTitleView();
        initVp();
        // Runs after the pager is built; it only builds the panel when a user is logged in.
        initPoetryList();
    }

    /**
     * Takes a View so it can be bound from a layout's onClick attribute.
     */
    public void onComeBackForFinish(View view){
        finish();
    }

    private void initTitleView(){
        backTitle = (TextView) findViewById(R.id.back_text);
        share = (ImageView) findViewById(R.id.share);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        noteWriting = (LinearLayout)findViewById(R.id.note_writing);
        noteWritingCount = (TextView)findViewById(R.id.note_writing_count);
        imgMenu.setOnClickListener(this);
        share.setOnClickListener(this);
        noteWriting.setOnClickListener(this);
    }

    private void initVp(){
        poetryBg = (ImageView) findViewById(R.id.poetry_bg);
        vp = (ViewPager)findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // The listener is added after this call, so the starting page fires no onPageSelected;
        // currentFr stays null until a click or helper looks it up by frposition.
        vp.setCurrentItem(frposition);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
            @Override
            public void onPageSelected(int position) {
                isScrolled = true;
                frposition = position;
                // The map only holds pages the pager has instantiated; when this returns null
                // nothing below is updated.
                currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(position);
                if(currentFr!=null){
                    works = currentFr.workItem;
                    if(currentFr.isLiked){
                    }else{
                    }
                    // Refreshes the title-bar note count for the newly selected page.
                    showCount(currentFr.noteCount);
                }

            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lazy lookup for when no swipe has happened yet: opened at position 3, the first tap
        // fetches fragment 3 from the map and takes its work item.
        if(currentFr==null || works==null){
            currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
            if(currentFr!=null) {
                works = currentFr.workItem;
            }
        }
        // If the fragment has no work item yet, the tap is ignored.
        if(works!=null && currentFr!=null) {
            switch (v.getId()) {
                case R.id.share:
                    // Without a logged-in user the login screen opens instead, and the share is
                    // not retried afterwards.
                    if (AVUser.getCurrentUser() == null) {
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works", works));
                    break;
                case R.id.collect:
                    if (AVUser.getCurrentUser() == null) {
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    // Chooses like or unlike from the page's own isLiked flag, so the toggle
                    // follows whichever page is visible.
                    if (currentFr.isLiked) {
                        cancleCollect();
                    } else {
                        collect();
                    }
                    break;
                case R.id.img_menu:
                    showMenu();
                    break;
                case R.id.note_writing:
                    // The simple name of PoetryDetailAct is passed as the origin tag, and the work
                    // travels under the Works class's simple name.
                    Intent intent = new Intent(this, CommentKindsActivity.class);
                    intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), works);
                    startActivity(intent);
                    break;

            }
        }
    }

    //收藏
    private void collect() {
        final PoetryDetailSecFragment likedFr = currentFr;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("workId",works.getObjectId());
        // Calls the cloud function likeWork with the work's object id; the reply is read as a map
        // with boolean "succeeded" and "existed" entries.
        AVCloud.callFunctionInBackground("likeWork", objectMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null && object!=null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean success = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    // "existed" is checked first, so a work that was already liked shows that
                    // toast rather than the success one; either way the flag below is set.
                    if (existed) {
                        ToastUtils.shortShowToast("已收藏");
                    } else if (success) {
                        ToastUtils.shortShowToast("收藏成功");
                    }
                    // This writes to the fragment that was current when the request was made, so
                    // the flag lands on the page the request was for.
                    likedFr.isLiked = true;
                }
            }
        });
    }
    //取消收藏
    private void cancleCollect() {
        // Captures the fragment now, so a reply arriving after a swipe still updates the page the
        // request was made for.
        final PoetryDetailSecFragment likedFr = currentFr;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("workId",works.getObjectId());
        AVCloud.callFunctionInBackground("unlikeWork", objectMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Any non-null reply without an error shows the success toast and clears the flag;
                // the "succeeded" value is not consulted.
                if(e==null && object!=null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean success = (Boolean) result.get("succeeded");
                    ToastUtils.shortShowToast("取消成功");
                    likedFr.isLiked = false;
                }
            }
        });
    }

    /**
     * Called by the page-change listener; also public, so it can be called from outside this
     * class.
     */
    public void showCount(int count) {
        // The view is null when onCreate returned early because the work list was missing.
        if(noteWritingCount==null)return;
        // Zero shows an empty label rather than "0"; a count of 5 shows "5".
        if (count == 0) {
            noteWritingCount.setText("");
        } else {
            noteWritingCount.setText(count + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any nonzero stored NIGHT_MODEL counts as night mode, and then the background image is
        // left as it is.
        boolean isNight = SharedParametersService.getIntValue(this,"NIGHT_MODEL") != 0;
        //夜间不用加载背景
        if(!isNight) {
            int bg = SharedParametersService.getIntValue(this, "POETRYBG");
            // Stored indexes at or past the end of bgSrc keep the current image; the same index
            // set from PoetryBgActivity takes effect when this screen resumes.
            if (bg < PoetryBgActivity.bgSrc.length) {
                if (poetryBg != null)
                    poetryBg.setImageResource(PoetryBgActivity.bgSrc[bg]);
            }
        }
    }

    /**
     * Pager adapter that also records which fragment sits at each position, so the activity can
     * reach the live page fragments.
     */
    private class VAdapter extends FragmentPagerAdapter {
        /**
         * Maps a position to its attached fragment; only positions the pager currently holds are
         * present.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public VAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<Fragment> getFragments() {
            // Returns a copy, so callers can loop while the pager adds or removes pages.
            return new ArrayList<>(fragments.values());
        }

        public Fragment getCurrentFragmennt(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            // Called only when the fragment manager has no fragment for this position; the
            // fragment receives its work id and index through its arguments.
            PoetryDetailSecFragment f = new PoetryDetailSecFragment();
            Bundle b = new Bundle();
            b.putString("workId", workIdList.get(i));
            b.putInt("position", i);
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            return workIdList==null?0:workIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the manager already holds instead of calling
            // getItem, so recording here captures both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removed before the superclass detaches it, so getFragments never returns a detached
            // page.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    //底部的menu弹窗
    private void showMenu() {
        // Without a work item the menu is not shown.
        if (works == null) return;
        PoetryMenuDialog poetryMenuDialog = new PoetryMenuDialog(this, works.getObjectId(),currentFr.isLiked);
        poetryMenuDialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {

                // The listener is set before changeFont so that both outcomes, font already
                // present or just downloaded, reload the typeface and reapply it to each live
                // page.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for (Fragment fragment :adapter.getFragments()) {
                            PoetryDetailSecFragment detailSecFragment = (PoetryDetailSecFragment) fragment;
                            detailSecFragment.setWorkFont();
                        }
                    }
                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for (Fragment fragment :adapter.getFragments()) {
                            PoetryDetailSecFragment detailSecFragment = (PoetryDetailSecFragment) fragment;
                            detailSecFragment.setWorkFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryVpSecActivity.this,true);
            }

            @Override
            public void changesize(int checkNum) {
                // The chosen size is pushed to every attached page, not just the visible one.
                for (Fragment fragment :adapter.getFragments()) {
                    PoetryDetailSecFragment detailSecFragment = (PoetryDetailSecFragment) fragment;
                    detailSecFragment.changeTxtSize(checkNum);
                }
            }


            @Override
            public void changeBg() {
                // Opens the background picker; the new choice is applied in onResume when this
                // screen returns.
                startActivity(new Intent(PoetryVpSecActivity.this, PoetryBgActivity.class).putExtra("works",works));
            }

            @Override
            public void allList() {
                startActivity(new Intent(PoetryVpSecActivity.this, PoetryInnerListActivity.class).putExtra("workId", works.getObjectId()));
            }

            @Override
            public void addList() {
                // Adding to a list needs a logged-in user.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }

                // The panel and poFragment exist only if a user was logged in during onCreate;
                // otherwise these checks skip them.
                if (poFragment!=null){
                    poFragment.setData(works.getObjectId());
                }
                if (plrel != null) {
                    // The outer container is shown first, then the inner panel slides in with
                    // window_in.
                    plrel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this, R.anim.window_in);
                    plline.startAnimation(animation);
                }
            }

            @Override
            public void commitErr() {
                if(works==null)return;
                Intent intent = new Intent(PoetryVpSecActivity.this, WorkErrataListActivity.class);
                // Passes the local work id, unlike the other actions, which use the object id.
                intent.putExtra("workId", works.getLocalWorkId());
                startActivity(intent);
            }

            @Override
            public void changeSimple() {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = getResources().getConfiguration();
                //繁简切换
                if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                    configuration.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                } else {
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                resources.updateConfiguration(configuration, dm);
                // Recreating the activity reloads every string and layout under the updated
                // configuration.
                PoetryVpSecActivity.this.recreate();
            }

            @Override
            public void handPractice() {
                if (works != null) {
                    ActivityRouterUtils.goHandWritingAct(PoetryVpSecActivity.this, works.getContent(), true);
                }
            }

            @Override
            public void doCollection() {
                // Same toggle as the collect button, driven by the current page's like flag.
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }

        });
        poetryMenuDialog.show();
    }


    //初始化弹出框
    private void initPoetryList(){
        // The panel, its list fragment and their listeners are set up only for a logged-in user;
        // afterwards plrel and plline stay null.
        if(AVUser.getCurrentUser()==null)return;
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);

        TextView create = (TextView) findViewById(R.id.po_create);

        poFragment = new PoetryListFragment();
        Bundle b = new Bundle();
        b.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(b);
        // Allows the commit to go through even if the activity state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();

        create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the panel first, so the name dialog is not drawn over it.
                plrel.setVisibility(View.GONE);
                View view1 = View.inflate(PoetryVpSecActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) view1.findViewById(R.id.et_poe);

                final ToggleButton toggle = (ToggleButton) view1.findViewById(R.id.po_togg);

                AlertDialog dialog = new AlertDialog.Builder(PoetryVpSecActivity.this)
                        .setTitle("新建诗单")
                        .setView(view1)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String trim = editText.getText().toString().trim();
                                // A blank or whitespace-only name creates nothing and shows a
                                // prompt instead.
                                if (!TextUtils.isEmpty(trim)) {
                                    createList(trim, toggle.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        })
                        .show();
                // On tablets the dialog is widened to 90% of the screen width, for example 1600 px
                // becomes 1440 px.
                if(ScreenUtils.isTabletDevice(PoetryVpSecActivity.this)) {
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryVpSecActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });


        // Tapping the dimmed area outside the panel closes it.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
                }
        });
    }
    /**
     * Plays window_out on the inner panel and hides the outer container only when the animation
     * ends, so the slide-out stays visible.
     */
    public void hidePlist() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        plline.startAnimation(animation);
    }

    //诗单
    private void createList(String listName, boolean isSecret) {
        // Needs a work item; it sends the user id, work id, list name and secret flag to
        // createListWithWork.
        if (works == null) return;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("userId",AVUser.getCurrentUser().getObjectId());
        objectMap.put("workId", works.getObjectId());
        objectMap.put("name", listName);
        objectMap.put("secret", isSecret);
        AVCloud.callFunctionInBackground("createListWithWork", objectMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null && object!=null){
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean success = (Boolean) result.get("succeeded");
                    // On success the list fragment reloads its lists, so the new list appears in
                    // the panel.
                    if(success) {
                            ToastUtils.shortShowToast("加入新诗单成功");
                            poFragment.getPoeList();
                    }else{
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                }else{
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the list panel is showing, Back closes it instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && plrel != null && plrel.getVisibility() == View.VISIBLE) {
            hidePlist();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    public void initAddPost() {
        // Same lazy lookup as onClick, for callers that run before any page change; works may
        // still be null after it.
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }
        }
        new CreateMenuDialog(this, works).show();
    }

    //跳转录音
    public void openRecordActivity(String channel) {
        // Same lazy lookup, so the recording screen receives the visible page's work along with
        // the channel id.
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }
        }
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), works);
        intent.putExtra("channelId",channel);
        startActivity(intent);
    }

    /**
     * 切换底线
     */
    public void toggleNaviLine() {
        // Always looks the fragment up again by frposition, so the call reaches the visible page
        // even after swipes.
        currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
        if (currentFr != null) {
            currentFr.toggleNaviLine();
        }
    }

    public void hideNaviLine(boolean hide) {
        // Same fresh lookup as toggleNaviLine, then passes the hide flag to that page.
        currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
        if (currentFr != null) {
            currentFr.hideNaviLine(hide);
        }
    }

    /**
     * Bound from a layout's onClick attribute; opens the search screen.
     */
    public void goSearch(View view) {
        startActivity(new Intent(this, SearchAllActivity.class));
    }

    public void loadCollection(Boolean isCollected) {
    }
}
