/*
 * Shows a swipeable pager of posts, one CommentFragment per post, under a shared toolbar and a
 * bottom bar for liking, rewarding and commenting. The page list is read on a background thread
 * from serialized posts kept in shared preferences, and the pager is built only once that list is
 * non-empty. currPost and frposition together name the visible page: they start from the launching
 * intent, are replaced on each page change, and every button handler and result callback acts on
 * them. The adapter tracks live fragments by position so the activity can reach the current page
 * to refresh likes, rewards, comments or share content.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CommentFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.ChooseMoneyDialog;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListVpAct extends XCZBaseFragmentActivity {

    private LinearLayout comm_write_line,likeLine,rewardLine,notrWrite;
    private TextView commcos,likecos,rewarTxt,noteCount;
    private ImageView likeIv, rewarIv,share,create_quote,menu;
    /**
     * Post that the toolbar and bottom bar act on. It starts as the intent's "post" extra and
     * becomes postlist.get(position) only after a swipe, so on the opening page it is a separate
     * object from the pager's entry.
     */
    private LikePost currPost;
    /**
     * Index of the visible page. It is read from the intent's "position" extra (default 0) and
     * used both to open the pager and to look up the live fragment.
     */
    private int frposition;
    private LoadingDialog loadingDialog;
    /**
     * Pages in display order, filled in doInBackground. Its size is the adapter's page count.
     */
    private List<LikePost> postlist = new ArrayList<>();
    private ViewPager comment_vp;
    /**
     * Built only when getPosts finds at least one post.
     */
    private CommVPAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list_vp);
        frposition = getIntent().getIntExtra("position", 0);
        currPost = getIntent().getParcelableExtra("post");
        loadingDialog = new LoadingDialog(this);
        // initTitle must run before initView, because initView ends in initToolbar, which uses
        // share, create_quote and the note views that initTitle looks up.
        initTitle();
        initView();
        getPosts();
    }
    private void getPosts() {
        // The dialog is made non-cancellable, so it stays up until onPostExecute dismisses it.
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The stored value is a list of serialized posts. A missing key gives null and
                // leaves postlist empty.
                List<String> p = (List<String>) SharedPreferenceUtils.get(CommentListVpAct.this,"POST_LIST");
                if(p!=null) {
                    for (String ps : p) {
                        try {
                            // Each string is rebuilt into a LikePost. A string that fails to parse
                            // is skipped, so the posts after it move down one index.
                            LikePost post = (LikePost) AVObject.parseAVObject(ps);
                            postlist.add(post);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // With an empty list, adapter stays null. Any later tap that reaches the adapter,
                // such as the picture share, then throws. onResume, like and onActivityResult
                // guard against this.
                if(postlist!=null&&postlist.size()>0) {
                    initVp();
                }
            }
        }.execute();
    }

    private void initView() {
        initToolbar();
        likeLine = (LinearLayout) findViewById(R.id.like_line);
        likeIv = (ImageView) findViewById(R.id.like_iv);
        likecos = (TextView) findViewById(R.id.like_count);
        comm_write_line = (LinearLayout) findViewById(R.id.comm_write_line);
        commcos = (TextView) findViewById(R.id.com_count);
        rewarIv = (ImageView) findViewById(R.id.reward_iv);
        rewarTxt = (TextView) findViewById(R.id.reward_txt);
        rewardLine = (LinearLayout) findViewById(R.id.reward_line);
        // Fills the like and reward counts from the intent's post before any page exists.
        initReward();
        comm_write_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login first. REQ_CODE_POST_COMMENT makes onActivityResult
                // refresh the current page when the editor returns RESULT_OK.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }

                startActivityForResult(new Intent(CommentListVpAct.this, AddCommentActivity.class)
                        .putExtra(LikePost.class.getSimpleName(), currPost), Constant.REQ_CODE_POST_COMMENT);
            }
        });
        rewardLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                // Compares the object ids of the current user and the post's "user" pointer. The
                // author gets a toast instead of the amount dialog.
                if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(currPost.getAVUser("user").getObjectId())) {
                    ToastUtils.longShowToast("暂不能给自己打赏");
                } else {
                    new ChooseMoneyDialog(CommentListVpAct.this, currPost).show();
                }
            }
        });
        likeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }

                // Like and unlike both call a cloud function with the user and post ids and expect
                // a map whose "succeeded" flag is true. Local state changes only then, so a failed
                // call leaves the count and icon as they were.
                if (!currPost.isLiked()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", currPost.getObjectId());
                    AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, AVException e) {
                            if (e == null&&result!=null) {
                                if ((boolean) ((Map) result).get("succeeded")) {
                                    // The count is bumped locally rather than fetched again: 5
                                    // likes shows 6 after success. The current page's list of
                                    // likers is then reloaded.
                                    currPost.increment("likesCount");
                                    likeIv.setImageResource(R.drawable.heart_on);
                                    likedAnim(likeIv);
                                    likecos.setText(currPost.getLikesCount() + "");
                                    currPost.setLiked(true);
                                    if (adapter != null)
                                        ((CommentFragment)adapter.getCurrentFragmennt(frposition)).getLikeUsers();
                                }
                            }
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", currPost.getObjectId());
                    AVCloud.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, AVException e) {
                            if (e == null&&result!=null) {
                                if ((boolean) ((Map) result).get("succeeded")) {
                                    likeIv.setImageResource(R.drawable.red_heart_off);
                                    // Lowers the local count by one, e.g. 6 back to 5, before
                                    // redrawing it.
                                    currPost.increment("likesCount", -1);
                                    likecos.setText(currPost.getLikesCount() + "");
                                    currPost.setLiked(false);
                                    if (adapter != null)
                                        ((CommentFragment)adapter.getCurrentFragmennt(frposition)).getLikeUsers();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void initVp() {
        comment_vp = (ViewPager) findViewById(R.id.comment_vp);
        adapter = new CommVPAdapter(getSupportFragmentManager());
        comment_vp.setAdapter(adapter);
        // The page is selected before the listener is added, so onPageSelected does not fire for
        // the opening page and currPost keeps the intent's object.
        comment_vp.setCurrentItem(frposition);
        comment_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the shared state to the new page, then redraws the bottom counters
                // and toolbar icons from that post.
                frposition = position;
                currPost = postlist.get(position);
                initReward();
                initToolbar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initReward() {
        // Reads only currPost. The like icon shows heart_on when liked and red_heart_off
        // otherwise.
        likecos.setText(currPost.getLikesCount() + "");
        rewarTxt.setText(currPost.getRewardsCount() + "");
        if (currPost.isLiked()) {
            likeIv.setImageResource(R.drawable.heart_on);
        } else {
            likeIv.setImageResource(R.drawable.red_heart_off);
        }
    }

    private void initToolbar() {
        // Share is hidden for day-reward posts, and the quote card button shows only for original
        // posts. The note entry is hidden when the post has no Works or its post count is 0; a
        // count of 3 shows "3".
        share.setVisibility(currPost.isDayRewarPost() ? View.GONE : View.VISIBLE);
        create_quote.setVisibility(currPost.isOriginalPost() ? View.VISIBLE:View.GONE);
        if(currPost.getWorks()==null||currPost.getWorks().getPostCount()==0){
            notrWrite.setVisibility(View.GONE);
        }else {
            notrWrite.setVisibility(View.VISIBLE);
            noteCount.setText(""+currPost.getWorks().getPostCount());
        }
    }

    private void initTitle() {
        TextView backTitle = (TextView) findViewById(R.id.back_text);
        backTitle.setText("返回");
        create_quote = (ImageView)findViewById(R.id.create_quote);
        create_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                if(currPost==null){
                    return;
                }
                // Creates a new OriginalWork record owned by the current user, with empty strings
                // in place of a missing title, quote or author.
                final AVObject avObject = new AVObject("OriginalWork");
                avObject.put("user",AVUser.getCurrentUser());
                avObject.put("title",TextUtils.isEmpty(currPost.getTitle())? "":currPost.getTitle());
                avObject.put("content",TextUtils.isEmpty(currPost.getQuote())? "":currPost.getQuote());
                avObject.put("author",!TextUtils.isEmpty(currPost.getAuthorName())? currPost.getAuthorName():"");
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e==null){
                            // After the save, a Review built from the saved fields goes to
                            // QuotesAct with the new object id and a "from" marker naming
                            // AddQuoteActivity.
                            Review review = new Review();
                            review.setTitle(avObject.getString("title"));
                            review.setQuote(avObject.getString("content"));
                            review.setAuthor(avObject.getString("author"));
                            Intent intent = new Intent(CommentListVpAct.this, QuotesAct.class).putExtra(QuotesAct.class.getSimpleName(),review);
                            intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            intent.putExtra("quoteId", avObject.getObjectId());
                            startActivity(intent);
                        }else {
                            ToastUtils.shortShowToast("生成卡片失败");
                        }
                    }
                });


            }
        });
        noteCount = (TextView) findViewById(R.id.note_count);
        notrWrite = (LinearLayout) findViewById(R.id.note_writing);
        notrWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currPost==null){
                    return;
                }
                // Opens the note list for the post's Works and channel.
                Intent get_notes = new Intent(CommentListVpAct.this, CommentKindsActivity.class);
                get_notes.putExtra(Works.class.getSimpleName(), currPost.getWorks());
                get_notes.putExtra("channelId",currPost.getChannel());
                startActivity(get_notes);

            }
        });
        menu = (ImageView)findViewById(R.id.img_more);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currPost==null){
                    return;
                }

                final List<String> menus = new ArrayList<>();
                // The first entry toggles. The uncollect label shows only when the post is
                // collected and a user is logged in. Guests always see the collect label and are
                // sent to login when they tap it.
                if (currPost.getCollected()&&AVUser.getCurrentUser()!=null) {
                    menus.add("取消收藏");
                } else {
                    menus.add("收藏");
                }
                menus.add("举报");
                final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListVpAct.this);
                builder.showItem(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (AVUser.getCurrentUser() == null){
                            startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                            return;
                        }
                        // The chosen label string picks the action, so the labels added above must
                        // match these case strings exactly.
                        switch (menus.get(position)) {
                            case "收藏":
                                Map<String, Object> params = new HashMap<>();
                                params.put("postId", currPost.getObjectId());
                                AVCloud.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object result, AVException e) {
                                        // Success needs no exception, a non-null result and a true
                                        // "succeeded" flag. Only then does the local collected
                                        // flag change, so the menu shows the other label next
                                        // time.
                                        boolean success = e == null && result != null && (boolean) ((Map) result).get("succeeded");
                                        if (!success) {
                                            showToastInfo("收藏失败，请重试！");
                                        } else {
                                            currPost.setCollected(true);
                                            showToastInfo("收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "取消收藏":
                                Map<String, Object> ps = new HashMap<>();
                                ps.put("postId", currPost.getObjectId());
                                AVCloud.callFunctionInBackground("uncollectPost", ps, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object result, AVException e) {
                                        boolean success = e == null && result != null && (boolean) ((Map) result).get("succeeded");
                                        if (!success) {
                                            showToastInfo("操作失败，请重试！");
                                        } else {
                                            currPost.setCollected(false);
                                            showToastInfo("取消收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "举报":
                                // Reporting is handed to CloudUtils with the post's object id.
                                CloudUtils.reportPost(CommentListVpAct.this, currPost.getObjectId());
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        share = (ImageView)findViewById(R.id.img_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                if (AVUser.getCurrentUser() == null) {
                    Intent login = new Intent(CommentListVpAct.this,LoginActivity.class);
                    startActivity(login);
                    return;
                }
                if(currPost==null){
                    return;
                }
                // The kind of share is chosen in order: a video URL, then audio, music and market
                // posts. Each of these shares a link and returns. Any other post gets a menu
                // offering a link or a picture.
                if(!TextUtils.isEmpty(currPost.getVideoUrl())){
                    // targetUrl, userImg, shType, title and content are inherited fields.
                    // showSharePopupWindow is called after they are set.
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    // The title falls back in steps: the post's own title; else the author, the
                    // media word, the Works title in book-title marks and a fixed suffix; else
                    // just the author and the media word.
                    if(!TextUtils.isEmpty(currPost.getTitle())){
                        title = currPost.getTitle();
                    }else if(currPost.getWorks()!=null) {
                        title = currPost.getAuthorName() + "的视频《" + currPost.getWorks().getTitle()
                                + "》·竹雨诗影";
                    }else {
                        title = currPost.getAuthorName() + "的视频";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                    return;
                }
                if (currPost.isAudioPost()){
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currPost.getTitle())) {
                        title = currPost.getTitle();
                    }else if(currPost.getWorks()!=null) {
                        title = currPost.getAuthorName() +"的语音《" + currPost.getWorks().getTitle()
                                + "》·竹雨诗影";
                    }else {
                        title =  currPost.getAuthorName() + "的语音";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                    return;
                }
                if(currPost.isMusicPost()){
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    if(!TextUtils.isEmpty(currPost.getTitle())){
                        title = currPost.getTitle();
                    }else if(currPost.getWorks()!=null) {
                        title = currPost.getAuthorName() + "的音乐《" + currPost.getWorks().getTitle()
                                + "》·竹雨诗影";
                    }else {
                        title = currPost.getAuthorName() + "的音乐";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                    return;
                }
                if(currPost.isMarketPost()){
                    // Market posts share their own market URL and a fixed title instead of the
                    // generated post link.
                    targetUrl = currPost.getMarketUrl();
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    title = "诗影市集·竹雨诗影";
                    content = currPost.getQuote();
                    showSharePopupWindow();
                    return;
                }

                final List<String> menus = new ArrayList<>();
                menus.add(getString(R.string.shareweb));
                menus.add(getString(R.string.sharepic));
                final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListVpAct.this);
                builder.showItem(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 1 is the picture entry, the second item added above.
                        if(position==1){
                            // The card view comes from the live fragment for the current page, and
                            // a null view ends the tap.
                            final ShareContentView shareContent = ((CommentFragment)adapter.getCurrentFragmennt(frposition)).shareContent;
                            if(shareContent ==null){
                                return;}
                            final LoadingDialog loadingDialog = new LoadingDialog(CommentListVpAct.this);
                            loadingDialog.show();
                            // The listener is set before setData starts loading. loadComplete then
                            // dismisses the dialog and captures the rendered view as
                            // screenShotView with shType 4.
                            shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                @Override
                                public void loadComplete() {
                                    loadingDialog.dismiss();
                                    screenShotView = shareContent.getShareView();
                                    shType = 4;
                                    // post defers the popup to a later pass of the UI message
                                    // queue, after loadComplete has returned.
                                    shareContent.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSharePopupWindow();
                                        }
                                    });
                                }
                            });
                            shareContent.setData(currPost);
                        }else {
                            // The link share uses the same title fallback as the media branches,
                            // with the channel name in place of a media word.
                            targetUrl = Utils.getShareUrl(currPost.getObjectId());
                            userImg = currPost.getAvatarUrl(200);
                            shType = 1;
                            if(!TextUtils.isEmpty(currPost.getTitle())){
                                title = currPost.getTitle();
                            }else if(currPost.getWorks()!=null) {
                                title = currPost.getAuthorName() + "的" + currPost.getChannelName() + "《" + currPost.getWorks().getTitle()
                                        + "》·竹雨诗影";
                            }else {
                                title = currPost.getAuthorName()+"的"+currPost.getChannelName();
                            }
                            content = currPost.getQuote();
                            showSharePopupWindow();
                        }
                        builder.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Public and taking a View, so it can serve as an onClick handler. It only finishes the
     * activity.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CODE_ORI_UPDATE refreshes whatever the result. The comment and reply codes refresh
        // only on RESULT_OK. A returned post replaces the page's post first.
        if(adapter!=null&&(requestCode==Constant.REQ_CODE_ORI_UPDATE||((requestCode==Constant.REQ_CODE_POST_COMMENT||requestCode==Constant.REQ_CODE_REPLY_COMMENT)&&resultCode==RESULT_OK))){
            if(data!=null) {
                LikePost post = data.getParcelableExtra("post");
                // Each step looks the fragment up again and skips when that page is not currently
                // instantiated.
                if(post!=null&&adapter.getCurrentFragmennt(frposition)!=null)
                    ((CommentFragment)adapter.getCurrentFragmennt(frposition)).updata(post);
            }
            if(adapter.getCurrentFragmennt(frposition)!=null)
                ((CommentFragment)adapter.getCurrentFragmennt(frposition)).onRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hasReward is a static flag on Constant. When it is set, the current page reloads its
        // reward list and the counters are redrawn. The flag is cleared only when the adapter
        // exists, so a resume before the pager is built leaves it set for a later resume.
        if (com.daltetec.com.xichuangzhu.utils.Constant.hasReward){
            if(adapter!=null){
                if(adapter.getCurrentFragmennt(frposition)!=null){
                    ((CommentFragment)adapter.getCurrentFragmennt(frposition)).getRewardUsers();
                    initReward();
                }
            com.daltetec.com.xichuangzhu.utils.Constant.hasReward = false;}
        }
    }



    private void likedAnim(View view){
        // Scales only the vertical axis from 1.2 back to 1.0 over 200 ms, a brief stretch of the
        // heart icon.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }



    /**
     * Builds one CommentFragment per post. It keeps a map from position to fragment for the pages
     * currently instantiated, which the activity uses to reach the live page.
     */
    private class CommVPAdapter extends FragmentPagerAdapter {
        private Map<Integer, Fragment> fragments = new HashMap<>();
        public CommVPAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragmennt(int position){
            // Returns null for a position whose page is not instantiated.
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its post as the "post" argument.
            CommentFragment commentFragment = new CommentFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("post",postlist.get(position));
            commentFragment.setArguments(bundle);
            return commentFragment;
        }

        @Override
        public int getCount() {
            return postlist.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment that already exists without calling
            // getItem, so the map is filled here rather than in getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the page is torn down, so the map holds only live pages.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
