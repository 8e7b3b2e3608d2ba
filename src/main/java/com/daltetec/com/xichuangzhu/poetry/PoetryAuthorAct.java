/*
 * Shows an author's detail page. onCreate reads "authorId" from the intent. With a network
 * connection it fetches the author from the cloud store through getAuthor. Without one it loads a
 * local copy from LibraryDao and closes the screen if there is none. Either path then calls
 * showData, loadCollect and initVp in that order, so authors is set before the header, the
 * favourite icon and the two-tab pager read it. Reselecting a tab opens a filter menu whose choice
 * reloads that page's list and renames the tab. The favourite icon toggles through cloud
 * functions, and each toggle re-queries the state to redraw the icon.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AuthorPostView;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作者详情页
 *
 */

public class PoetryAuthorAct extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * The author being shown. It stays null until the offline load or the remote fetch succeeds,
     * so the click handlers check it before use.
     */
    private Authors authors;
    private String authorId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set only on the offline path. When it is non-null, showWorkMenu takes its counts from here
     * as strings instead of from authors.
     */
    private LocalAuthors localAuthors;
    private LibraryDao dao;

    private AuthorWorkView authorWorkView;
    private AuthorPostView authorPostView;

    private TextView tv_works_num;
    private RelativeLayout au_quote;

    private ImageView collect;

    private ImageView img_menu;
    /**
     * Favourite state from the last successful checkLikeAuthor reply; onClick uses it to choose
     * between likeAuthor and unlikeAuthor.
     */
    private boolean liked;

    /**
     * Index of the option last picked in the works menu (idx) and in the posts menu (idy). Both
     * start at 0, matching the "全" and type 0 loads made when the pages are created, so re-picking
     * the current option only closes the dialog.
     */
    private int idx;
    private int idy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        au_quote = (RelativeLayout) findViewById(R.id.au_quote);
        au_quote.setOnClickListener(this);

        authorId = getIntent().getStringExtra("authorId");
        dao = new LibraryDao(this);
        // On the online path the screen stays empty until getAuthor's callback succeeds; an error
        // or a null result leaves it unfilled.
        if (NetworkInfoManager.isNetworkAvailable(this)) {
            getAuthor();
        } else {
            localAuthors = dao.getLocalAuthorsByid(authorId);
            // Without a network and without a cached author there is nothing to show, so the
            // activity closes; the return keeps the rest of onCreate from reading a null author.
            if (localAuthors == null) {
                finish();
                return;
            }
            authors = localAuthors.toAuthors();
            showData();
            loadCollect();
            initVp();
        }
    }

    /**
     * Custom tab views are applied after setupWithViewPager, because that call builds the tabs
     * from the adapter's page titles; each custom view repeats its page title through getTabView.
     */
    private void initVp() {
        viewPager = (ViewPager) findViewById(R.id.au_vp);
        tabLayout = (TabLayout) findViewById(R.id.my_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(PoetryAuthorAct.this, i));
            }
        }
        // Only reselection is handled: tapping the tab that is already selected opens the filter
        // menu for that page (position 0 works, otherwise posts), while a first tap just switches
        // pages.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showWorkMenu();
                } else {
                    showPostMenu();
                }
            }
        });
    }

    private void getAuthor() {
        AVQuery.getQuery(Authors.class).getInBackground(authorId, new GetCallback<Authors>() {
            @Override
            public void done(Authors authors, AVException e) {
                // Only a successful, non-null result fills the screen; the callback parameter
                // shadows the field, hence the qualified assignment.
                if (e == null && authors != null) {
                    PoetryAuthorAct.this.authors = authors;
                    showData();
                    loadCollect();
                    initVp();
                }
            }
        });
    }

    /**
     * The dynasty line is built as "[dynasty] birth ~ death", e.g. "[唐] 701 ~ 762". Tagging
     * img_menu with the author lets openMenu read it back from the clicked view.
     */
    private void showData() {
        TextView author_and_title = (TextView) findViewById(R.id.author_and_title);
        TextView tv_dynasty = (TextView) findViewById(R.id.tv_dynasty);
        TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_works_num = (TextView) findViewById(R.id.tv_works_num);
        author_and_title.setText(authors.getName());
        tv_dynasty.setText("[" + authors.getDynasty() + "] " + authors.getBirth_year() + " ~ " + authors.getDeath_year());
        tv_intro.setText(authors.getIntro());
        tv_works_num.setText("作品 / " + authors.getWorksCount());
        img_menu.setTag(authors);
    }

    /**
     * Adds one entry per category whose count is not zero, formatted as a one-character label, a
     * space and the count, e.g. "诗 120". Local counts are strings compared with "0"; remote counts
     * are ints compared with 0. If every count is zero, no menu is shown.
     */
    private void showWorkMenu() {
        final List<String> stringList = new ArrayList<>();
        if (localAuthors != null) {
            if (!"0".equals(localAuthors.getWorks_count())) {
                stringList.add("全部 " + localAuthors.getWorks_count());
            }
            if (!"0".equals(localAuthors.getWorks_shi_count())) {
                stringList.add("诗 " + localAuthors.getWorks_shi_count());
            }
            if (!"0".equals(localAuthors.getWorks_ci_count())) {
                stringList.add("词 " + localAuthors.getWorks_ci_count());
            }
            if (!"0".equals(localAuthors.getWorks_wen_count())) {
                stringList.add("文 " + localAuthors.getWorks_wen_count());
            }
            if (!"0".equals(localAuthors.getWorks_qu_count())) {
                stringList.add("曲 " + localAuthors.getWorks_qu_count());
            }
            if (!"0".equals(localAuthors.getWorks_fu_count())) {
                stringList.add("赋 " + localAuthors.getWorks_fu_count());
            }
        } else if (authors != null) {
            if (authors.getWorksCount() != 0) {
                stringList.add("全部 " + authors.getWorksCount());
            }
            if (authors.getWorksShiCount() != 0) {
                stringList.add("诗 " + authors.getWorksShiCount());
            }
            if (authors.getWorksCiCount() != 0) {
                stringList.add("词 " + authors.getWorksCiCount());
            }
            if (authors.getWorksWenCount() != 0) {
                stringList.add("文 " + authors.getWorksWenCount());
            }
            if (authors.getWorksQuCount() != 0) {
                stringList.add("曲 " + authors.getWorksQuCount());
            }
            if (authors.getWorksFuCount() != 0) {
                stringList.add("赋 " + authors.getWorksFuCount());
            }
        }

        if (stringList.size() == 0) {
            return;
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // authorWorkView exists only once the pager has created page 0; before that, a
                // pick just closes the dialog.
                if (authorWorkView != null) {
                    if (idx == position) {
                        builder.dismiss();
                        return;
                    }
                    idx = position;
                    // The first character of the entry ("全", "诗", "词" …) is the type passed to
                    // loadWorksByType, which is why every label starts with one character; the
                    // whole entry then becomes the first tab's text.
                    authorWorkView.loadWorksByType(stringList.get(position).substring(0, 1));
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        TextView tab_name = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
                        tab_name.setText(stringList.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * The chosen position itself is the type passed to getPostsByType: 0 for 精选, which is also the
     * initial load, and 1 for 最新.
     */
    private void showPostMenu() {
        final List<String> stringList = new ArrayList<>();
        stringList.add("精选");
        stringList.add("最新");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (authorPostView != null) {
                    if (idy == position) {
                        builder.dismiss();
                        return;
                    }
                    idy = position;
                    authorPostView.getPostsByType(position);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null) {
                        TextView tab_name = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
                        tab_name.setText(stringList.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Reads the author from the clicked view's tag, which showData sets on img_menu; the single 百科
     * entry opens BaiKeAct with the author's baidu_wiki URL as "url".
     */
    public void openMenu(View view) {
        final Authors authors = (Authors) view.getTag();
        final List<String> stringList = new ArrayList<>();
        stringList.add("百科");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(PoetryAuthorAct.this, BaiKeAct.class);
                    intent.putExtra("url", authors.getBaidu_wiki());
                    startActivity(intent);
                }
                builder.dismiss();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both clickable views need a signed-in user; without one the login screen opens instead.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.au_quote:
                if (authors == null) {
                    return;
                }
                // The quote screen receives the author's local id converted to a string, not the
                // cloud objectId.
                startActivity(new Intent(this, AuthorQuoteActivity.class).putExtra("authorId", authors.getLocalAuthorId() + ""));
                break;
            case R.id.collect:
                if (authors == null) {
                    return;
                }
                if (liked) {
                    unCollect();
                } else {
                    collect();
                }
                break;
        }
    }

    /**
     * Holds two fixed pages: 0 is the works list and 1 is the posts list. Returning POSITION_NONE
     * makes the pager treat every page as changed on a data-set change, so each page is rebuilt.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each call builds a new list and stores it in the activity field, so the menu handlers
         * reach the current instance; the initial loads ("全" and type 0) match idx and idy
         * starting at 0.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView;
            if (position == 0) {
                recyclerView = new AuthorWorkView(PoetryAuthorAct.this, authorId);
                authorWorkView = (AuthorWorkView) recyclerView;
                authorWorkView.loadWorksByType("全");
                container.addView(recyclerView);
            } else {
                recyclerView = new AuthorPostView(PoetryAuthorAct.this, authorId);
                authorPostView = (AuthorPostView) recyclerView;
                authorPostView.getPostsByType(0);
                container.addView(recyclerView);
            }
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0's title appends the works count to the works label, e.g. label + " 58". This
            // needs authors to be set, which holds because initVp runs after the author is loaded.
            return position == 0 ? getString(R.string.home_tab_work) + " " + authors.getWorksCount() : getString(R.string.tiezi);
        }

        /**
         * Inflates the tab layout without a parent and puts the page title into its tab_name text;
         * the menu handlers later overwrite that same TextView.
         */
        public View getTabView(Context context, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.tab_view_layout, null);
            TextView tab_name = (TextView) view.findViewById(R.id.tab_name);
            tab_name.setText(getPageTitle(position));
            return view;
        }
    }

    /**
     * 查询收藏
     */
    private void loadCollect() {
        // Skipped for anonymous users, so the icon keeps its layout image.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        // The reply is read as a map holding a Boolean "liked". Any error or empty reply shows the
        // off icon and leaves the liked field unchanged.
        AVCloud.callFunctionInBackground("checkLikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    liked = (Boolean) result.get("liked");
                    if (liked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                } else {
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }

    /**
     * The likeAuthor reply carries "succeeded". Whatever the outcome, loadCollect runs again, so
     * the icon and liked follow the server's state instead of assuming that the change took
     * effect.
     */
    private void collect() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        AVCloud.callFunctionInBackground("likeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    boolean liked = (Boolean) result.get("succeeded");
                    if (liked) {
                        ToastUtils.shortShowToast("收藏成功");
                        loadCollect();
                    } else {
                        ToastUtils.shortShowToast("收藏失败");
                        loadCollect();
                    }
                } else {
                    ToastUtils.shortShowToast("收藏失败");
                    loadCollect();
                }
            }
        });
    }

    /**
     * Mirrors collect, but calls unlikeAuthor and shows the cancel messages.
     */
    private void unCollect() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        AVCloud.callFunctionInBackground("unlikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    boolean liked = (Boolean) result.get("succeeded");
                    if (liked) {
                        ToastUtils.shortShowToast("取消收藏成功");
                        loadCollect();
                    } else {
                        ToastUtils.shortShowToast("取消收藏失败");
                        loadCollect();
                    }
                } else {
                    ToastUtils.shortShowToast("取消收藏失败");
                    loadCollect();
                }
            }
        });
    }
}
