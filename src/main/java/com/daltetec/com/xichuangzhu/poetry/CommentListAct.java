/*
 * Shows one post with its comments. The post comes from a parcelable extra or, failing that, is
 * fetched by the "postId" extra, and views, listeners and the liker and tipper lookups are set up
 * only once it is known. A SmartRefreshLayout drives paging: onRefresh resets page to 1 and
 * onLoadMore increments it, and both call loadPosts, whose callback clears commentList on the
 * first page and otherwise appends before notifying the adapter. The toolbar actions, the bottom
 * like, tip and comment bars, and the comment menus all read the single mutable post field, which
 * onActivityResult may replace.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.CommentListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.ChooseMoneyDialog;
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

/**
 * 评论列表
 */

public class CommentListAct extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Count of posts on the post's work, shown in the notes button; initViews hides the whole
     * button when the work is missing or its count is zero.
     */
    private TextView noteCount;
    /**
     * Toolbar icons bound in initToolbar, which runs before post is known, so their click handlers
     * must tolerate a null post.
     */
    private ImageView menu, share,create_quote;
    private LinearLayout notrWrite;
    /**
     * Bottom-bar views, looked up only in initViews, so they stay null until a post is available;
     * isLike's callback uses likeIv and is therefore always requested after initViews.
     */
    private LinearLayout likeLine, rewardLine, comm_write_line;
    private ImageView likeIv, rewarIv;
    private TextView rewarTxt, comcount, likecount, empty;

    private SmartRefreshLayout swipeRefreshLayout;
    private ListView commentListView;
    /**
     * List header that renders the post itself and, once the cloud calls answer, the rows of
     * likers and tippers.
     */
    private CommListHeaderView headerView;

    /**
     * The post on screen; null until the intent extra or the getWorkById query supplies it, and
     * replaced when a result Intent carries a "post" extra.
     */
    private LikePost post;
    /**
     * Holds PostComment objects typed as Object; the list view shows a header above them, so the
     * comment at index n sits at list position n + 1.
     */
    private List<Object> commentList = new ArrayList<>();
    private CommentListAdapter commentListAdapter;

    /**
     * One-based page number used by loadPosts to compute the skip; for example page 3 with
     * pageCount 15 skips 30 comments.
     */
    private int page = 1;
    private int pageCount = 15;
    /**
     * View that lays the post out as a picture for image sharing, bound in initViews.
     */
    private ShareContentView shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar is wired before the post is resolved, so the back label and buttons work
        // even while getWorkById is still pending.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initToolbar();
        post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        if (post == null) {
            getWorkById();
        } else {
            // initViews must come first: it creates headerView, likeIv and commentListAdapter,
            // which initListeners and the three lookups use.
            initViews();
            initListeners();
            getRewardUsers();
            getLikeUsers();
            isLike();
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; it only closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView backTv = (TextView) findViewById(R.id.back_text);
        String backTitle = getIntent().getStringExtra("title");
        // The back label shows the caller's "title" extra, or "返回" (back) when none is given.
        backTv.setText(TextUtils.isEmpty(backTitle) ? "返回" : backTitle);
        create_quote=(ImageView) findViewById(R.id.create_quote);
        create_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a quote card needs a signed-in user; anonymous taps open LoginActivity
                // instead.
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(CommentListAct.this,LoginActivity.class));
                    return;
                }
                if(post==null){
                    return;
                }
                // Saves a new OriginalWork row owned by the current user, copying title, quote and
                // author from the post with an empty string in place of any empty or null value.
                final AVObject avObject=new AVObject("OriginalWork");
                avObject.put("user",AVUser.getCurrentUser());
                avObject.put("title",TextUtils.isEmpty(post.getTitle())?"":post.getTitle());
                avObject.put("content",TextUtils.isEmpty(post.getQuote())?"":post.getQuote());
                avObject.put("author",TextUtils.isEmpty(post.getAuthorName())?"":post.getAuthorName());
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // The Review is filled from the saved object rather than from post, so the
                        // card shows exactly the stored values, and the new object id travels with
                        // it as "quoteId".
                        if(e==null){
                            Review reviewBean=new Review();
                            reviewBean.setTitle(avObject.getString("title"));
                            reviewBean.setQuote(avObject.getString("content"));
                            reviewBean.setAuthor(avObject.getString("author"));
                            Intent intent=new Intent(CommentListAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(),reviewBean);
                            intent.putExtra("from",AddQuoteActivity.class.getSimpleName());
                            intent.putExtra("quoteId",avObject.getObjectId());
                            startActivity(intent);
                        }else{
                            // On a failed save only a toast appears ("生成卡片失败", card creation
                            // failed) and no screen opens.
                            ToastUtils.shortShowToast("生成卡片失败");
                        }
                    }
                });
            }
        });
        noteCount = (TextView)findViewById(R.id.note_count);
        notrWrite = (LinearLayout)findViewById(R.id.note_writing);
        notrWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post == null)
                    return;
                // Opens CommentKindsActivity with the post's work and channel so the user can
                // browse or write notes for that work.
                Intent intent = new Intent(CommentListAct.this, CommentKindsActivity.class);
                intent.putExtra(Works.class.getSimpleName(), post.getWorks());
                intent.putExtra("channelId", post.getChannel());
                startActivity(intent);
            }
        });

        menu = (ImageView) findViewById(R.id.img_more);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post == null)
                    return;

                // Labels are rebuilt on every tap: "取消收藏" (uncollect) only when the post is
                // collected and a user is signed in, otherwise "收藏" (collect), and "举报" (report)
                // always last.
                final List<String> menus = new ArrayList<>();
                if (post.getCollected() && AVUser.getCurrentUser() != null) {
                    menus.add("取消收藏");
                } else {
                    menus.add("收藏");
                }
                menus.add("举报");
                final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListAct.this);
                builder.showItem(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A signed-out user can open the menu but any choice redirects to login
                        // and leaves the dialog open.
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(CommentListAct.this,LoginActivity.class));
                            return;
                        }
                        // Dispatches on the label text rather than the index, because the first
                        // entry changes with the collected state.
                        switch (menus.get(i)) {
                            case "收藏":
                                Map<String, Object> params = new HashMap<>();
                                params.put("postId", post.getObjectId());
                                AVCloud.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        // Counts as success only when there is no error, a
                                        // response exists and the response map's "succeeded" entry
                                        // is true.
                                        Boolean result = e == null && o != null ? (Boolean) ((Map) o).get("succeeded") : Boolean.FALSE;
                                        if (!result) {
                                            showToastInfo("收藏失败，请重试！");
                                        } else {
                                            // Updating the local flag makes the next menu offer
                                            // the opposite action without reloading the post.
                                            post.setCollected(true);
                                            showToastInfo("收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "取消收藏":
                                Map<String, Object> params2 = new HashMap<>();
                                params2.put("postId", post.getObjectId());
                                AVCloud.callFunctionInBackground("uncollectPost", params2, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        Boolean result = e == null && o != null ? (Boolean) ((Map) o).get("succeeded") : Boolean.FALSE;
                                        if (!result) {
                                            showToastInfo("操作失败，请重试！");
                                        } else {
                                            post.setCollected(false);
                                            showToastInfo("取消收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "举报":
                                CloudUtils.reportPost(CommentListAct.this, post.getObjectId());
                                break;
                        }
                        // Dismissed after any handled choice; the cloud calls above finish on
                        // their own and only toast.
                        builder.dismiss();
                    }
                });
            }
        });
        share = (ImageView) findViewById(R.id.img_share);
        share.setOnClickListener(
            new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                // Sharing also needs a signed-in user and a loaded post.
                if( AVUser.getCurrentUser()==null){
                    startActivity(new Intent(CommentListAct.this,LoginActivity.class));
                    return;
                }
                if (post == null)
                    return;
                // Branch order is video URL, audio, music, market, then everything else. Each of
                // the first three uses the post's own title when set, else a generated one: an
                // author "Li" with work "Spring" becomes "Li的视频《Spring》" followed by the fixed
                // suffix.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    // The link is built from the post's object id, the avatar is requested at size
                    // 200, and shType 1 is used for every link-style share here.
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            title = post.getAuthorName() + "的视频";
                        }
                    }
                    content  = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isAudioPost()) {
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            title = post.getAuthorName() + "的语音";
                        }
                    }
                    content  = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isMusicPost()) {
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            title = post.getAuthorName() + "的音乐";
                        }
                    }
                    content  = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isMarketPost()){
                    // Market posts share their own market URL with a fixed title instead of the
                    // generated share link.
                    targetUrl = post.getMarketUrl();
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    title = "诗影市集·竹雨诗影";
                    content  = post.getQuote();
                    showSharePopupWindow();
                } else {
                    // Other posts offer two routes, web link at index 0 and picture at index 1.
                    final List<String> types = new ArrayList<>();
                    types.add(getString(R.string.shareweb));
                    types.add(getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListAct.this);
                    builder.showItem(types, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 1) { //分享图片
                                // A loading dialog covers the wait while shareContent renders the
                                // post. On completion the dialog closes, the rendered view becomes
                                // screenShotView with shType 4, and the popup is queued with
                                // View.post so it opens on a later turn of the UI thread.
                                final LoadingDialog loadingDialog = new LoadingDialog(CommentListAct.this);
                                loadingDialog.show();
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        loadingDialog.dismiss();
                                        screenShotView = shareContent.getShareView();
                                        shType = 4;
                                        shareContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSharePopupWindow();
                                            }
                                        });

                                    }
                                });
                                // The completion listener is set before setData, so it is already
                                // in place whenever rendering finishes.
                                shareContent.setData(post);
                            } else { //分享网址
                                targetUrl = Utils.getShareUrl(post.getObjectId());
                                userImg = post.getAvatarUrl(200);
                                shType = 1;
                                if (!TextUtils.isEmpty(post.getTitle())) {
                                    title = post.getTitle();
                                } else {
                                    if (post.getWorks() != null) {
                                        // Generated web titles use the post's channel name in
                                        // place of the fixed media word used above.
                                        title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·竹雨诗影";
                                    } else {
                                        title = post.getAuthorName() + "的" + post.getChannelName();
                                    }
                                }
                                content  = post.getQuote();
                                showSharePopupWindow();
                            }
                            builder.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void getWorkById() {
        String objectId = getIntent().getStringExtra("postId");
        // Looks the post up by the "postId" extra and includes its user, channel, work and images
        // pointers so the header and share code can read them without further queries.
        AVQuery<LikePost> query = new AVQuery<>("Post");
        query.whereEqualTo("objectId", objectId);
        query.include("user");
        query.include("channel");
        query.include("work");
        query.include("images");
        query.getFirstInBackground(new GetCallback<LikePost>() {
            @Override
            public void done(LikePost likePost, AVException e) {
                // Setup runs only on a non-null result; otherwise the screen keeps just the
                // toolbar, whose handlers return early on a null post.
                if (likePost != null) {
                    post = likePost;
                    initViews();
                    initListeners();
                    getRewardUsers();
                    isLike();
                }
            }
        });
    }

    private void initViews() {
        // Share is hidden for day-reward posts and the quote-card button shows only for original
        // posts.
        share.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        create_quote.setVisibility(post.isOriginalPost()? View.VISIBLE :View.GONE);
        Works work = post.getWorks();
        // The notes button appears only when the post has a work whose post count is non-zero.
        if (work != null && post.getWorks().getPostCount() != 0) {
            notrWrite.setVisibility(View.VISIBLE);
            noteCount.setText(""+post.getWorks().getPostCount());
        } else {
            notrWrite.setVisibility(View.GONE);
        }
        likeLine = (LinearLayout)findViewById(R.id.like_line);
        likeIv = (ImageView)findViewById(R.id.like_iv);
        likecount = (TextView)findViewById(R.id.like_count);
        // Initial heart state comes from the post's own liked flag; isLike may later switch it to
        // the filled heart from the server.
        if (post.isLiked()) {
            likeIv.setImageResource(R.drawable.heart_on);
        } else {
            likeIv.setImageResource(R.drawable.red_heart_off);
        }
        comm_write_line = (LinearLayout)findViewById(R.id.comm_write_line);
        comcount = (TextView)findViewById(R.id.com_count);
        rewarIv = (ImageView)findViewById(R.id.reward_iv);
        rewarTxt = (TextView)findViewById(R.id.reward_txt);
        rewardLine = (LinearLayout)findViewById(R.id.reward_line);
        likecount.setText("" + post.getLikesCount());
        rewarTxt.setText("" + post.getRewardsCount());

        // Writing a comment needs login and is started for a result, so onActivityResult can
        // refresh the list when it returns RESULT_OK.
        comm_write_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(CommentListAct.this, AddCommentActivity.class);
                intent.putExtra(LikePost.class.getSimpleName(), post);
                startActivityForResult(intent, Constant.REQ_CODE_POST_COMMENT);
            }
        });
        rewardLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                // Tipping your own post is refused by comparing the post owner's object id with
                // the current user's.
                AVUser user = post.getAVUser("user");
                if(AVUser.getCurrentUser()!= null  && AVUser.getCurrentUser().getObjectId().equals(user.getObjectId())){
                    ToastUtils.longShowToast("暂不能给自己打赏");
                    return;
                }


                // After a tip, onResume reloads the tipper row when the shared Constant.hasReward
                // flag is set.
                new ChooseMoneyDialog(CommentListAct.this,post).show();
            }
        });
        likeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                // The button toggles on the local liked flag, calling likePost or unlikePost with
                // the user and post ids. Count, icon and flag change only when the call reports
                // succeeded true, so a failed call leaves the screen as it was.
                if (!post.isLiked()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e == null && o != null) {
                                Boolean result = (Boolean) ((Map) o).get("succeeded");
                                if (result) {
                                    // The likes field is incremented first so the label, read back
                                    // through getLikesCount, shows the new total.
                                    post.increment("likesCount");
                                    likeIv.setImageResource(R.drawable.heart_on);
                                    likedAnim(likeIv);
                                    post.setLiked(true);
                                    likecount.setText("" + post.getLikesCount());
                                }
                            }
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloud.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e == null && o != null) {
                                Boolean result = (Boolean) ((Map) o).get("succeeded");
                                if (result) {
                                    likeIv.setImageResource(R.drawable.red_heart_off);
                                    post.setLiked(false);
                                    // Mirrors the like path with a decrement of one.
                                    post.increment("likesCount", -1);
                                    likecount.setText("" + post.getLikesCount());
                                }
                            }
                        }
                    });
                }
            }
        });
        shareContent = (ShareContentView)findViewById(R.id.comm_share);

        // Header and footer are added before setAdapter, so list position 0 is the header and the
        // footer follows the last comment.
        commentListView = (ListView) findViewById(R.id.comment_list);
        headerView = new CommListHeaderView(this);
        headerView.initPostData(post);

        commentListView.addHeaderView(headerView);
        // Footer placeholder with empty text and 100-pixel vertical padding; loadPosts shows it
        // when the first page is empty and hides it once comments arrive.
        empty = new TextView(this);
        AbsListView.LayoutParams emptyParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 100, 0, 100);
        empty.setLayoutParams(emptyParams);
        empty.setText("");
        commentListView.addFooterView(empty);

        swipeRefreshLayout = (SmartRefreshLayout)findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadMoreListener(this);

        // userId stays an empty string when nobody is signed in.
        String userId = "";
        if (AVUser.getCurrentUser() != null) {
            userId = AVUser.getCurrentUser().getObjectId();
        }
        // Tells the adapter whether the viewer counts as the post's author, decided by an endsWith
        // test of the viewer's id against the owner's id.
        boolean isAuth = userId.endsWith(post.getUser().getObjectId());
        commentListAdapter = new CommentListAdapter(this, commentList, isAuth);
        commentListView.setAdapter(commentListAdapter);

        // autoRefresh fires onRefresh, which loads page 1 into the list just built.
        swipeRefreshLayout.autoRefresh();
    }

    /**
     * Builds the per-comment menu, called from both row taps and the adapter's onMenu event, with
     * position as an index into commentList.
     */
    private void showMenu(final PostComment postCmt, final int position) {
        if (postCmt == null)
            return;
        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.huifu));
        list.add(getString(R.string.copy));
        list.add(getString(R.string.jubao));
        // Delete is appended only when the signed-in user wrote the comment, so index 3 exists
        // only for the comment's owner and the switch below can dispatch by index.
        if (AVUser.getCurrentUser() != null && postCmt.getUSER() != null && postCmt.getUSER().getObjectId().equals(AVUser.getCurrentUser().getObjectId()))
            list.add("删除");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0: { // 回复
                        Intent intent = new Intent(CommentListAct.this, AddCommentActivity.class);
                        intent.putExtra(LikePost.class.getSimpleName(), post);
                        intent.putExtra(PostComment.class.getSimpleName(), postCmt);
                        // Replies carry both the post and the comment and use their own request
                        // code, which onActivityResult also treats as a reason to refresh.
                        startActivityForResult(intent, Constant.REQ_CODE_REPLY_COMMENT);
                        break;
                    }
                    case 1: { // 复制
                        CommonUtils.copyToClipboard(CommentListAct.this, postCmt.getCONTENT());
                        showToastInfo("复制成功");
                        break;
                    }
                    case 2: { // 举报
                        CloudUtils.reportPostComment(CommentListAct.this, postCmt.getObjectId());
                        break;
                    }
                    case 3: { // 删除
                        postCmt.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    // The bound check skips removal when position no longer falls
                                    // inside commentList, for example after a refresh returned
                                    // fewer rows; the adapter is notified either way.
                                    if (position < commentList.size()) {
                                        commentList.remove(position);
                                    }
                                    commentListAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.shortShowToast("删除失败");
                                }
                            }
                        });
                        break;
                    }
                }
                builder.dismiss();
            }
        });
    }

    private void initListeners() {
        // The adapter reports two events: onMenu opens the same menu as a row tap, and onTop
        // toggles the viewer's upvote on one comment.
        commentListAdapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {
            @Override
            public void onMenu(PostComment postCmt, int position) {
                showMenu(postCmt, position);
            }

            @Override
            public void onTop(final PostComment postComment) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if (postComment == null)
                    return;
                // An existing UpvotePostComment row for this user and comment means the comment is
                // already upvoted, so the tap removes it; otherwise the tap creates one.
                AVObject user = AVUser.getCurrentUser();
                AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
                query.whereEqualTo("user", user);
                query.whereEqualTo("comment", postComment);

                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (list != null && !list.isEmpty()) {
                            AVObject obj = list.get(0);
                            obj.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    // Example: a count of 5 with an existing upvote becomes 4 and
                                    // the top flag is cleared; this runs inside the delete
                                    // callback without checking its error.
                                    postComment.setUpvotescount(postComment.getUPVOTESCOUNT() - 1);
                                    postComment.setTop(false);
                                    commentListAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            AVObject obj = new AVObject("UpvotePostComment");
                            obj.put("user", AVUser.getCurrentUser());
                            obj.put("comment", postComment);
                            obj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        // Count and top flag rise only after the new upvote row
                                        // saves without error.
                                        postComment.setUpvotescount(postComment.getUPVOTESCOUNT() + 1);
                                        postComment.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Valid positions run from 1 to the comment count; with 3 comments, positions 1 to
                // 3 map to indexes 0 to 2, while position 0 (header) and position 4 (footer) are
                // ignored.
                if (i > 0 && i<=commentList.size()) {
                    PostComment postCmt = (PostComment) commentList.get(i - 1);
                    // the list view position counts the header, the comment list does not
                    showMenu(postCmt, i - 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The && binds tighter than ||, so REQ_CODE_ORI_UPDATE is handled whatever its result code,
        // while the comment and reply codes need RESULT_OK.
        if (requestCode == Constant.REQ_CODE_ORI_UPDATE || (requestCode == Constant.REQ_CODE_POST_COMMENT || requestCode == Constant.REQ_CODE_REPLY_COMMENT) && resultCode == RESULT_OK) {
            // A returned "post" extra replaces the current post and the header is redrawn from it;
            // with no data the header is left alone, but the list is still reloaded below.
            if (data != null) {
                LikePost p = data.getParcelableExtra("post");
                if (p != null) {
                    post = p;
                }
                headerView.initPostData(post);
            }
            swipeRefreshLayout.autoRefresh();
        }
    }

    /**
     * Fetches one page of the post's comments that are not hidden, newest first, with the comment
     * author and reply target included. The cache policy tries the network and falls back to the
     * cache.
     */
    public void loadPosts(final int page, int pageCount) {
        AVQuery<PostComment> query = AVQuery.getQuery(PostComment.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageCount);
        query.skip((page - 1) * pageCount);
        query.whereEqualTo("post", post);
        query.whereEqualTo("hide", false);

        query.include("user");
        query.include("targetUser");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<PostComment>() {
            @Override
            public void done(final List<PostComment> list, AVException e) {
                // The page field decides clearing, so a first-page result replaces old rows; the
                // parameter page decides how an empty result is reported below.
                if (CommentListAct.this.page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    commentList.clear();
                }
                // An empty first page shows the placeholder footer, while an empty later page
                // stops load-more; for example, 30 comments at 15 per page make page 3 empty and
                // end the paging.
                if (list == null || list.isEmpty()) {
                    commentListAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    empty.setVisibility(View.GONE);
                    // For a signed-in user, one upvote query is sent per returned comment, up to
                    // 15 on a full page. Each match sets the comment's top flag and redraws the
                    // list whenever it arrives, often after the rows below have already been
                    // added.
                    if (AVUser.getCurrentUser() != null) {
                        for (final PostComment postCmt : list) {
                            AVObject user = AVUser.getCurrentUser();
                            AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
                            query.whereEqualTo("user", user);
                            query.whereEqualTo("comment", postCmt);
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if (list != null && !list.isEmpty()) {
                                        postCmt.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                    // Ends any pending load-more and then appends; on the first page the refresh
                    // was already finished above.
                    swipeRefreshLayout.finishLoadMore();
                    commentList.addAll(list);
                    commentListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared right after use, so the tipper row reloads once per flagged
        // tip.
        if (Constant.hasReward && post != null) {
            getRewardUsers();
            Constant.hasReward = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 验证是否已经喜欢该文章
    private void isLike() {
        // Checks whether the signed-in user has a LikePost row for this post; nothing is queried
        // when signed out.
        if (AVUser.getCurrentUser() == null)
            return;
        AVQuery<AVObject> query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post", post);
        query.getFirstInBackground(new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // A found row sets the liked flag and the filled heart; no row, or an error, shows
                // the empty heart without touching the flag.
                if (avObject != null) {
                    post.setLiked(true);
                    likeIv.setImageResource(R.drawable.heart_on);
                } else {
                    likeIv.setImageResource(R.drawable.red_heart_off);
                }
            }
        });
    }

    // 点赞用户
    private void getLikeUsers() {
        // Requests the first page of 12 likers, with paging values sent as strings; the header
        // changes only when at least one user comes back.
        Map<String, Object> params = new HashMap<>();
        params.put("page", "1");
        params.put("perPage", "12");
        params.put("postId", post.getObjectId());

        AVCloud.rpcFunctionInBackground("getPostLikers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> avUsers, AVException e) {
                if (e == null && avUsers != null && avUsers.size() > 0) {
                    headerView.initLikeUserData(avUsers);
                }
            }
        });
    }

    // 打赏用户
    private void getRewardUsers() {
        // Same request shape as the likers call but without a page size, so the cloud function
        // chooses it; an empty or failed result leaves the current tipper row in place.
        Map<String, Object> params = new HashMap<>();
        params.put("page", "1");
        params.put("postId", post.getObjectId());

        AVCloud.rpcFunctionInBackground("getPostTippingUsers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> avUsers, AVException e) {
                if (e == null && avUsers != null && avUsers.size() > 0) {
                    headerView.initRewardUserData(avUsers);
                }
            }
        });
    }

    private void likedAnim(View view) {
        // A short vertical pop: scaleY goes from 1.2 back to 1 over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances before loading, so after the first page the next call asks for page 2 and skips
        // 15 comments.
        page += 1;
        loadPosts(page, pageCount);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes loadPosts clear the existing rows when the results arrive.
        page = 1;
        loadPosts(page, pageCount);
    }
}
