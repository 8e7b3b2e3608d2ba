/*
 * Shows a post's header and its paged comment list, with pull-to-refresh and load-more. The post
 * arrives as the "post" parcelable argument. initView builds the header and footer and sets the
 * adapter; only if a post exists does it fill the header, start an auto refresh that runs
 * loadPosts, wire the listeners, and fetch liker and tipper users for the header. Upvotes,
 * replies, copy, report and delete run through the adapter callbacks and showMenu, which update
 * commentList in place and notify the adapter.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CommentListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CommListHeaderView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {


    private SmartRefreshLayout swipeRefreshLayout;
    private ListView commentListView;
    private CommentListAdapter commentListAdapter;
    private List<Object> commentList = new ArrayList<>();
    /**
     * Current 1-based page. onRefresh resets it to 1, and onLoadMore increments it before loading.
     */
    private int page = 1;
    /**
     * Number of comments fetched per page, used as the query limit.
     */
    private int pageCount = 15;
    private CommListHeaderView headerView;
    private TextView empty;
    private LikePost post;

    public ShareContentView shareContent;
    private View view;

    public CommentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comment, container, false);
        if (getArguments() != null) {
            post = getArguments().getParcelable("post");
        }
        initView();

        return view;
    }



    private void initView() {
        shareContent = (ShareContentView) view.findViewById(R.id.comm_share);
        commentListView = (ListView) view.findViewById(R.id.comment_list);

        headerView = new CommListHeaderView(getActivity());
        // The header takes list position 0, so list positions run one ahead of commentList
        // indexes.
        commentListView.addHeaderView(headerView);

        // Footer text view padded 100 pixels above and below, always kept after the last comment.
        empty = new TextView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 100, 0, 100);
        empty.setLayoutParams(params);
        empty.setText("");
        commentListView.addFooterView(empty);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe);


        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        AVUser user = AVUser.getCurrentUser();
        String userId = user != null ? user.getObjectId() : "";
        boolean isPostUser = post != null && userId.endsWith(post.getUser().getObjectId());
        commentListAdapter = new CommentListAdapter(getActivity(), commentList, isPostUser);
        commentListView.setAdapter(commentListAdapter);
        // Without a post, nothing is loaded and no listeners or header data are set up, leaving
        // only an empty list.
        if (post == null) return;
        headerView.initPostData(post);
        // autoRefresh triggers onRefresh, which resets page to 1 and loads the first page.
        swipeRefreshLayout.autoRefresh();
        initListeners();
        // 点赞用户
        getLikeUsers();

        // 赞赏用户
        getRewardUsers();
    }

    private void initListeners() {
        commentListAdapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {
            @Override
            public void onMenu(PostComment poc, int position) {
                showMenu(poc, position);
            }

            @Override
            public void onTop(final PostComment postComment) {
                // A guest is sent to the login screen instead of voting.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (postComment == null)
                    return;
                AVObject currentUser = AVUser.getCurrentUser();
                // Looks up the current user's UpvotePostComment for this comment and toggles it.
                // If none is found, one is saved and the count goes up by one, e.g. 5 to 6.
                // Otherwise the first match is deleted and the count goes back down, e.g. 6 to 5.
                AVQuery<AVObject> upvote = new AVQuery<>("UpvotePostComment");
                upvote.whereEqualTo("user", currentUser);
                upvote.whereEqualTo("comment", postComment);
                upvote.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (list == null || list.isEmpty()){
                            AVObject likes = new AVObject("UpvotePostComment");
                            likes.put("user", AVUser.getCurrentUser());
                            likes.put("comment", postComment);
                            likes.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null){
                                        postComment.setUpvotescount(postComment.getUPVOTESCOUNT()+1);
                                        postComment.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            AVObject avObject = list.get(0);
                            avObject.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    postComment.setUpvotescount(postComment.getUPVOTESCOUNT()-1);
                                    postComment.setTop(false);
                                    commentListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header and position size+1 is the footer, so only 1 to size
                // map to comments. For example, position 1 is commentList index 0.
                if(position>0&&position<=commentList.size()) {
                    final PostComment poc = (PostComment)commentList.get(position-1);
                    showMenu(poc, position);
                }

            }
        });
    }

    /**
     * 显示菜单
     * @param postCmt
     * @param position
     */
    @SuppressLint("StringFormatInvalid")
    private void showMenu(final PostComment postCmt, final int position) {
        if (postCmt == null)
            return;
        final MenuDialog.Builder builder;
        // Menu indexes are fixed to match the switch below: 0 reply, 1 copy, 2 report. Item 3,
        // delete, is added only when the current user wrote the comment.
        List<String> mList = new ArrayList<>();
        mList.add(getString(R.string.huifu));
        mList.add(getString(R.string.copy));
        mList.add(getString(R.string.jubao));

        final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) getActivity();
        if (AVUser.getCurrentUser() != null && postCmt.getUSER() != null && postCmt.getUSER().getObjectId()
                .equals(AVUser.getCurrentUser().getObjectId())) {
            mList.add("删除");
        }
        builder = new MenuDialog.Builder(activity);
        builder.showItem(mList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // Every menu action, copy included, requires a logged-in user.
                if (AVUser.getCurrentUser()==null){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                switch (position2) {
                    case 0://回复
                        Intent intent = new Intent(activity, AddCommentActivity.class);
                        // The post and the comment are passed under their simple class names as
                        // extra keys.
                        intent.putExtra(LikePost.class.getSimpleName(), post);
                        intent.putExtra(PostComment.class.getSimpleName(), postCmt);
                        // REQ_CODE_REPLY_COMMENT lets the host activity recognise the reply result.
                        activity.startActivityForResult(intent, Constant.REQ_CODE_REPLY_COMMENT);

                        break;
                    case 1://复制
                        CommonUtils.copyToClipboard(activity, postCmt.getCONTENT());
                        activity.showToastInfo("复制成功");
                        break;
                    case 2://举报
                        CloudUtils.reportPostComment(activity,postCmt.getObjectId());
                        break;
                    case 3://删除
                        postCmt.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                // The comment leaves the list only after the server confirms the
                                // delete; a failure just shows a toast.
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    // The deleted comment is removed by identity, so the header
                                    // offset in position does not matter here.
                                    commentList.remove(postCmt);
                                    commentListAdapter.notifyDataSetChanged();
                                } else ToastUtils.shortShowToast("删除失败");
                            }
                        });
                        break;
                }
                // The dialog closes as soon as an action has started, without waiting for
                // background requests to finish.
                builder.dismiss();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void loadPosts(int page, int limit) {
        AVQuery<PostComment> query = AVQuery.getQuery(PostComment.class);
        // NETWORK_ELSE_CACHE asks the server first and falls back to the local cache when the
        // network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        // Skip is (page-1)*limit. For example, page 3 with 15 per page skips 30 and returns
        // comments 31 to 45.
        query.skip((page - 1) * limit);

        // Only comments of this post that are not hidden, newest first, with the user and
        // targetUser pointers included for display.
        query.whereEqualTo("post", post);
        query.whereEqualTo("hide", false);
        query.include("user");
        query.include("targetUser");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<PostComment>() {

            @Override
            public void done(final List<PostComment> list, AVException e) {
                headerView.requestLayout();
                // A first-page response ends the refresh and replaces the old comments, which stay
                // on screen until the response arrives.
                if (CommentFragment.this.page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    commentList.clear();
                }


                if (list != null && !list.isEmpty()) {
                    // For a logged-in user, each loaded comment gets its own upvote query. A match
                    // marks it as top and redraws the list whenever that reply comes back, which
                    // can be after the page is already shown.
                    if (AVUser.getCurrentUser() != null) {
                        for (final PostComment postComment : list) {
                            AVObject currentUser = AVUser.getCurrentUser();
                            AVQuery<AVObject> upvote = new AVQuery<>("UpvotePostComment");
                            upvote.whereEqualTo("user", currentUser);
                            upvote.whereEqualTo("comment", postComment);
                            upvote.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if (list != null && !list.isEmpty()){
                                        postComment.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                    // Non-empty results are appended, so later pages extend the list built by the
                    // first page.
                    swipeRefreshLayout.finishLoadMore();
                    commentList.addAll(list);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentListAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }
    // 点赞用户
    public void getLikeUsers(){
        // Asks the getPostLikers cloud function for the first 12 likers of this post; the header
        // changes only on a successful, non-empty reply.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("perPage", "12");
        params.put("postId", post.getObjectId());
        AVCloud.rpcFunctionInBackground("getPostLikers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    headerView.initLikeUserData(list);
                }
            }
        });
    }

    // 赞赏用户
    public void getRewardUsers() {
        // Works like getLikeUsers but calls getPostTippingUsers, and sends no perPage parameter.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("postId", post.getObjectId());
        L.i("pp---" + post.getObjectId()+"=="+post.getTitle());
        AVCloud.rpcFunctionInBackground("getPostTippingUsers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    headerView.initRewardUserData(list);
                }
            }
        });
    }

    /**
     * Swaps the post and redraws only the header. The current comments are not reloaded; later
     * loads query the new post.
     */
    public void updata(LikePost post){
        this.post = post;
        headerView.initPostData(this.post);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances to the next page, whose results loadPosts appends.
        page++;
        loadPosts(page, pageCount);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadPosts(page, pageCount);
    }

    /**
     * Lets callers start a refresh from code; it does nothing before the view exists.
     */
    public void onRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.autoRefresh();
        }
    }
}
