/*
 * Shows one poetry collection as a list under a header with its cover, name, description and three
 * tabs: works and quotes are read from local DAOs, and posts are paged from a cloud function. All
 * three tabs share one CollectionWorkAdapter, which setData points at a different list, and the
 * int field type records the tab so that item clicks and bottom-of-list paging know which list the
 * positions index into. The collection comes from the intent, either serialized or looked up by
 * id, and without it the screen closes at once. The last-read title and position are stored in
 * SharedParametersService under the collection name and drive a jump-and-highlight row. Study plan
 * status and a shop link are fetched in the background once the list is set up.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuoteDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatagoryListAct extends XCZBaseFragmentActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView lvList;
    private TextView tvTitle;
    private Collections collections;
    private CollectionWorkAdapter adapter;
    /**
     * Empty list handed to the adapter at construction; loadData swaps in the works list straight
     * after.
     */
    private List<Object> simplList = new ArrayList<>();
    /**
     * Works cache, filled once by loadData; onItemClick casts every element to CollectionWorks, so
     * only works may go in here.
     */
    private List<Object> collectionKindses = new ArrayList<>();
    private List<Object> postList = new ArrayList<>();
    /**
     * Quotes for the second tab; reviewList holds the same quotes converted to Review, in the same
     * order, for QuoteVpActivity.
     */
    private List<CollectionQuotes> cquos = new ArrayList<>();
    private List<Review> reviewList = new ArrayList<>();
    private int type = 0;//0 work; 1 quote; 2 post
    /**
     * One-based page number sent as "page". It is reset to 1 when the post filter changes, so the
     * next response replaces postList instead of appending to it.
     */
    private int postPageIndex = 1;
    private int postPageCount = 10;
    /**
     * True while a post request is in flight, so scrolling to the bottom cannot start a second
     * request for the next page.
     */
    private boolean isLoading = false;
    private boolean hasRecord = false;
    /**
     * A ListView position that counts the header row, because onItemClick saves its raw position
     * argument.
     */
    private int lastPosition = 0;
    private boolean isAnimating = false;
    private boolean showAnim = false;
    private TabLayout tabLayout;
    /**
     * -1 until a filter is picked from the post menu; 0 adds selected=true to the request, and any
     * other value sends no filter.
     */
    private int postFilterIndex = -1;
    private LinearLayout lastLine;
    private TextView lastRead;
    private TextView bookIV;
    private TextView addLine;
    private LinearLayout addedLine;
    private RelativeLayout planLine;
    private StudyPlan studyPlan;
    private LoadingDialog dialog;
    /**
     * Shop link set by getBuyUrl's callback; until it arrives, clicks on the book text are
     * ignored.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        dialog = new LoadingDialog(this);
        lvList = (ListView) findViewById(R.id.eLvKindsList);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ((TextView)findViewById(R.id.back_text)).setText("返回");
        lastLine = (LinearLayout) findViewById(R.id.lastLine);
        lastRead = (TextView) findViewById(R.id.lastRead);
        bookIV = (TextView) findViewById(R.id.book_txt);
        bookIV.setOnClickListener(this);
        addLine = (TextView) findViewById(R.id.addLine);
        addedLine = (LinearLayout) findViewById(R.id.addedLine);
        planLine = (RelativeLayout) findViewById(R.id.planLine);
        addLine.setOnClickListener(this);
        addedLine.setOnClickListener(this);
        // The serialized extra is keyed by the class's simple name; the int id extra is the
        // fallback, and 0 is used when it is absent.
        collections = (Collections) getIntent().getSerializableExtra(Collections.class.getSimpleName());
        if (collections == null) {
            int id = getIntent().getIntExtra("collectionId", 0);
            CollectionKindsDao dao = new CollectionKindsDao(this);
            collections = dao.getCollectionsById(id + "");
        }
        if (collections == null) {
            finish();
            return;
        }
        // The activity is the scroll listener by default; initLast replaces it with a wrapper when
        // there is a last-read record.
        lvList.setOnScrollListener(this);
        lvList.setOnItemClickListener(this);
        // The header must go in before setAdapter. As a result it occupies list position 0, and
        // every data row's click position is its index plus one.
        addHeader();
        adapter = new CollectionWorkAdapter(this, simplList);
        lvList.setAdapter(adapter);
        // loadData needs the adapter in place. initLast runs after the listeners are set so that
        // its scroll wrapper is the one that stays.
        loadData();
        initLast();
        getPlan();
        getBuyUrl();
    }

    /**
     * Does nothing unless a last-read title was saved for this collection name; otherwise the
     * last-read row stays in its layout state and the activity keeps the scroll callbacks.
     */
    private void initLast() {
        String name = SharedParametersService.getStringValue(this, collections.getName());
        if (!TextUtils.isEmpty(name)) {
            hasRecord = true;
            lastLine.setVisibility(View.VISIBLE);
            lastPosition = SharedParametersService.getIntValue(this, collections.getName() + "position");
            lastRead.setTextColor(getResources().getColor(R.color.app_theme_color));
            lastLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row strictly inside the visible range is highlighted at once. Otherwise
                    // the list scrolls three rows past it and sets showAnim, so the highlight runs
                    // when scrolling stops; for example, lastPosition 20 with the first visible
                    // row at 25 scrolls to 17.
                    if (lastPosition > lvList.getFirstVisiblePosition() && lastPosition < lvList.getLastVisiblePosition()) {
                        showLastAnim();

                    } else if (lastPosition <= lvList.getFirstVisiblePosition()) {
                        lvList.smoothScrollToPosition(lastPosition - 3);
                        showAnim = true;
                    } else if (lastPosition >= lvList.getLastVisiblePosition()) {
                        lvList.smoothScrollToPosition(lastPosition + 3);
                        showAnim = true;
                    }
                }
            });

            // This replaces the activity as the scroll listener and passes each callback on to the
            // activity's own, so title fading and post paging still run.
            lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    L.i("state==" + scrollState);
                    CatagoryListAct.this.onScrollStateChanged(view, scrollState);
                    // State 0 is SCROLL_STATE_IDLE; the pending highlight fires only once the
                    // scroll started by the last-read click has settled.
                    if (scrollState == 0 && showAnim) {
                        showAnim = false;
                        showLastAnim();
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    CatagoryListAct.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    /**
     * Pulses the background of the last-read row from transparent to full grey and back over 1.5
     * s. isAnimating blocks overlapping pulses, and the child index is relative to the first
     * visible position because ListView only holds on-screen children.
     */
    private void showLastAnim() {
        if (isAnimating) return;
        isAnimating = true;
        final View view = lvList.getChildAt(lastPosition - lvList.getFirstVisiblePosition());
        if (view == null) return;

        ValueAnimator va = ValueAnimator.ofInt(0, 255, 0);
        va.setDuration(1500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                // Builds a #AARRGGBB string from the animated alpha; a single hex digit is
                // zero-padded, so alpha 10 gives "a" and then "#0acdcdcd".
                String shex = Integer.toHexString(alpha);
                StringBuilder sb = new StringBuilder();
                sb.append("#");
                if (shex.length() == 1) {
                    sb.append("0");
                }
                sb.append(shex);
                sb.append("cdcdcd");
                view.setBackgroundColor(Color.parseColor(sb.toString()));
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        va.start();
    }

    /**
     * Builds the header view with the tabs and the collection's cover, name and description, and
     * copies the name into the toolbar title, which onScroll fades in later.
     */
    private void addHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_category_list_header, null);
        ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tabLayout = (TabLayout) view.findViewById(R.id.cate_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_tab_work)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_tab_review)));
        // The third tab uses a custom view so that showPostMenu can later replace its label with
        // the chosen filter name.
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(getString(R.string.home_tab_generate))));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The data is swapped in before type changes; type, not the tab, decides how later
                // clicks and paging read the list. Only the works tab shows the last-read row.
                switch (tab.getPosition()) {
                    case 0:
                        loadData();
                        lastLine.setVisibility(View.VISIBLE);
                        type=0;
                        break;
                    case 1:
                        loadDataT();
                        lastLine.setVisibility(View.GONE);
                        type=1;
                        break;
                    case 2:
                        loadDataP();
                        lastLine.setVisibility(View.GONE);
                        type=2;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the post tab opens the filter menu; the first selection only loads
                // posts.
                if (tab.getPosition() == 2) {
                    showPostMenu();
                }
            }
        });

        imgCover.setImageResource(collections.getCoverRes(this));
        tvName.setText(collections.getName());
        tvDesc.setText(collections.getDesc());
        tvTitle.setText(collections.getName());
        lvList.addHeaderView(view);
    }

    /**
     * Reads the works from the DAO only while the cache is empty and then reuses it. If the DAO
     * returns null, the adapter keeps its current list.
     */
    private void loadData() {
        if (collectionKindses.size() == 0) {
            CollectionKindListDao dao = new CollectionKindListDao(this);
            List<CollectionWorks> works = dao.getCollectioinWorks(collections);
            if (works == null) return;
            L.i("ww--"+works.size());
            for (CollectionWorks collections : works) {
                collectionKindses.add(collections);
            }
        }
        adapter.setData(collectionKindses);
    }

    /**
     * Fetches the quotes once and converts each one to a Review, in order, so a click position
     * indexes the same item in cquos and reviewList.
     */
    private void loadDataT() {
        if (cquos == null || cquos.size() == 0) {
            CollectionQuoteDao dao = new CollectionQuoteDao(this);
            cquos = dao.getQuts(collections.getId());
            if (cquos == null) return;
            for (CollectionQuotes qut : cquos) {
                reviewList.add(qut.toReview());
            }
        }
        adapter.setData(cquos);
    }

    /**
     * The first visit fetches page postPageIndex; later visits show the posts already loaded.
     */
    private void loadDataP() {
        if (postList.size() == 0) {
            getPostFromServer();
        } else {
            adapter.setData(postList);
        }
    }

    /**
     * Shows the loading dialog and calls getCollectionPosts with page, perPage and collectionId,
     * plus selected when the filter index is 0. Page 1 replaces postList and later pages append to
     * it. An empty or failed result shows a toast and leaves the list as it was, and the adapter
     * is rebound either way.
     */
    private void getPostFromServer() {
        isLoading = true;
        dialog.show();
        Map params = new HashMap();
        params.put("page", postPageIndex);
        params.put("perPage", postPageCount);
        params.put("collectionId", collections.getId());
        if (postFilterIndex==0){
            params.put("selected", true);//0 精选
        }
        AVCloud.rpcFunctionInBackground("getCollectionPosts", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> likePosts, AVException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The exception is not inspected; any non-empty list is used and anything else is
                // handled as no data.
                if (likePosts != null && likePosts.size() > 0) {
                    if (postPageIndex == 1) {
                        postList.clear();
                    }
                    postList.addAll(likePosts);
                } else {
                    dialog.dismiss();
                    ToastUtils.shortShowToast("暂无数据");
                }
                adapter.setData(postList);
                isLoading = false;
            }
        });

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Runs directly as the listener, or through initLast's wrapper when one is installed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops at the bottom of the post tab, load the next page.
        if (scrollState == SCROLL_STATE_IDLE
                && !isLoading
                && lvList.getLastVisiblePosition() == lvList.getCount() - 1
                && type==2) {
            postPageIndex++;
            getPostFromServer();
        }
    }

    /**
     * Fades tvTitle in or out over 200 ms and returns early when it is already in the target
     * state. The view is made visible when the animation starts, so a fade-out stays visible until
     * it ends.
     */
    private void startAnim(final boolean show) {
        if (tvTitle.getVisibility() == View.VISIBLE && show) {
            return;
        }
        if (tvTitle.getVisibility() == View.GONE && !show) {
            return;
        }
        float althpa = 1;
        float end = 0;
        if (show) {
            althpa = 0;
            end = 1;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(althpa, end);
        alphaAnimation.setDuration(200);
        tvTitle.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Greater than 1 means both the header and the first row have scrolled off; only then does
        // the toolbar show the name that the header was displaying.
        boolean show = firstVisibleItem > 1;
        startAnim(show);
    }

    /**
     * Position 0 is the header and is ignored; data rows are read at position - 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) return;
        if (type == 0) {
            // Sends every work id with the clicked index so the pager can swipe through the whole
            // collection.
            ArrayList<String> works = new ArrayList<>();
            for (CollectionWorks works1 : (List<CollectionWorks>) (List) collectionKindses) {
                works.add(works1.getWork_id());
            }
            Intent intent;
            // A TRANS_LAYOUT value of 2 selects PoetryVpSecActivity; any other stored value
            // selects PoetryVpActivity.
            if (SharedParametersService.getIntValue(this, "TRANS_LAYOUT")==2){
                intent = new Intent(this, PoetryVpSecActivity.class);
            }else {
                intent = new Intent(this, PoetryVpActivity.class);
            }
            intent.putExtra("workList", works);
            intent.putExtra("position", position - 1);
            startActivity(intent);
            // Saves the title and the raw position, which includes the header, matching the
            // positions initLast compares with the visible range.
            SharedParametersService.saveStringValue(this, collections.getName(), ((CollectionWorks) collectionKindses.get(position - 1)).getWork_title());
            SharedParametersService.saveIntValue(this, collections.getName() + "position", position);
        } else if (type == 2) {
            Intent intent = new Intent(this, CommentListAct.class);
            try {
                // A bad index or cast is swallowed, and CommentListAct still starts without the
                // post extra.
                LikePost likePost=(LikePost) postList.get(position-1);
                intent.putExtra(LikePost.class.getSimpleName(),likePost);
            } catch (Exception e) {
            }
            intent.putExtra("title", "返回");
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(this, QuoteVpActivity.class);
                intent.putExtra("reviewList", (Serializable) reviewList);
                intent.putExtra("position", position - 1);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks the cloud for a plan tied to this collection, using the id parsed to int. initPlan runs
     * on success, on error and on no result alike, so the add button appears whenever studyPlan is
     * still null.
     */
    private void getPlan() {
        AVCloud.rpcFunctionInBackground("getStudyPlanByCollection", new HashMap<String, Object>() {{
            put("collectionLocalId", Integer.parseInt(collections.getId()));
        }}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, AVException e) {
                if (e == null && studyPlan != null) {
                    CatagoryListAct.this.studyPlan = studyPlan;
                }
                initPlan();
            }
        });

    }

    /**
     * Shows the plan row, with the add control when there is no plan and the added control when
     * there is one.
     */
    private void initPlan() {
        planLine.setVisibility(View.VISIBLE);
        if (studyPlan == null) {
            addLine.setVisibility(View.VISIBLE);
            addedLine.setVisibility(View.GONE);
        } else {
            addLine.setVisibility(View.GONE);
            addedLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is made non-cancelable while the plan is created. An error code of 2 also opens
     * VipIntroduceActivity after the message; when neither a plan nor an error comes back, only
     * the dialog is dismissed.
     */
    private void addToPlan() {
        dialog.setCancelable(false);
        dialog.show();
        AVCloud.rpcFunctionInBackground("createStudyPlanFromCollection", new HashMap<String, Object>() {{
            put("collectionLocalId", Integer.parseInt(collections.getId()));
        }}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, AVException e) {

                dialog.dismiss();
                if (studyPlan != null && e == null) {
                    CatagoryListAct.this.studyPlan = studyPlan;
                    showToastInfo("加入成功");
                    initPlan();
                } else if (e != null) {
                    int code = e.getCode();
                    showToastInfo(e.getMessage());
                    if (code == 2) {
                        startActivity(new Intent(CatagoryListAct.this, VipIntroduceActivity.class));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLine:
                // Adding a plan requires a logged-in user; the click does nothing otherwise.
                if (!Utils.hasLogin(this)) return;
                addToPlan();
                break;
            case R.id.addedLine:
                if (studyPlan != null) {
                    startActivity(new Intent(this, PlanDetailActivity.class).putExtra("studyPlan", studyPlan));
                }
                break;
            case R.id.book_txt:
                if (TextUtils.isEmpty(url)) return;
                Utils.gotoMarket(this,url);
                break;
        }
    }

    /**
     * Uses callFunctionInBackground and stores the result's string form. Any error or null result
     * falls back to a fixed shop link.
     */
    private void getBuyUrl() {
        Map params = new HashMap();
        params.put("collectionLocalId", collections.getId());
        AVCloud.callFunctionInBackground("getShopUrlByCollectionLocalId", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("object=="+o);
                if (e==null&&o!=null){
                    url=o.toString();
                }else {
                    url="https://h5.shop.example/v2/feature/75PHXf0ZqT";
                }
            }
        });
    }
    /**
     * Inflates a tab view with its name and the icon made visible; the post tab's label lives in
     * tab_name.
     */
    public View getTabView(String name) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_name);
        tv.setText(name);
        ImageView iv = (ImageView) v.findViewById(R.id.tab_iv);
        iv.setVisibility(View.VISIBLE);
        return v;
    }
    /**
     * The two menu entries map to postFilterIndex 0 and 1. Picking the current filter only closes
     * the menu; otherwise the page is reset to 1, the post tab is relabelled and posts are
     * refetched, and the page-1 response replaces postList.
     */
    private void showPostMenu() {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.home_tab_selected));
        menus.add(getString(R.string.zuinew));

        MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(
                menus,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view,
                                            final int position, long id) {
                        if (postFilterIndex==position){
                            builder.dismiss();
                            return;
                        }
                        postFilterIndex = position;
                        postPageIndex=1;
                        TabLayout.Tab tab = tabLayout.getTabAt(2);
                        if (tab != null) {
                            View view1 = tab.getCustomView();
                            TextView tv = (TextView) view1.findViewById(R.id.tab_name);
                            tv.setText(menus.get(position));
                        }
                        getPostFromServer();
                        builder.dismiss();
                    }
                });
    }
}
