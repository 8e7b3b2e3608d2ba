/*
 * Shows a two-page feed screen: a ViewPager holding a topic page and a followed-posts page, two
 * text headers that switch between them, and a message row that opens the notification list.
 * onCreateView binds the views and listeners, then initVp builds the page list and adapter on the
 * child fragment manager. onClick keeps the headers' selected state matched to the page it
 * selects. The message row reads and resets counters on the hosting activity, so the host must be
 * a MainActivity or the casts fail.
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

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;

public class FragmentSelected extends Fragment implements View.OnClickListener{

	private TextView followed;
	private TextView topic;
	private ArrayList<Fragment> fragmentList;
	private TopicFragment topicFragment;
	public ViewPager vp;
	private RelativeLayout msg;
	private TextView msgcount;
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_selected, container, false);
		topic=(TextView) view.findViewById(R.id.topic);
		// Topic starts selected because the pager opens on page 0, which is the topic page.
		topic.setSelected(true);
		followed=(TextView) view.findViewById(R.id.followed);
		topic.setOnClickListener(this);
		followed.setOnClickListener(this);
		vp=(ViewPager) view.findViewById(R.id.sel_vp);
		msg=(RelativeLayout) view.findViewById(R.id.msg_line);
		msgcount=(TextView) view.findViewById(R.id.my_msgc);
		msg.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), NotificationListAct.class);
				// count wins when both counters are positive, so count 3 and rongCount 2 send type
				// 0; type 1 is sent only when count is 0 and rongCount is positive, and with both
				// at 0 no type extra is added.
				if(((MainActivity)getActivity()).count>0){
					intent.putExtra("type", 0);
				}else if(((MainActivity)getActivity()).rongCount>0){
					intent.putExtra("type", 1);
				}
				//store date
				SharedPreferenceUtils.save(getActivity(),new Date(), SharedPreferenceUtils.Key_MSG_READ_DATE);
				((MainActivity)getActivity()).count=0 ;
				((MainActivity)getActivity()).showMyMsg(((MainActivity)getActivity()).count+((MainActivity)getActivity()).rongCount);
				// By now the read date is saved and count is zeroed, so showMyMsg gets only
				// rongCount; with count 3 and rongCount 2 the badge shows 2.
				startActivity(intent);
			}
		});
		// Must run after vp is found above, since initVp sets the adapter on it.
		initVp();
		return view;

	}

	/**
	 * The adapter reads fragmentList through getCount and getItem, so the list must exist before
	 * setAdapter. topicFragment sits at index 0, the followed feed at 1.
	 */
	private void initVp() {
		// Child fragment manager because the pages are nested inside this fragment, not the
		// activity.
		adapter = new MyAdapter(getChildFragmentManager());
		fragmentList = new ArrayList<>();
		topicFragment = new TopicFragment();
		fragmentList.add(topicFragment);
		fragmentList.add(new AttentionPostFragment());
		vp.setAdapter(adapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topic:
			topic.setSelected(true);
			followed.setSelected(false);
			vp.setCurrentItem(0);
			break;

		case R.id.followed:
			followed.setSelected(true);
			topic.setSelected(false);
			vp.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

	/**
	 * Serves pages straight from fragmentList, so page count and order follow that list.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
	
}
