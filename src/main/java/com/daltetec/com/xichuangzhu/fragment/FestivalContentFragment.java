/*
 * Shows posts tied to the works that the local CollectionKindListDao returns for "6". initView
 * adds a code-built ListView into the cv container and runs the query from getFeedPostQuery for
 * page one with 20 posts. Results are shown through PostAdapter only if they arrive while the
 * fragment is still attached. getFeedPostQuery combines the local work ids with remote filters on
 * the posts.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日
 */
public class FestivalContentFragment extends Fragment  {

    private MyPostListView postListView;
    private LinearLayout cv;
    public FestivalContentFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.fragment_festival_content, container, false);
        initView(viewGroup);
        return viewGroup;
    }

    private void initView(View view) {
        cv = (LinearLayout)view.findViewById(R.id.cv);
        // The ListView is created in code and fills its container; -1 is MATCH_PARENT for both
        // width and height.
        final ListView listView = new ListView(getActivity());
        cv.addView(listView, new LinearLayout.LayoutParams(-1, -1));
        getFeedPostQuery(1, 20).findInBackground(new FindCallback<LikePost>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                // An error, a null result or a detached fragment leaves the list without an
                // adapter.
                if (e == null && posts != null && getActivity() != null) {
                    listView.setAdapter(new PostAdapter(getActivity(), (List) posts, false, false, false, false));
                }
            }
        });
    }

    public AVQuery<LikePost> getFeedPostQuery(int page, int perPage) {
        CollectionKindListDao kindListDao = new CollectionKindListDao(getActivity());
        List<CollectionWorks> collectionkindses = kindListDao.getCollectioinWorks("6");
        // A null DAO result is treated as an empty list of works.
        if (collectionkindses == null) collectionkindses = new ArrayList<>();
        L.i("pp----s"+collectionkindses.size());
        List<Integer> idList = new ArrayList<>();
        for(CollectionWorks k:collectionkindses){
            L.i("pp----"+k.getId());
            // Integer.valueOf throws NumberFormatException for a non-numeric work id, which stops
            // the query from being built.
            idList.add(Integer.valueOf(k.getWork_id()));
        }

        AVQuery<LikePost> feedQuery = AVQuery.getQuery(LikePost.class);
        feedQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        feedQuery.limit(perPage);
        // Pages are 1-based. For example, page 1 with 20 per page skips 0, and page 2 skips 20.
        feedQuery.skip((page - 1) * perPage);
        feedQuery.addDescendingOrder("createdAt");
        feedQuery.whereEqualTo("hide", false);
        // Keeps only posts that are not hidden and whose workId is among the local ids, newest
        // first. The channel, user, images and post.work pointers are included for the adapter.
        feedQuery.whereContainedIn("workId",idList);
        feedQuery.include("channel");
        feedQuery.include("user");
        feedQuery.include("images");
        feedQuery.include("post.work");
        return feedQuery;
    }
}
