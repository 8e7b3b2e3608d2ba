/*
 * Hosts three library pages in a ViewPager: a category page, the filtered works list and an author
 * list. Three tab TextViews are kept in step with the current page. The stored CATA_LAYOUT int
 * picks the category page: 0 gives FragmentCategory, and any other value gives FragmentCategoryV.
 * Selecting a page calls loadData on the works or author fragment and sends an analytics event,
 * and refreshData asks each page to updata.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 诗词库fragment
 *
 */

public class FragmentLibrary extends Fragment implements View.OnClickListener{
    /**
     * Tabs in page order (category, works, author), so a tab's list index equals its page
     * position.
     */
    private List<TextView> textViews = new ArrayList<>();
    private TextView class_btn,works_btn, letter_btn;
    private ViewPager vp;
    private BaseCateFrament fragmentCata;
    private FragmentAuthorLibrary fragmentAuthorLibrary;
    private FragmentFilterWorks fragmentFilterWorks;
    private MyAdapter adapter;
    public ArrayList<Fragment> fragmentList;
    private RelativeLayout search, change;
    private LinearLayout group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        initCanvasView(view);
        initVp(view);
        return view;
    }

    private void initVp(View view) {
        vp = (ViewPager) view.findViewById(R.id.library_vp);
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<>();
        int cataLayout = SharedParametersService.getIntValue(getActivity(),"CATA_LAYOUT");
        if(cataLayout ==0){
            fragmentCata = new FragmentCategory();
            fragmentList.add(fragmentCata);
        }else {
            fragmentCata = new FragmentCategoryV();
            fragmentList.add(fragmentCata);
        }
        fragmentFilterWorks = new FragmentFilterWorks();
        fragmentList.add(fragmentFilterWorks);
        fragmentAuthorLibrary = new FragmentAuthorLibrary();
        fragmentList.add(fragmentAuthorLibrary);
        vp.setAdapter(adapter);
        // The limit equals the page count of 3, so every page stays alive while the others are
        // shown.
        vp.setOffscreenPageLimit(fragmentList.size());

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                L.i("sel---"+position);
                setBtnSelected(position);

                // Works and author pages load lazily on first selection. Page 0 only sends its
                // event here.
                if(position==1){
                    fragmentFilterWorks.loadData();
                    MobclickAgent.onEvent(getActivity(),"library_work");
                }else if(position==2){
                    fragmentAuthorLibrary.loadData();
                    MobclickAgent.onEvent(getActivity(),"library_author");
                }else {
                    MobclickAgent.onEvent(getActivity(),"library_cata");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
                break;
            case R.id.class_btn:
                vp.setCurrentItem(0);
                setBtnSelected(0);
                break;

            case R.id.works_btn:
                vp.setCurrentItem(1);
                setBtnSelected(1);
                break;

            case R.id.letter_btn:
                vp.setCurrentItem(2);
                setBtnSelected(2);
                break;
            case R.id.change:
                // The change button is forwarded to the category page's doChange.
                if(fragmentCata!=null){
                    fragmentCata.doChange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ui
     *
     * @param view
     */
    private void initCanvasView(View view) {
        search = (RelativeLayout) view.findViewById(R.id.search);
        search.setOnClickListener(this);

        change = (RelativeLayout) view.findViewById(R.id.change);
        change.setOnClickListener(this);
        group = (LinearLayout) view.findViewById(R.id.group);

        class_btn = (TextView) view.findViewById(R.id.class_btn);
        // The category tab starts selected to match page 0, which the pager shows first.
        class_btn.setSelected(true);
        letter_btn = (TextView) view.findViewById(R.id.letter_btn);
        works_btn = (TextView) view.findViewById(R.id.works_btn);
        textViews.add(class_btn);
        textViews.add(works_btn);
        textViews.add(letter_btn);
        class_btn.setOnClickListener(this);
        letter_btn.setOnClickListener(this);
        works_btn.setOnClickListener(this);
    }

    /**
     * Called by FragmentFilterWorks to switch pages from its filter view.
     */
    public void setCurrentItem(int item){
        vp.setCurrentItem(item);
        setBtnSelected(item);
    }

    /**
     * Marks only the tab at index as selected. An index outside 0 to 2 clears all three.
     */
    private void setBtnSelected(int index) {
        for(int i=0;i<textViews.size();i++){
            if(i == index){
                textViews.get(i).setSelected(true);
            }else {
                textViews.get(i).setSelected(false);
            }
        }

    }


    private class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * FragmentPagerAdapter may hand back a fragment it already holds instead of the one from
         * getItem. Writing it back into fragmentList and the fields keeps later calls aimed at the
         * attached instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if(position==0){
                fragmentCata = (BaseCateFrament) fragment;
            }else if(position==1){
                fragmentFilterWorks = (FragmentFilterWorks) fragment;
            }else if(position==2){
                fragmentAuthorLibrary = (FragmentAuthorLibrary) fragment;
            }
            return fragment;
        }
    }




    /**
     * updata is reached through the concrete category class, so each of the two layouts is checked
     * with instanceof. Null fields are skipped.
     */
    public void refreshData(){
        if(fragmentCata!=null&&fragmentCata instanceof FragmentCategory)
            ((FragmentCategory) fragmentCata).updata();
        else if(fragmentCata!=null&&fragmentCata instanceof FragmentCategoryV)
            ((FragmentCategoryV) fragmentCata).updata();
        if(fragmentFilterWorks!=null)
            fragmentFilterWorks.updata();
        if(fragmentAuthorLibrary!=null)
            fragmentAuthorLibrary.updata();
    }



}
