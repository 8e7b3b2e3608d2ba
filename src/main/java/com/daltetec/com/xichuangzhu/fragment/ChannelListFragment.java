/*
 * Lists the channels a user has posted in, for the user held by the MyHomePageActivity host.
 * onCreateView inflates the layout, and initView wires a RecyclerView to MyChannelAdapter over the
 * shared channelList. getChannelQuery then fetches UserChannelStatistic rows in the background and
 * either fills that list or shows the empty text.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.MyChannelAdapter;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {

    private TextView empty;
    private RecyclerView listView;
    private List<Object> channelList = new ArrayList<>();
    private MyChannelAdapter adapter;
    private AVUser user;

    public ChannelListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MyHomePageActivity, and its user field decides whose channels are
        // loaded; any other host fails this cast.
        MyHomePageActivity activity = (MyHomePageActivity)getActivity();
        user = activity.user;

        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // With no user, the views are not bound and no query runs, so the inflated layout is shown
        // as it is.
        if (user == null) {
            return;
        }
        empty = (TextView)view.findViewById(R.id.empty);
        listView = (RecyclerView)view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyChannelAdapter(getActivity(), channelList);
        listView.setAdapter(adapter);
        getChannelQuery();
    }

    private void getChannelQuery() {
        // Selects only this user's rows with postsCount above zero, most posts first, and includes
        // the channel pointer so the adapter receives the full channel object.
        AVQuery<AVObject> query = new AVQuery<>("UserChannelStatistic");
        query.whereEqualTo("user", user);
        query.whereGreaterThan("postsCount", 0);
        query.addDescendingOrder("postsCount");
        query.include("channel");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error or an empty result hides the list and shows the empty text. On success
                // the contents are replaced rather than appended, so a repeated query shows no
                // duplicates.
                if (channelList != null && list != null && list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    channelList.clear();
                    channelList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
