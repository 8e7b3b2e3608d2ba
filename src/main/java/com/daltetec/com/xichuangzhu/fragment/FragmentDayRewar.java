/*
 * Hosts two pages in a ViewPager, FragmentChannel at position 0 and AttentionPostFragment at
 * position 1, switched by two header labels that also show which one is selected. The add button
 * opens a creation dialog. The subscribe button opens the channel management screen, and its
 * result triggers a channel reload when Constant.hasChannelChanged was set. The public
 * scrollToTop, refreshData and update forward to the child fragments once they exist.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;

import java.util.ArrayList;

public class FragmentDayRewar extends Fragment implements View.OnClickListener {


    private   ViewPager vp;
    private   MyAdapter adapter;
    private   TextView  selecte;
    private   RelativeLayout add;
    private RelativeLayout subsc;
    private   TextView               channel;
    private   AttentionPostFragment  attentionPostFragment;
    private   FragmentChannel        fragmentChannel;
    private   ArrayList<Fragment>    fragmentList;
 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        L.i("oncre---");
        View view = inflater.inflate(R.layout.fragment_day_rewar, container, false);
        vp = view.findViewById(R.id.fragment_day_vp);
        selecte = view.findViewById(R.id.selected);
        // Page 0 is shown first, so its label starts out selected.
        selecte.setSelected(true);
        channel = view.findViewById(R.id.channel);
        selecte.setOnClickListener(this);
        channel.setOnClickListener(this);
        add = view.findViewById(R.id.day_img_add);
        subsc =  view.findViewById(R.id.day_img_subsc);
        add.setOnClickListener(this);
        subsc.setOnClickListener(this);
        initVp();
        return view;
    }

    /**
     * Fragments are created here and kept in fragmentList; the adapter swaps in any restored page,
     * so fragmentChannel and attentionPostFragment refer to the instances shown by the pager.
     */
    private void initVp() {
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList= new ArrayList<>();
        fragmentChannel  = new FragmentChannel();
        fragmentList.add(fragmentChannel);
        attentionPostFragment = new AttentionPostFragment();
        fragmentList.add(attentionPostFragment);
        vp.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The two labels act as tabs: each selects its page and flips the selected state, and the
        // subscribe button is visible only for page 0.
        switch (view.getId()) {
            case R.id.selected:
                selecte.setSelected(true);
                channel.setSelected(false);
                vp.setCurrentItem(0);
                subsc.setVisibility(View.VISIBLE);
                break;
            case R.id.channel:
                selecte.setSelected(false);
                channel.setSelected(true);
                vp.setCurrentItem(1);
                subsc.setVisibility(View.GONE);
                break;
            case R.id.day_img_add:
                initPopWindow();
                break;
            case R.id.day_img_subsc:
                // Request code 11 is matched in onActivityResult.
                startActivityForResult(new Intent(getActivity(), ChannelCircleActivity.class), 11);
                break;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Reloads the channel list only when the channel screen set Constant.hasChannelChanged,
        // whatever the result code, then clears the flag so a later result does not reload again.
        if (request == 11) {
            if (Constant.hasChannelChanged) {
                fragmentChannel.channelUpdate();
                Constant.hasChannelChanged = false;
            }
        }
    }




    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            // The casts follow the order set in initVp: position 0 is the FragmentChannel and
            // position 1 the AttentionPostFragment.
            if (position == 0) {
                fragmentChannel = (FragmentChannel) fragment;
            } else {
                attentionPostFragment = (AttentionPostFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
    private void initPopWindow() {

        new CreateMenuDialog(getActivity()).show();
    }

    public void scrollToTop() {
        // Does nothing until both children are known, then scrolls whichever page is current.
        if (attentionPostFragment!=null&&fragmentChannel!=null){
            if (vp.getCurrentItem()==0){
                fragmentChannel.scrollToTop();
            }else {
                attentionPostFragment.scrollToTop();
            }
        }
    }

    /**
     * Refreshes the followed posts and has the channel page rebuild its pages without refetching
     * its channel list.
     */
    public  void  refreshData(){
        if (attentionPostFragment!=null){
            attentionPostFragment.refreshData();
        }
        if (fragmentChannel!=null)
        {
            fragmentChannel.changeData();
        }
    }
    /**
     * Unlike refreshData, this makes the channel page refetch its channel list before rebuilding.
     */
    public void update(){
        if (attentionPostFragment!=null){
            attentionPostFragment.updata();
        }
        if (fragmentChannel!=null)
        {
            fragmentChannel.updata();
        }
    }
}
