/*
 * Shows the user's collections as four swipeable pages with a custom tab strip above them.
 * onCreate builds four collection fragments in a fixed order and hands them to a HomePagerAdapter
 * on the ViewPager. It then gives the TabPageIndicator a view-holder factory that makes one
 * TabViewItem per title in tabs and switches each between its shown and hidden look as the
 * selection moves. Tab position pos indexes both tabs and fragments, so the two must keep the same
 * length and order.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.CollectPostFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryCollectFragment;
import com.daltetec.com.xichuangzhu.fragment.PostSubjectCollFragment;
import com.daltetec.com.xichuangzhu.fragment.TopicCollectFragment;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;

public class MyCollectionActivity extends XCZBaseFragmentActivity {
    private TabPageIndicator indicator;
    private ViewPager vp;
    private ArrayList<Fragment> fragments;
    private HomePagerAdapter adapter;
    private PoetryCollectFragment poetryCollectFragment;
    private CollectPostFragment collPostFragment;
    private PostSubjectCollFragment postSubjectFragment;
    private TopicCollectFragment topicCollectFragment;
    private String[] tabs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // Titles by position: index 0 labels the poetry collection page, 1 the collected posts, 2
        // the post subjects and 3 the topics, matching the order the fragments are added below.
        tabs =new String[]{getString(R.string.home_tab_work), getString(R.string.home_tab_generate),getString(R.string.f_zhuanji),getString(R.string.f_huodong)};
        indicator = (TabPageIndicator) findViewById(R.id.coll_indicator);
        vp = (ViewPager) findViewById(R.id.fragment_coll_vp);
        fragments = new ArrayList<>();
        poetryCollectFragment = new PoetryCollectFragment();
        fragments.add(poetryCollectFragment);
        collPostFragment = new CollectPostFragment();
        fragments.add(collPostFragment);
        postSubjectFragment =new PostSubjectCollFragment();
        fragments.add(postSubjectFragment);
        topicCollectFragment =new TopicCollectFragment();
        fragments.add(topicCollectFragment);
        adapter = new HomePagerAdapter(getSupportFragmentManager(),
                fragments);
        vp.setAdapter(adapter);
        // The limit is 4 here, one more than the 3 other pages, so the ViewPager keeps every page
        // alive and switching tabs does not rebuild a fragment.
        vp.setOffscreenPageLimit(tabs.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int pos) {
                        // pos comes from the indicator and must stay below tabs.length, or this
                        // lookup throws.
                        TabViewItem viewItem = new TabViewItem(MyCollectionActivity.this,tabs[pos]);//返回自定义的tabview
                        // The tab view wraps its content, and weight 1 makes all tabs share the
                        // strip's spare width equally.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        //设置CHILD的样式
                        params.weight = 1;
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        viewItem.setLayoutParams(params);
                        viewItem.setGravity(Gravity.CENTER_HORIZONTAL);
                        return viewItem;
                    }
                    @Override
                    public void updateView(int pos, boolean select) {
                        // Reaches the tab by layout shape: the indicator's first child is cast to
                        // the LinearLayout that holds the tabs in position order, so
                        // getChildAt(pos) is the view createView built for that position.
                        LinearLayout llyMain = (LinearLayout) indicator.getChildAt(0);//取indicator的第一个子标签
                        TabViewItem viewItem = (TabViewItem) llyMain.getChildAt(pos);
                        if (select) {
                            viewItem.show();
                        } else{
                            viewItem.hide();
                        }
                    }
                };
            }
        });
        // By this point the pager has its adapter and the indicator has its view-holder creator.
        indicator.setViewPager(vp);
    }

    /**
     * Takes a View so it fits the android:onClick handler signature, and simply closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
