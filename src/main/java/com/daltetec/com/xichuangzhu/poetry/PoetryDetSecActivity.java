/*
 * Shows one poem work as a swipeable pager of section pages with a matching row of tab icons, and
 * hosts the menu, collection, share, poem-list and recording actions around it. onCreate looks for
 * the work in the intent, then in the local database, then in the cloud, and each successful path
 * ends in showData, which builds the pages, fills the note count and, for a signed-in user,
 * attaches the poem-list overlay. The pager and the icon row share two parallel lists and the
 * curIv field, so tapping an icon or swiping keeps exactly one icon highlighted. Cloud calls for
 * collecting, creating lists and counting posts report back through callbacks that update the
 * liked flag, toasts or labels.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PoetryDetSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * The work on screen; null until the intent, the local database or a cloud lookup supplies it,
     * and several actions return early while it is still null.
     */
    private Works workItem;
    /**
     * Set only when the intent carries no parcelled work; it stays 0 otherwise, and showData uses
     * a nonzero value to count posts remotely instead of reading the work's own post count.
     */
    private int workid;

    private ImageView imgMenu;
    private TextView noteWritingCount;
    private ImageView noteWriting;
    private ImageView poetryBg;
    private ViewPager viewPager;
    private LinearLayout navaLine;
    /**
     * Pages of the pager, kept in the same order as imageViewList, so page i always belongs to
     * icon i; the adapter serves these same instances rather than building new ones.
     */
    private List<PoetryContentView> textViewList = new ArrayList<>();
    private List<PoetryImageView> imageViewList = new ArrayList<>();
    /**
     * The icon currently drawn as selected; it starts as the text icon, and both the icon click
     * handler and the page listener swap it.
     */
    private PoetryImageView curIv;
    /**
     * Optional "review" extra, passed only to the first (text) page.
     */
    private String reviewCon;
    private LinearLayout bottom;
    /**
     * True while the bottom bar's show or hide animation runs; hideNaviLine ignores requests until
     * onAnimationEnd clears it.
     */
    private boolean isAnimationing = false;
    private ImageView create, record;
    /**
     * Overlay holding the poem-list panel; plrel and plline stay null until initPoetryList runs
     * for a signed-in user.
     */
    private RelativeLayout plrel;
    private LinearLayout plline;
    private PoetryListFragment poFragment;
    /**
     * Changed only by the collect and cancleCollect callbacks; it picks which of the two the
     * collection toggles call and is passed to the menu dialog.
     */
    private boolean liked; //是否收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_det_sec);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        noteWriting = (ImageView) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);
        poetryBg = (ImageView) findViewById(R.id.poetry_bg);
        viewPager = (ViewPager) findViewById(R.id.p_vp);
        bottom = (LinearLayout) findViewById(R.id.p_bottom);
        navaLine = (LinearLayout) findViewById(R.id.p_hori);
        create = (ImageView) findViewById(R.id.p_create);
        record = (ImageView) findViewById(R.id.p_record);
        create.setOnClickListener(this);
        record.setOnClickListener(this);
        reviewCon = getIntent().getStringExtra("review");
        workItem = getIntent().getParcelableExtra(Works.class.getSimpleName());

        if (workItem == null) {
            workid = getIntent().getIntExtra("workId", 0);
            // 0 is the default when the extra is missing, so it means no local id was given.
            if(workid == 0) {
                getRemoteWork(getIntent().getStringExtra("objectId"));
            } else {
                getWorks(workid);
            }
        } else {
            showData();
        }

    }

    private PoetryDetSecActivity getActivity() {
        return this;
    }

    /**
     * Calls the cloud function getWorkById with the object id; on a null result nothing is shown
     * and the screen keeps its empty layout.
     */
    private void getRemoteWork(String workObjId) {
        Map<String, Object> param = new HashMap<>();
        param.put("workId", workObjId);
        AVCloud.rpcFunctionInBackground("getWorkById", param, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, AVException e) {
                if (works != null) {
                    workItem = works;
                    showData();

                }
            }
        });
    }

    /**
     * Looks the id up in the local database on a background thread, then falls back to a cloud
     * query for the first Works whose workId equals it; showData runs on either success, while a
     * failed or empty query shows nothing.
     */
    private void getWorks(final int workId) {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                CollectionKindListDao dao = new CollectionKindListDao(PoetryDetSecActivity.this);
                // The field is assigned on the worker thread and read afterwards in onPostExecute
                // on the main thread, which AsyncTask runs only after doInBackground returns.
                workItem = dao.getWorksById("" + workId);

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (workItem == null) {
                    AVQuery<Works> query = AVQuery.getQuery(Works.class);
                    query.whereEqualTo("workId", workId);
                    query.getFirstInBackground(new GetCallback<Works>() {
                        @Override
                        public void done(Works object, AVException e) {
                            if (object != null && e == null) {
                                workItem = object;
                                showData();
                            }
                        }
                    });
                } else {
                    showData();
                }


            }
        }.execute();

    }

    /**
     * Must run after workItem is set, since every step reads it. The note count comes from a
     * remote LikePost count when the screen was opened by local id, otherwise from the work's post
     * count, and a count of 0 leaves the label untouched.
     */
    private void showData() {
        initVp();
        if (workid != 0) {
            getNoteWritingCount();
        } else {
            if (workItem.getPostCount() != 0) {
                noteWritingCount.setText("" + workItem.getPostCount());
            }
        }
        initPoetryList();
        loadCollection();

    }

    /**
     * Builds one page and one tab icon per section: text and author always, then foreword, intro,
     * annotation, translation, appreciation and master comment only when non-empty, and the
     * excerpt page last. That gives 3 to 9 pages; for example a work with only a translation gets
     * text, author, translation and excerpt at indices 0 to 3. Icons and pages are appended in
     * lockstep so their indices match.
     */
    private void initVp() {
        // Sizes are converted from dp so icons keep the same physical size across densities: each
        // icon is 50dp square with 10dp padding and a 10dp right margin.
        int btnSize = ScreenUtils.dip2px(this, 50);
        int bm = ScreenUtils.dip2px(this, 10);
        int padding = ScreenUtils.dip2px(this, 10);
        int index = 0;
        //文
        textViewList.add(new PoetryContentView(this, getString(R.string.p_wen), workItem, reviewCon));
        PoetryImageView imageView = new PoetryImageView(this, R.drawable.po_wenred, R.drawable.po_wen);
        imageView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnSize, btnSize);
        layoutParams.rightMargin = bm;
        // The text page opens first, so its icon starts highlighted and becomes curIv.
        imageView.setPoSelect(true);
        curIv = imageView;
        navaLine.addView(imageView, layoutParams);
        imageViewList.add(imageView);

        //作者
        textViewList.add(new PoetryContentView(this, getString(R.string.p_zuozhe), workItem));
        PoetryImageView imageView1 = new PoetryImageView(this, R.drawable.po_zuored, R.drawable.po_zuo);
        imageView1.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(btnSize, btnSize);
        layoutParams1.rightMargin = bm;

        navaLine.addView(imageView1, layoutParams1);
        imageViewList.add(imageView1);

        //序
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_xu), workItem.getForeword()));
            PoetryImageView imageView2 = new PoetryImageView(this, R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams2.rightMargin = bm;

            imageView2.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView2, layoutParams2);
            imageViewList.add(imageView2);
        }

        //评析
        if (!TextUtils.isEmpty(workItem.getIntro())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_pingxi), workItem.getIntro()));
            PoetryImageView imageView3 = new PoetryImageView(this, R.drawable.po_pingred, R.drawable.po_ping);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams3.rightMargin = bm;
            imageView3.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView3, layoutParams3);
            imageViewList.add(imageView3);
        }

        //注
        if (!TextUtils.isEmpty(workItem.getAnnotation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_zhushi), workItem.getAnnotation()));
            PoetryImageView imageView4 = new PoetryImageView(this, R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams4.rightMargin = bm;
            imageView4.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView4, layoutParams4);
            imageViewList.add(imageView4);
        }

        //译文
        if (!TextUtils.isEmpty(workItem.getTranslation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_yiwen), workItem.getTranslation()));
            PoetryImageView imageView5 = new PoetryImageView(this, R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams5.rightMargin = bm;
            imageView5.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView5, layoutParams5);
            imageViewList.add(imageView5);

        }

        //赏析
        if (!TextUtils.isEmpty(workItem.getAppreciation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_shangxi), workItem.getAppreciation()));
            PoetryImageView imageView6 = new PoetryImageView(this, R.drawable.po_shangred, R.drawable.po_shang);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams6.rightMargin = bm;
            imageView6.setPadding(padding, padding, padding, padding);

            navaLine.addView(imageView6, layoutParams6);
            imageViewList.add(imageView6);
        }

        //辑评
        if (!TextUtils.isEmpty(workItem.getMasterComment())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_jiping), workItem.getMasterComment()));
            PoetryImageView imageView8 = new PoetryImageView(this, R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(btnSize, btnSize);
            layoutParams8.rightMargin = bm;
            imageView8.setPadding(padding, padding, padding, padding);

            navaLine.addView(imageView8, layoutParams8);
            imageViewList.add(imageView8);
        }

        //摘录
        textViewList.add(new PoetryContentView(this, getString(R.string.p_zhailu), workItem));
        // The excerpt page is added after all optional ones, so its index is always the page count
        // minus one.
        PoetryImageView imageView7 = new PoetryImageView(this, R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(btnSize, btnSize);
        layoutParams7.rightMargin = bm;
        imageView7.setPadding(padding, padding, padding, padding);

        navaLine.addView(imageView7, layoutParams7);
        imageViewList.add(imageView7);

        // Stores each icon's index as its tag; tapping an icon that is not already selected moves
        // the highlight and jumps the pager to that index without a scroll animation, while
        // tapping the selected icon does nothing.
        for (; index < imageViewList.size(); index++) {
            PoetryImageView poetryImageView = imageViewList.get(index);
            poetryImageView.setTag(index);
            poetryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curIv != poetryImageView) {
                        curIv.setPoSelect(false);
                        poetryImageView.setPoSelect(true);
                        curIv = poetryImageView;
                        viewPager.setCurrentItem((int) poetryImageView.getTag(), false);
                    }
                }
            });
        }

        // Serves the prebuilt views from textViewList, adding one to the container when a page is
        // needed and removing it when destroyed; the identity check in isViewFromObject works
        // because each page object is the view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return textViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(textViewList.get(position));
                return textViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {

                return arg0 == arg1;
            }
        });

        // Because imageViewList and textViewList share indices, the selected page position can
        // index the icon list directly.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keep the highlighted icon in step with the page shown after a swipe.
                PoetryImageView selected = imageViewList.get(position);
                if (curIv != selected) {
                    curIv.setPoSelect(false);
                    selected.setPoSelect(true);
                    curIv = selected;
                }
            }
        });


    }

    /**
     * Sets up the poem-list overlay only for a signed-in user; with no user it returns before
     * touching the views, leaving plrel and plline null so addList can call it again after login.
     */
    private void initPoetryList() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }

        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView btnPoe = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle po = new Bundle();
        po.putParcelable("user", user);
        poFragment.setArguments(po);
        // The fragment gets the signed-in user as an argument and the work's object id through
        // setData.
        poFragment.setData(workItem.getObjectId());

        FragmentManager fm = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even if the activity state was
        // already saved, which can happen because this runs from async callbacks; any exception
        // from the transaction is swallowed.
        try {
            fm
                    .beginTransaction()
                    .replace(R.id.po_list_fragment, poFragment, "")
                    .commitAllowingStateLoss();
        } catch (Exception e) {

        }


        // Creating a list first hides the overlay, then asks for a name and a secret toggle; a
        // trimmed non-empty name is sent to createList, while an empty one only shows a toast.
        btnPoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plrel.setVisibility(View.GONE);
                //弹出输入框
                View dia = View.inflate(PoetryDetSecActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) dia.findViewById(R.id.et_poe);
                final ToggleButton btn = (ToggleButton) dia.findViewById(R.id.po_togg);

                AlertDialog al = new AlertDialog.Builder(PoetryDetSecActivity.this)
                        .setTitle("新建诗单")
                        .setView(dia)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String content = editText.getText().toString().trim();
                                if (!TextUtils.isEmpty(content)) {
                                    createList(editText.getText().toString().trim(), btn.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        }).show();

                // On tablets the dialog is widened to 90% of the screen width, for example 1080px
                // on a 1200px wide screen; the height still wraps its content.
                if (ScreenUtils.isTabletDevice(PoetryDetSecActivity.this) && al.getWindow() != null) {
                    Window dialogWindow = al.getWindow();
                    dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth(PoetryDetSecActivity.this) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                }

            }
        });

        // Tapping the overlay itself closes the panel through hidePlist.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    /**
     * Opens the notes and writing screen for this work, passing the work and a "from" extra.
     */
    public void openNoteAndWriting(View v) {
        Intent intent = new Intent(this, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), workItem);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedParametersService.getIntValue(this, "NIGHT_MODEL") == 0) {
            int bgIndex = SharedParametersService.getIntValue(this, "POETRYBG");
            if (bgIndex < PoetryBgActivity.bgSrc.length && poetryBg != null) {
                poetryBg.setImageResource(PoetryBgActivity.bgSrc[bgIndex]);
            }
        }

    }

    public void openMenu(View v) {
        // The dialog needs the work, so the menu does nothing until it has loaded; the dialog
        // receives the current liked flag and calls back into this activity for each action.
        if (workItem == null) return;
        PoetryMenuDialog poetryMenuDialog = new PoetryMenuDialog(this, workItem.getObjectId(), liked);
        poetryMenuDialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // Both download outcomes reinitialise the app's poem typeface and reapply it to
                // every page; the listener is registered before changeFont starts.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }
                });
                TextFontDownloader.getInstance().changeFont(getActivity(), true);
            }

            @Override
            public void changesize(int textSize) {
                changeTxtSize(textSize);
            }

            @Override
            public void changeBg() {
                Intent intent = new Intent(getActivity(), PoetryBgActivity.class);
                intent.putExtra("works", workItem);
                startActivity(intent);
            }

            @Override
            public void allList() {
                startActivity(new Intent(getActivity(), PoetryInnerListActivity.class).putExtra("workId", getActivity().workItem.getObjectId()));
            }

            @Override
            public void addList() {
                // Adding to a list requires login; the overlay may not exist yet if the screen
                // loaded before sign-in, so it is built on demand before being shown with the
                // slide-in animation.
                AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser == null) {
                    startActivity(new Intent(PoetryDetSecActivity.this,LoginActivity.class));
                    return;
                }

                if(null == plrel || null == plline){
                    initPoetryList();
                }

                plrel.setVisibility(View.VISIBLE);
                Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.window_in);
                plline.startAnimation(showAnimation);
            }

            @Override
            public void commitErr() {
                if (workItem == null) return;
                Intent intent = new Intent(getActivity(), WorkErrataListActivity.class);
                // Passes the local id boxed as an Integer under "workId".
                intent.putExtra("workId", Integer.valueOf(workItem.getLocalWorkId()));
                startActivity(intent);

            }

            @Override
            public void changeSimple() {
                // Flips between traditional and simplified Chinese: a stored "1" switches the
                // locale to Taiwan and stores "2", anything else switches to simplified and stores
                // "1"; recreate rebuilds the activity so resources pick up the new locale.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                Configuration configuration = getResources().getConfiguration();
                if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                    configuration.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                } else {
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                getResources().updateConfiguration(configuration, dm);
                recreate();
            }

            @Override
            public void handPractice() {
                // Hand practice uses the work's content; with no work it does nothing.
                if (workItem != null) {
                    ActivityRouterUtils.goHandWritingAct(PoetryDetSecActivity.this,workItem.getContent(),true);
                }
            }

            @Override
            public void doCollection() {
                // Unlike addCollection, this path does not check for a signed-in user before
                // calling the cloud.
                if (liked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }
        });
        poetryMenuDialog.show();
    }

    /**
     * Changes every page's font and then calls changeTxtSize with -1 on all pages.
     */
    private void setWorkFont() {
        for (PoetryContentView poetryContentView : textViewList) {
            poetryContentView.changeFont();
        }
        changeTxtSize(-1);
    }

    /**
     * Forwards the size value unchanged to every page, so all sections share one size setting.
     */
    private void changeTxtSize(int type) {
        for (PoetryContentView poetryContentView : textViewList) {
            poetryContentView.changeTxtSize(type);
        }
    }

    /**
     * Counts visible LikePost rows (hide false) whose workId equals the local id; 12 matching rows
     * shows "12", while an error or a count of 0 leaves the label as laid out.
     */
    private void getNoteWritingCount() {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("workId", workid);
        query.whereEqualTo("hide", false);

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null && i != 0) {
                    noteWritingCount.setText("" + i);
                }
            }
        });
    }

    /**
     * Shows the bottom bar when it is GONE and hides it otherwise.
     */
    public void toggleNaviLine() {
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }
    }

    public void hideNaviLine(boolean hide) {
        // Dropping calls during an animation stops a hide and a show from racing over the final
        // visibility.
        if (isAnimationing) return;

        if (hide) {
            hideNava();
        } else {
            showNava();
        }
    }

    /**
     * Visibility becomes GONE only in onAnimationEnd, so the bar stays visible while it slides out
     * and the guard above still sees VISIBLE during that time.
     */
    private void hideNava() {
        if (bottom.getVisibility() == View.GONE) return;
        isAnimationing = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.GONE);
                isAnimationing = false;
            }
        });

        bottom.startAnimation(animation);
    }

    private void showNava() {
        // Mirrors hideNava: the flag is set before starting and cleared in onAnimationEnd, where
        // the bar becomes VISIBLE.
        if (bottom.getVisibility() == View.VISIBLE) return;
        isAnimationing = true;
        Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.window_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.VISIBLE);
                isAnimationing = false;

            }
        });
        bottom.startAnimation(showAnimation);
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Calls the cloud function createListWithWork with the user id, work id, name and secret flag;
     * only a reply map with succeeded true shows success and refreshes the fragment's lists, and
     * an error, null reply or false shows the failure toast. This is reached only from the dialog
     * built in initPoetryList, which runs for a signed-in user and sets poFragment.
     */
    private void createList(String listname, boolean isSecret) {
        if (workItem == null) return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        params.put("name", listname);
        params.put("secret", isSecret);
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Boolean success = (Boolean) map.get("succeeded");
                    if (success) {
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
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

        // Back first closes an open poem-list panel and consumes the key; only when the panel is
        // hidden does normal back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plrel != null && plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the panel out and hides the overlay once the animation ends; used by the overlay tap
     * and the back key.
     */
    public void hidePlist() {

        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }
        });

        plline.startAnimation(hideAnimation);

    }

    /**
     * Sharing requires a signed-in user; otherwise the login screen opens instead of the share
     * screen.
     */
    public void doShare(View v) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works", workItem));

    }

    /**
     * Collecting requires login; then the liked flag picks between removing and adding the work.
     */
    public void addCollection(View v) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (liked) {
            cancleCollect();
        } else {
            collect();
        }

    }


    /**
     * 加入收藏
     */
    private void collect() {
        // With no work loaded nothing is sent. The likeWork reply's existed flag shows an
        // already-collected toast, otherwise succeeded shows the success toast; any non-null reply
        // without an error sets liked to true, and an error leaves it unchanged.
        if (workItem == null) return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("workId", workItem.getObjectId());
        AVCloud.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Boolean success = (Boolean) map.get("succeeded");
                    Boolean exits = (Boolean) map.get("existed");
                    if (exits) {
                        ToastUtils.shortShowToast("已收藏");
                    } else if (success) {
                        ToastUtils.shortShowToast("收藏成功");
                    }
                    liked = true;
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancleCollect() {
        // Sends unlikeWork for this work; any non-null reply without an error shows the cancel
        // toast and sets liked to false, while an error leaves liked unchanged.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("workId", workItem.getObjectId());
        AVCloud.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Boolean success = (Boolean) map.get("succeeded");
                    ToastUtils.shortShowToast("取消成功");
                    liked = false;
                }
            }
        });
    }

    private void loadCollection(){

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p_create:
                new CreateMenuDialog(this, workItem).show();
                break;
            case R.id.p_record:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                openRecordActivity("56ebd9e57db2a20052ff4c96");
                break;
        }
    }

    /**
     * Passes the work and the channel id to the recording screen.
     */
    private void openRecordActivity(String channelId) {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem);
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    public void goSearch(View view) {
        startActivity(new Intent(this, SearchAllActivity.class));
    }
}
