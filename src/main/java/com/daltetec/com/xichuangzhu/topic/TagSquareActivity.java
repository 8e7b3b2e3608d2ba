/*
 * Shows a tag square: a TabLayout over a ViewPager of TagListView pages, plus a search box that
 * swaps the pager for a separate search-mode TagListView while it holds text. Each finished search
 * shows or hides a create row, which for a logged-in user opens CreateTagActivity with the typed
 * keyword under request code 102. When started with the extra from = "create", the activity passes
 * the tag returned by that screen back to its caller and finishes; otherwise that reply is
 * ignored.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class TagSquareActivity extends XCZBaseFragmentActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingDialog loadingDialog;

    private CustomSearchView tagSearch;
    private TagListView seachList;
    private TextView createText;
    private View createLine;
    private LinearLayout searchLine,vpLine;
    /**
     * Latest search text, kept so a click on the create row hands the same keyword to
     * CreateTagActivity; it is null until the first text change.
     */
    private String keyTag;
    /**
     * Launch mode read from the intent extra "from"; only "create" changes the title and result
     * handling, and any other value, including null, gives the browsing mode.
     */
    public String from;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the screen contains a
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_topic_tag);
        from = getIntent().getStringExtra("from");
        // One dialog is shared by the search list and every pager page, so it has to exist before
        // initView builds them.
        loadingDialog = new LoadingDialog(this);
        initView();
    }
    public void onComeBackForFinish(View v){
        finish();
    }

    private void initView(){
        titleText = findViewById(R.id.title_text);
        // Calling equals on the constant keeps this null-safe when the extra is absent.
        if ("create".equals(from)){
            titleText.setText("选择话题");
        }else {
            titleText.setText(getString(R.string.topic)+getString(R.string.square));
        }
        vpLine = findViewById(R.id.vpLine);
        searchLine = findViewById(R.id.searchLine);
        tabLayout = (TabLayout) findViewById(R.id.tag_tab);
        // Unselected tabs use color_8b and the selected tab uses the app theme colour.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color));
        viewPager = (ViewPager) findViewById(R.id.tag_vp);
        viewPager.setAdapter(new MyAdapter());
        // This must follow setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        initSearch();
    }

    private void initSearch() {
        tagSearch = (CustomSearchView) findViewById(R.id.tag_search);
        createText = (TextView) findViewById(R.id.create_text);
        createLine = findViewById(R.id.create_line);
        // The search list is built with type 2, a value distinct from the page position that
        // instantiateItem passes to the pager pages.
        seachList = new TagListView(this,2,loadingDialog);
        searchLine.addView(seachList);
        tagSearch.setChangeListener(new CustomSearchView.OnTextChangeListener() {
            @Override
            public void onChange(String srt) {
                keyTag = srt;
                // Clearing the box restores the pager; any non-empty text hides the pager and
                // searches again with the full current text.
                if (TextUtils.isEmpty(srt)){
                    searchLine.setVisibility(View.GONE);
                    vpLine.setVisibility(View.VISIBLE);
                }else {
                    searchLine.setVisibility(View.VISIBLE);
                    vpLine.setVisibility(View.GONE);
                    seachList.doSearch(srt);
                }
            }
        });
        seachList.setSearchListener(new TagListView.OnSearchChangeListener() {
            @Override
            public void searchFinish(boolean isEmpty,String key) {
                // When isEmpty is false the create row is shown, labelled with the searched key;
                // when it is true the row and its divider line are hidden.
                if (!isEmpty){
                    createText.setText("+ "+getString(R.string.create_topic)+"："+key);
                    createText.setVisibility(View.VISIBLE);
                    createLine.setVisibility(View.VISIBLE);
                }else {
                    createText.setVisibility(View.GONE);
                    createLine.setVisibility(View.GONE);
                }
            }
        });
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.hasLogin(TagSquareActivity.this)){
                    // Request code 102 is the value onActivityResult matches to recognise this
                    // reply.
                    startActivityForResult(new Intent(TagSquareActivity.this,CreateTagActivity.class).putExtra("tag",keyTag),102);
                }
            }
        });

    }

    /**
     * Pages are plain TagListView views created on demand, each given its position as its type;
     * getPageTitle names position 0 zuihot and any other position zuinew.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TagListView listView = new TagListView(TagSquareActivity.this,position,loadingDialog);
            container.addView(listView);
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly and matched by identity in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position==0?getString(R.string.zuihot):getString(R.string.zuinew);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
            // keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to request 102 that carry data are handled, and in browsing mode even those
        // are ignored.
        if (requestCode== 102 && data!=null){
            if ("create".equals(from)){
                // The created tag arrives as the parcelable extra postTag and is forwarded under
                // the same key with RESULT_OK before this picker closes.
                AVObject postTag = data.getParcelableExtra("postTag");
                Intent intent = new Intent();
                intent.putExtra("postTag",postTag);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }
    }
}
