/*
 * Hosts a swipeable pager of poem detail pages, one per work id passed in the launching intent,
 * and sends toolbar and menu actions to whichever page is current. onCreate reads the intent
 * extras, then wires the title buttons and the pager, and builds the poem-list side panel only
 * when a user is logged in. The pager listener keeps frposition, currentFr and works in step with
 * the selected page. Click handlers resolve currentFr and works lazily from the adapter's
 * position-to-fragment map when no selection has been reported yet. Liking, unliking and list
 * creation run as background cloud function calls whose callbacks update the captured fragment or
 * the list panel.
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
import android.view.Window;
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
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements OnClickListener so the share, menu and note-writing views registered in initTitleView
 * all go through the single onClick switch.
 */
public class PoetryVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Page the user is on. It stays null until onPageSelected fires or a handler looks it up by
     * frposition, because initVp sets the first item before it attaches the listener.
     */
    private PoetryDetailFragment currentFr;
    private TextView backTitle;
    private ImageView share, imgMenu;
    private RelativeLayout plrel;
    private LinearLayout plline;
    private LinearLayout noteWriting;
    private TextView noteWritingCount;
    /**
     * poFragment, plrel and plline are assigned only by initPoetryList, which returns early with
     * no logged-in user, so code that touches them checks for null first.
     */
    private PoetryListFragment poFragment;
    public Boolean isScrolled = false;
    public int originalPosition = 0; //初始的位置
    public Boolean fromCollect = false; //判断是否从我的喜欢页面进入的

    public boolean fromAuthor = false; //是否从诗人访问进入的

    private ViewPager vp;
    private VAdapter adapter;
    /**
     * Index into workIdList of the shown page; it starts from the "position" extra and afterwards
     * follows onPageSelected.
     */
    private int frposition;
    private ArrayList<String> workIdList;
    private Works works;
    public String adTxt;
    /**
     * Read once in onCreate under TRANS_LAYOUT and copied into every page's arguments in getItem.
     */
    private int transLayout = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp);
        fromCollect = getIntent().getBooleanExtra("fromCollect",false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor",false);
        // Unchecked cast: the caller must put an ArrayList of work id strings under "workList", or
        // this line throws ClassCastException.
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position",0);
        L.i("idlist=="+workIdList);
        transLayout = SharedParametersService.getIntValue(this, "TRANS_LAYOUT");
        // Keeps the starting index, while frposition moves with the pager.
        originalPosition = frposition;
        // Without a list the activity stays on its bare layout: no ad fetch, no title listeners
        // and no pager adapter; showCount guards noteWritingCount for this case.
        if (workIdList == null) {
            return;
        }
        // Starts the asynchronous ad fetch first; adTxt is filled later on an OkHttp callback
        // thread.
        loadADTxt();
        initTitleView();
        initVp();
        initPoetryList();
    }
    /**
     * Both this method and goSearch take a View, the signature Android needs for handlers named in
     * a layout's onClick attribute.
     */
    public void onComeBackForFinish(View v){
        finish();
    }
    public void loadCollection(Boolean isRefresh) {

    }
    private void initTitleView() {
        backTitle = (TextView) findViewById(R.id.back_text);
        share = (ImageView) findViewById(R.id.share);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        noteWriting = (LinearLayout) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);
        share.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        noteWriting.setOnClickListener(this);
    }

    private void initVp() {
        vp = (ViewPager) findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // Set before the listener is added, so the initial page never passes through
        // onPageSelected and currentFr and works stay null until a swipe or a lazy lookup.
        vp.setCurrentItem(frposition);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                isScrolled = true;
                frposition = position;
                // The map only holds pages the adapter has instantiated; if the entry is missing,
                // works and the note count keep their previous values.
                currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(position);
                if (currentFr != null) {
                    // workItem is read at selection time and may still be null if the page has not
                    // loaded its work; onClick reads it again in that case.
                    works = currentFr.workItem;
                    showCount(currentFr.noteCount);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lazy lookup for the first page or a late-loading work. Both fields must be non-null
        // after it, so every case below can dereference them freely.
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }
        }
        if (works == null || currentFr == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.add_post:
                initAddPost();
                break;
            case R.id.share:
                // Share and collect need a logged-in user; otherwise only the login screen opens.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, PoetryShareActivity.class)
                        .putExtra("works", works));
                break;
            case R.id.collect:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // isLiked picks the call, and the flag flips only inside the callback once the
                // server replies.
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
                // Passes the current work under the Works simple class name as key, plus a "from"
                // extra naming PoetryDetailAct.
                Intent intent = new Intent(this, CommentKindsActivity.class);
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), works);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void collect() {
        // Captures the fragment at call time so the asynchronous reply marks the page that was
        // liked, even if the user has swiped to another one.
        final PoetryDetailFragment likedFr = currentFr;
        Map<String, String> p = new HashMap<String, String>();
        p.put("workId", works.getObjectId());
        AVCloud.callFunctionInBackground("likeWork", p, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avExc) {
                if (avExc == null) {
                    if (o != null) {
                        // The reply map carries Boolean "existed" and "succeeded". For example,
                        // existed true shows the already-collected toast, while existed false with
                        // succeeded false shows no toast; isLiked becomes true for any non-null
                        // reply without an exception.
                        Map result = (Map) o;
                        Boolean succeeded = (Boolean) result.get("succeeded");
                        if ((Boolean) result.get("existed")) {
                            ToastUtils.shortShowToast("已收藏");
                        } else {
                            if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                            }
                        }
                        likedFr.isLiked = true;
                    }
                }

            }
        });

    }

    private void cancleCollect() {
        // Same capture as in collect, so the reply clears the flag on the page where the unlike
        // started.
        final PoetryDetailFragment likedFr = currentFr;
        Map<String, String> p = new HashMap<String, String>();
        p.put("workId", works.getObjectId());
        AVCloud.callFunctionInBackground("unlikeWork", p, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avExc) {
                if (avExc == null) {
                    if (o != null) {
                        Map result = (Map) o;
                        Boolean succeeded = (Boolean) result.get("succeeded");
                        // Any non-null reply without an exception is treated as success here.
                        ToastUtils.shortShowToast("取消成功");
                        likedFr.isLiked = false;
                    }
                }
            }
        });
    }

    /**
     * A count of zero shows empty text instead of "0"; a count of 3 shows "3".
     */
    public void showCount(int noteCount) {
        if (noteWritingCount == null) return;
        if (noteCount == 0) {
            noteWritingCount.setText("");
        } else {
            noteWritingCount.setText(noteCount + "");
        }
    }

    private void showMenu() {
        if (works == null) {
            return;
        }
        // The dialog gets the object id and the like state as they are when it opens; each
        // listener method reads the activity fields again when tapped.
        PoetryMenuDialog dialog = new PoetryMenuDialog(this, works.getObjectId(), currentFr.isLiked);
        dialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // Registered before changeFont is called so that it is already in place when the
                // downloader reports. Both outcomes reload the app-wide typeface and reapply it to
                // every live page.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        // getFragments copies only pages instantiated right now; pages outside the
                        // adapter's map are not touched.
                        List<Fragment> fragments = adapter.getFragments();
                        for (Fragment f : fragments) {
                            PoetryDetailFragment pdf = (PoetryDetailFragment) f;
                            pdf.setWorkFont();
                        }
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        List<Fragment> fragments = adapter.getFragments();
                        for (Fragment f : fragments) {
                            PoetryDetailFragment pdf = (PoetryDetailFragment) f;
                            pdf.setWorkFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryVpActivity.this, true);
            }

            @Override
            public void changesize(int size) {
                // Applies the chosen size to each instantiated page in the same way as the font
                // change.
                List<Fragment> fragments = adapter.getFragments();
                for (Fragment f : fragments) {
                    PoetryDetailFragment pdf = (PoetryDetailFragment) f;
                    pdf.changeTxtSize(size);
                }
            }

            @Override
            public void changeBg() {
                if (works == null) {
                    return;
                }
                startActivity(new Intent(PoetryVpActivity.this, PoetryBgActivity.class).putExtra("works", works));
            }

            @Override
            public void allList() {
                if (works == null) {
                    return;
                }
                startActivity(new Intent(PoetryVpActivity.this, PoetryInnerListActivity.class).putExtra("workId", works.getObjectId()));
            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                    return;
                }
                if (works == null) {
                    return;
                }
                // Loads the panel's lists for this work, then slides the panel in. If nobody was
                // logged in when this activity was created, plrel is null and no panel appears.
                if (poFragment != null) {
                    poFragment.setData(works.getObjectId());
                }
                if (plrel != null) {
                    plrel.setVisibility(View.VISIBLE);
                    Animation inAnim = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_in);
                    plline.startAnimation(inAnim);
                }
            }

            @Override
            public void commitErr() {
                if (works == null) {
                    return;
                }
                Intent intent = new Intent(PoetryVpActivity.this, WorkErrataListActivity.class);
                // Errata use the local work id, not the object id used by the other actions.
                intent.putExtra("workId", works.getLocalWorkId());
                startActivity(intent);
            }

            @Override
            public void changeSimple() {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = getResources().getConfiguration();
                // A stored value of "1" switches to the Taiwan locale and stores "2"; any other
                // value, including none, switches to simplified Chinese and stores "1". The
                // configuration is then updated and the activity recreated so its views reload
                // resources for the new locale.
                String fc = XichuangzhuApplication.getInstance().getFanjian();
                if("1".equals(fc)){
                    config.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                }else{
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                resources.updateConfiguration(config, dm);
                recreate();
            }

            @Override
            public void handPractice() {
                if(works != null){
                    ActivityRouterUtils.goHandWritingAct(PoetryVpActivity.this, works.getContent(),true);
                }
            }

            @Override
            public void doCollection() {
                // Same toggle as the collect button, using the like state of the current page.
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }
        });
        dialog.show();
    }

    private void initPoetryList() {
        // With no logged-in user, plrel, plline and poFragment stay null and the panel is never
        // wired.
        if (AVUser.getCurrentUser() == null) return;
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView po_create = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bd = new Bundle();
        bd.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(bd);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();
        po_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel at once, without the exit animation, before the name dialog
                // appears.
                plrel.setVisibility(View.GONE);
                View view = View.inflate(PoetryVpActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.po_togg);
                AlertDialog dialog = new AlertDialog.Builder(PoetryVpActivity.this).setTitle("新建诗单").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The name is trimmed; an empty result shows a toast instead of calling
                        // createList.
                        if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                            createList(editText.getText().toString().trim(), toggle.isChecked());
                            dialog.dismiss();
                        }else{
                            ToastUtils.shortShowToast("请输入诗单名");
                        }

                    }
                }).show();
                // On tablets the dialog is widened to 90% of screen width, for example 1600 px to
                // 1440 px. This has to run after show(), once the dialog window exists.
                if(ScreenUtils.isTabletDevice(PoetryVpActivity.this) && dialog.getWindow() !=null){
                    dialog.getWindow().setLayout((int)(ScreenUtils.getScreenWidth(PoetryVpActivity.this)*0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    /**
     * Hides plrel only when the animation ends, so the slide-out stays visible. Callers reach this
     * only when plrel exists.
     */
    public void hidePlist(){
        Animation outAnim = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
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
        plline.startAnimation(outAnim);
    }

    /**
     * Sends user id, work id, name and secret flag. A success reloads the panel's lists through
     * getPoeList; an exception, a null reply or succeeded false all show the same failure toast.
     */
    private void createList(String listName, boolean isSecret) {
        if (works == null) {
            return;
        }
        Map<String, Object> p = new HashMap<String, Object>();
        // Reachable only from the panel, which exists only for a user who was logged in when the
        // activity started.
        p.put("userId", AVUser.getCurrentUser().getObjectId());
        p.put("workId", works.getObjectId());
        p.put("name", listName);
        p.put("secret", isSecret);
        AVCloud.callFunctionInBackground("createListWithWork", p, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException avExc) {
                if (avExc == null) {
                    if (result != null) {
                        Map map = (Map) result;
                        Boolean succeeded = (Boolean) map.get("succeeded");
                        if (succeeded) {
                            ToastUtils.shortShowToast("加入新诗单成功");
                            poFragment.getPoeList();
                        } else {
                            ToastUtils.shortShowToast("加入新诗单失败");
                        }
                    } else {
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }

                } else {
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes layers in order: first the list panel, then the current page's bottom tab,
        // and only then the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plrel != null && plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            } else if (currentFr != null && currentFr.isTabShow()) {
                currentFr.hideBotTab();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FragmentPagerAdapter keeps pages in the FragmentManager and calls getItem only when none
     * exists for a position, so the map is filled in instantiateItem, which runs both for new and
     * reattached pages.
     */
    private class VAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by position, it holds only pages between instantiateItem and destroyItem: the
         * current page and its off-screen neighbours.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public VAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<Fragment> getFragments() {
            return new ArrayList<>(fragments.values());
        }

        /**
         * Returns null for a position that is not instantiated now.
         */
        public Fragment getCurrentFragmennt(int index) {
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its work id, its index and transLayout as arguments before it is
            // attached.
            Fragment fragment = new PoetryDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("workId", workIdList.get(position));
            bundle.putInt("position", position);
            bundle.putInt("transLayout", transLayout);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Null-safe, so an adapter built without a list reports zero pages.
            return workIdList == null ? 0 : workIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            L.i("destroyItem--ssssssssss"+position);
            // Removed from the map before super detaches the page, so bulk font and size changes
            // skip it.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
    /**
     * Resolves the page the same way onClick does, then opens the create menu for the resolved
     * work.
     */
    public void initAddPost(){
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }
        }
        new CreateMenuDialog(PoetryVpActivity.this, works).show();
    }
    /**
     * Asynchronous GET. A failure is only logged, leaving adTxt null; a response body is read in
     * 1024-byte chunks.
     */
    public void loadADTxt() {
        OkHttpClient client = new OkHttpClient();
        //创建一个Request
        Request request = new Request.Builder().url("http://www.poetry-app.example/api/ads.json").build();
        Call call = client.newCall(request);
        //enqueue的执行是request的异步，返回数据是在onResponse方便中完成
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.i("ee--"+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuffer sb = new StringBuffer();
                InputStream is = response.body().byteStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    // Each chunk is decoded on its own with the platform default charset.
                    String str = new String(buffer, 0, len);
                    sb.append(str);
                }
                // Written from the OkHttp callback thread; readers see null until a response has
                // arrived.
                adTxt = sb.toString();
            }
        });
    }
    public void goSearch(View v){
        startActivity(new Intent(this,SearchAllActivity.class));
    }
}
