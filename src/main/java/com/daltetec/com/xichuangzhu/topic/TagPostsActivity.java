/*
 * Detail screen for one tag passed in as the "postTag" parcelable extra: a collapsing header shows
 * its name, description, post count and creator, and a two-page pager lists the tag's posts as
 * latest and hot. Both pages share one SmartRefreshLayout, whose refresh and load-more callbacks
 * go to the MyPostRecycleView of the page currently shown. Each page queries its cloud function
 * with the tag's object id from getMap. The creator is fetched separately after the header is
 * filled, and the add button opens CreateMenuDialog for this tag.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagPostsActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,OnRefreshListener
        ,View.OnClickListener{

    private List<MyPostRecycleView> recycleViews = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private TextView titleTxt;
    private TextView squareText;

    private TextView chName;
    private TextView chDesc;
    private RelativeLayout add;

    private TextView tagCount;
    private ImageView userIV;
    private TextView tagUser;
    private LinearLayout userLine;

    private PostTag postTag;

    private SmartRefreshLayout smartRefreshLayout;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_posts);
        // initView dereferences postTag straight away, so the activity requires this extra.
        postTag = getIntent().getParcelableExtra("postTag");
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        titleTxt = findViewById(R.id.title_text);
        squareText = findViewById(R.id.channel_sq);
        squareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CLEAR_TOP plus SINGLE_TOP, an existing TagSquareActivity in the task is
                // brought forward and the screens above it are closed, instead of a new square
                // being stacked on top.
                startActivity(new Intent(TagPostsActivity.this, TagSquareActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        chName = findViewById(R.id.tag_name);
        chDesc = findViewById(R.id.tag_desc);
        add = findViewById(R.id.tag_add);

        tagCount = findViewById(R.id.tag_counts);
        userIV = findViewById(R.id.tag_iv);
        tagUser = findViewById(R.id.tag_user);
        userLine = findViewById(R.id.user_line);
        chDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chDesc.getLayout() != null) {
                    // Toggles between three lines and unlimited: a long description collapsed to 3
                    // lines reports 3 and expands, while the same text expanded to 6 lines reports
                    // 6 and collapses back to 3. getLayout is null before the first layout pass,
                    // and the click is then ignored.
                    if (chDesc.getLayout().getLineCount() == 3) {
                        chDesc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        chDesc.setMaxLines(3);
                    }
                }
            }
        });
        add.setOnClickListener(this);
        userLine.setOnClickListener(this);

        titleTxt.setText("# " + postTag.getName());
        chName.setText("# " + postTag.getName());
        chDesc.setText(postTag.getDesc());
        tagCount.setText(postTag.getPostCount() + " 帖子");
        // The header is filled from the parcel first; fetchPostTag then loads the creator
        // asynchronously.
        fetchPostTag();
        initVp();
    }

    private void fetchPostTag() {
        // Fetches the object again with the "creator" key included, so the creator's username and
        // avatar can be read in the callback.
        postTag.fetchInBackground("creator", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                L.i("posttag==="+postTag);
                tagUser.setText(postTag.getCreater().getUsername()+"发起");
                // Any exception while reading the avatar file or loading the image is swallowed,
                // which leaves userIV unchanged.
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(postTag.getCreater().getAVFile("avatar").getUrl(), 200), userIV);
                } catch (Exception ee) {

                }
            }
        });
    }

    private void initVp() {
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        viewPager = findViewById(R.id.tag_vp);
        tabLayout = findViewById(R.id.tag_tab);
        appBarLayout = findViewById(R.id.tag_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // i runs from 0 when fully expanded to -scrollRange when fully collapsed, so the
                // toolbar title fades in: with a range of 300, i = -150 gives alpha 0.5.
                float alpha = (float) Math.abs(i) / (float) scrollRange;
                titleTxt.setAlpha(alpha);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));

        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh layout is shared, so a no-more-data state reached on one page is
                // cleared when the user switches pages.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new list view registered in recycleViews; onLoadMore and onRefresh
            // index that list by the current page, so it must hold the views in page order.
            MyPostRecycleView recycleView = new MyPostRecycleView(TagPostsActivity.this, true
                    , false, true, smartRefreshLayout);
            recycleViews.add(recycleView);
            // Page 0 uses getLatestPostsByTag and page 1 uses getHotPostsByTag, both with the
            // tagId map; the last argument is true only for page 0.
            recycleView.initData(1, getMethod(position), getMap(), (position == 0));
            View view = recycleView.getView();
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
        public CharSequence getPageTitle(int position) {
            // Titles match getMethod: position 0 is the latest list and position 1 the hot list.
            return position == 0 ? getString(R.string.zuinew) : getString(R.string.zuihot);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tag_add:
                doAdd();
                break;
        }
    }

    /**
     * Returns a new map on each call, holding only the tag's object id under "tagId".
     */
    public Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", postTag.getObjectId());
        return params;
    }

    private void doAdd() {
        new CreateMenuDialog(this, null, postTag).show();
    }

    public String getMethod(int position) {
        return position == 0 ? "getLatestPostsByTag" : "getHotPostsByTag";
    }
}
