/*
 * Two-page poetry list screen. Page 0 is a PoetryListFragment given the current user under "user",
 * and page 1 is a PoetryListOtherFragment. Both sit in a ViewPager tied to a TabLayout. The
 * fragments report their counts through setMyCount and setCount, which rewrite the tab labels. One
 * edit toggle drives both pages at once, and leaving edit mode asks each page to save its order.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;

import java.util.ArrayList;

/**
 * 我的诗单：我建的诗单和收藏的诗单两页，页签上显示数量
 */
public class MyPoetryListActivity extends XCZBaseFragmentActivity {

    private TabLayout tabLayout;
    private PoetryListFragment myFragment;
    private PoetryListOtherFragment otherFragment;
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poetry_list);
        ((TextView) findViewById(R.id.title_text)).setText("诗单");
        ArrayList<Fragment> fragments = new ArrayList<>();
        myFragment = new PoetryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", AVUser.getCurrentUser());
        myFragment.setArguments(args);
        fragments.add(myFragment);
        otherFragment = new PoetryListOtherFragment();
        fragments.add(otherFragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.plist_vp);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments, new String[]{"我的诗单", "收藏的诗单"}));
        tabLayout = (TabLayout) findViewById(R.id.plist_tab);
        // setupWithViewPager builds the tabs from the adapter titles, and the count setters rely
        // on both tabLayout and these tabs existing.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setMyCount(int count) {
        // The label is the title plus the count, so a count of 3 gives "我的诗单 3".
        tabLayout.getTabAt(0).setText("我的诗单 " + count);
    }

    public void setCount(int count) {
        // The same for tab 1: a count of 0 gives "收藏的诗单 0".
        tabLayout.getTabAt(1).setText("收藏的诗单 " + count);
    }

    /**
     * 编辑：两页显示删除和拖动按钮；完成：保存两页的顺序
     */
    public void onEdit(View view) {
        // editing starts false, so the first tap enters edit mode and relabels the button 完成.
        editing = !editing;
        ((TextView) view).setText(editing ? "完成" : "编辑");
        myFragment.upadataAdapter(editing);
        otherFragment.upadataAdapter(editing);
        // Order is saved only when leaving edit mode, after both adapters have been switched back.
        if (!editing) {
            myFragment.order();
            otherFragment.order();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
