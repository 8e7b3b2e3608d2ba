/*
 * Binds one social post (a LikePost) to the views of a reused list row and wires the row's taps to
 * other screens or to cloud calls. A caller builds it with a Context and calls initView once with
 * the inflated row, which looks up all child views. On each bind it calls fillListViewItem to set
 * text, media, tags and visibility, then setLikeCountOnClickListener, and optionally
 * setAudioPlarImageOnClickListener, to attach handlers for that post. The handlers hold the post
 * object itself and write like, collect and expand state back into it, so a later bind with the
 * same object shows the same state. Share and menu actions cast the Context to
 * XCZBaseFragmentActivity, so those paths need the row to be hosted by such an activity.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.SelectInnerActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.CenterImageSpan;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.PostImageView;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is tied to one row view by initView and keeps that row's child views plus a few
 * per-row options; listeners are attached again on each bind so that every handler refers to the
 * post now shown.
 */
public class PostItemView {
    private ImageView imgMenu;
    private ImageView imgAvator;
    private ImageView myLikeButton;
    private ImageView imgShare;
    private TextView title;
    private TextView poetryTitle;
    private TextView poetryContent;
    private TextView dateTime;
    private TextView quote;
    private TextView likesCount;
    private TextView rewardCount;
    private TextView chatsCount;
    private TextView authorName;
    private TextView followBtn;
    private TextView myTit;
    private LinearLayout myLikeLayout;
    private LinearLayout rewardlayout;
    private LinearLayout myChatLayout;
    private LinearLayout poetryLayout;
    private LinearLayout postItemLayout;
    private LinearLayout commentLayout;
    private LinearLayout channelLine;
    private RelativeLayout audioCtrlLayout;
    private RelativeLayout timeLayout;
    private ImageView audioPlayImage;
    private ProgressBar audioPlayProgress;
    private TextView audioTimeText;
    private TextView expand;
    private JZVideoPlayerStandard myVideoView;
    private TextView jing;
    private TextView channelName;
    private RecyclerView recyImgs;
    private FlowLayout tagFlow;
    /**
     * Replaced with a new RecyleGridImgAdapter each time a multi-image post is bound; it is never
     * reused across posts.
     */
    private RecyleGridImgAdapter adapter;
    private Context context;
    /**
     * When false, the "精" badge stays hidden whatever the post's "selected" value is.
     */
    private boolean showJing;
    private boolean isAttention;
    /**
     * Tracks what the follow button now shows; showFollowBtn writes it and the follow click
     * handler reads it to pick follow or unfollow.
     */
    private boolean isFollowed=false;
    private ShareContentView shareContent;
    private PostImageView oneImg;
    private View rootView;
    private View underLine;
    /**
     * Kept in a field so the grid spacing decoration is created and added only the first time
     * views are looked up, instead of stacking extra gaps on each call.
     */
    private SpaceItemDecoration decoration;
    /**
     * The owning list's items, which can mix LikePost entries with other row objects; when null, a
     * comment tap opens a single-post screen instead of the swipe pager.
     */
    private List<Object> likePosts;
    private OnFollowListener followListener;
    /**
     * Only the value "comment" is checked; it lifts the title's line limit.
     */
    private String from;
    /**
     * Leaves from and followListener null, so the title keeps its layout limit and follow
     * animations notify no one.
     */
    public PostItemView(Context context, List<Object> likePosts){
        this.context = context;
        this.likePosts = likePosts;
    }
    /**
     * likePosts stays null with this constructor, so gotoVp always takes the single-post branch
     * for these rows.
     */
    public PostItemView(Context context, String from){
        this.context=context;
        this.from=from;
    }
    /**
     * The only constructor that supplies a follow listener, which followAnim notifies once its
     * fade ends.
     */
    public PostItemView(Context context, OnFollowListener listener, List<Object> likePosts){
        this.context = context;
        this.followListener = listener;
        this.likePosts = likePosts;
    }
    public void setJing(boolean showJing){
        this.showJing=showJing;
    }
    public void setAttention(boolean isAttention){
        this.isAttention=isAttention;
    }

    /**
     * Must run before any fill or listener method, because those dereference the views found here.
     * The poetry click handler is attached once here rather than per bind because it reads the
     * Works from the view's tag, which fillListViewItem refreshes for each post.
     */
    public void initView(View view){
        this.rootView=view;
        initPostItemView(view);
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Works works = (Works) view.getTag();
                // A null tag means no Works has been bound to this row yet, so the tap is ignored.
                if (works == null) {
                    return;
                }
                Intent intent=null;
                // A stored value of 2 opens PoetryDetSecActivity; any other value falls back to
                // PoetryDetailAct. Both receive the local work id.
                int askNumber=SharedParametersService.getIntValue(context,"TRANS_LAYOUT");
                if (askNumber==2){
                    intent = new Intent(context, PoetryDetSecActivity.class);
                }else{
                    intent = new Intent(context, PoetryDetailAct.class);
                }
                L.i("workId====="+works.getLocalWorkId());
                intent.putExtra("workId",works.getLocalWorkId());
                context.startActivity(intent);
            }
        });
    }
    /**
     * Straight id lookups; a layout lacking one of these ids leaves that field null, and the bind
     * code later dereferences it.
     */
    private void initPostItemView(View view) {
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);
        imgAvator = (ImageView) view.findViewById(R.id.img_avatar);
        authorName = (TextView) view.findViewById(R.id.author_name);
        postItemLayout = (LinearLayout) view.findViewById(R.id.post_item_layout);
        quote = (TextView) view.findViewById(R.id.quote);
        title = (TextView) view.findViewById(R.id.title);
        poetryLayout = (LinearLayout) view.findViewById(R.id.layout_poetry);
        poetryTitle = (TextView) view.findViewById(R.id.poetry_title);
        poetryContent = (TextView) view.findViewById(R.id.poetry_content);
        dateTime = (TextView) view.findViewById(R.id.date_time);
        myChatLayout =(LinearLayout) view.findViewById(R.id.my_chat);
        chatsCount = (TextView) view.findViewById(R.id.comments_count);
        myLikeLayout = (LinearLayout) view.findViewById(R.id.my_like);
        myLikeButton = (ImageView) view.findViewById(R.id.heart_outline);
        rewardlayout= (LinearLayout) view.findViewById(R.id.my_reward);
        likesCount = (TextView) view.findViewById(R.id.likes_count);
        rewardCount = (TextView) view.findViewById(R.id.reward_count);
        imgShare = (ImageView) view.findViewById(R.id.pt_share);
        jing = (TextView) view.findViewById(R.id.post_jing);
        followBtn = (TextView) view.findViewById(R.id.post_follow);
        audioCtrlLayout = (RelativeLayout) view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = (ProgressBar) view.findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) view.findViewById(R.id.sound_image);
        audioTimeText = (TextView) view.findViewById(R.id.time_text);
        expand = (TextView) view.findViewById(R.id.expand);
        channelName= (TextView) view.findViewById(R.id.channel_name);
        channelLine= (LinearLayout) view.findViewById(R.id.channel_line);
        commentLayout=view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        myTit = (TextView) view.findViewById(R.id.my_tit);
        timeLayout = (RelativeLayout) view.findViewById(R.id.time_layout);
        shareContent = (ShareContentView) view.findViewById(R.id.share_content);
        oneImg = (PostImageView) view.findViewById(R.id.one_img);
        recyImgs=view.findViewById(R.id.post_imgs);
        // Three columns; initImgs relies on this span count when it pads four images into two rows
        // of two.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSmoothScrollbarEnabled(true);//此方法平滑滚动
        layoutManager.setAutoMeasureEnabled(true);//此方法调整宽高
        recyImgs.setLayoutManager(layoutManager);
        recyImgs.setHasFixedSize(true);
        // Nested scrolling is turned off so the image grid doesn't scroll on its own inside the
        // outer list.
        recyImgs.setNestedScrollingEnabled(false);
        // Guarded so that a second lookup on the same instance does not add a second spacing
        // decoration.
        if (decoration==null) {
            decoration = new SpaceItemDecoration(20, 20);
            recyImgs.addItemDecoration(decoration);
        }
        myVideoView = (JZVideoPlayerStandard) view.findViewById(R.id.my_video);
        tagFlow=view.findViewById(R.id.flowTag);
    }
    /**
     * true shows the divider below the post, false removes it from layout.
     */
    public  void showLine(boolean show){
         underLine.setVisibility(show == true ? View.VISIBLE : View.GONE);
    }
    /**
     * Renders every display field of the post. Most views are switched visible and gone in both
     * branches because rows are reused and would otherwise keep the previous post's state.
     * addLinkSpan runs last on purpose: its spannable text and unlimited line count replace the
     * plain quote and four-line limit set earlier in this method.
     */
    public void fillListViewItem(LikePost post, boolean showPoetry, boolean showChannel) {
        // The "以上是我的" caption with the channel name appears only when the post asks for it and the
        // poetry block is off; it also hides this row's divider.
        if (post.getShowMyTit()&&!showPoetry) {
            myTit.setText("以上是我的"+post.getChannelName());
            myTit.setVisibility(View.VISIBLE);
            underLine.setVisibility(View.GONE);

        } else {
            myTit.setVisibility(View.GONE);

        }
        // Tags, images and video each show or hide their own views and return early on empty data.
        initTags(post);
        initImgs(post);
        initVideo(post);
        // Creation time is turned into a relative label by DateTimeFormat.fromTodayString.
        dateTime.setText(DateTimeFormat.fromTodayString(post.getCreatedAt()));
        ImageUtils.loadImage(post.getAvatarUrl(200), imgAvator);
        // Avatar and author name both open the author's home page for this post.
        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHomePage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHomePage(post);
            }
        });
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // Only the "comment" origin removes the title's line limit; other origins keep the limit
        // from the layout.
        if (from!=null&&from.equals("comment")){
            title.setMaxLines(Integer.MAX_VALUE);
        }
        // Set before the emptiness test so an empty quote still clears text left by a recycled
        // row.
        quote.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get a 20px gap under the quote so it clears the media
            // controls; other kinds get none.
            if (post.isAudioPost()||post.isWritingPost()||post.isMusicPost()){
                quote.setPadding(0,0,0,20);
            }else{
                quote.setPadding(0,0,0,0);
            }

        }
        if (showJing){
            // Boolean.TRUE.equals treats a missing or non-Boolean "selected" value as not
            // selected.
            if (Boolean.TRUE.equals(post.get("selected"))){
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            }else{
                jing.setVisibility(View.GONE);
            }
        }else {
            jing.setVisibility(View.GONE);
        }
        // Day-reward posts hide both the menu and the share icon; all other posts show them.
        if (post.isDayRewarPost()){
            imgMenu.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        }else{
            imgShare.setVisibility(View.VISIBLE);
            imgMenu.setVisibility(View.VISIBLE);
        }
        Works works = post.getWorks();
        // The poetry block appears only when the caller asks for it and the post has Works; the
        // tag is set here so the click handler from initView opens this post's Works.
        if(!showPoetry) {
            poetryLayout.setVisibility(View.GONE);
        } else if (works != null) {
            poetryLayout.setVisibility(View.VISIBLE);
            poetryTitle.setText(works.getTitle());
            poetryContent.setText(works.getContent());
            poetryLayout.setTag(works);
        }else{
            poetryLayout.setVisibility(View.GONE);
        }
        // Zero counts are shown as empty text so only the icon is visible.
        chatsCount.setText(post.getCommentsCount() == 0 ? "" : String.valueOf(post.getCommentsCount()));
        likesCount.setText(post.getLikesCount() == 0 ? "" : String.valueOf(post.getLikesCount()));
        // The reward row is shown only for a nonzero count, though the count text is written
        // either way.
        if (post.getRewardsCount()==0){
            rewardlayout.setVisibility(View.GONE);
        }else{
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }
        // An empty audio URL hides the player controls; otherwise the duration is cast to int and
        // formatted by Utils.getDurationString.
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setPadding(0,0,0,10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            audioTimeText.setText(Utils.getDurationString((int) post.getDuration()));
        }
        // Collapsed posts show at most four lines; the expanded flag lives on the post, so an
        // expanded quote stays open after a rebind.
        quote.setMaxLines(post.isExpanded() ? Integer.MAX_VALUE : 4);
        if (post.isMarketPost()) {
            // Posted to the view's queue because the TextView's Layout only exists after
            // measuring, which hasn't happened yet during binding.
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = quote.getLayout();
                    if (quote == null || layout == null) {
                        expand.setVisibility(View.GONE);
                        return;
                    }
                    int line = layout.getLineCount();
                    // Only a layout of exactly four lines with ellipsis on the last one is treated
                    // as cut off. Fewer lines means the quote fits, and an expanded quote can
                    // report more than four lines; both cases hide the expand link.
                    if (line == 4) {
                        int ellipsisCount = layout.getEllipsisCount(line - 1);
                        if (ellipsisCount == 0) {
                            expand.setVisibility(View.GONE);
                        } else {
                            CharSequence ellipsisText = "...";
                            String content = quote.getText().toString();
                            content = content.substring(0, Math.min(layout.getLineStart(line - 1) + 13, content.length())).concat(ellipsisText.toString());

                            quote.setText(content);
                            expand.setVisibility(View.VISIBLE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }
                }
            });
            // Marks the post expanded and restores its full quote, replacing the shortened text
            // written by the posted check above.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // The comment entry is visible for market and non-market posts alike; only the expand
            // link differs.
            myChatLayout.setVisibility(View.VISIBLE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());
        // When shown, the channel line opens SelectInnerActivity with the post's channel id.
        if (!showChannel) {
            channelLine.setVisibility(View.GONE);
        } else {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
            channelLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectInnerActivity.class);
                    intent.putExtra("channelId", post.getChannel());
                    context.startActivity(intent);
                }
            });
        }
        // Must stay after the quote setup above, since it overwrites the quote's text and line
        // limit.
        addLinkSpan(post);
    }

    /**
     * 添加文本链接
     *
     * @param post
     */
    private void addLinkSpan(LikePost post) {
        // Only posts with an external URL, a title and a quote get the link; below API 21 nothing
        // changes. Any exception thrown while building the spans is caught and dropped, which
        // leaves the plain quote in place.
        try {
            if (TextUtils.isEmpty(post.getExternalUrl()) || TextUtils.isEmpty(post.getTitle()) || TextUtils.isEmpty(post.getQuote())) {
                return;
            }
            ForegroundColorSpan fSp = new ForegroundColorSpan(0xFF8B8B8B);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Trace: quote "abc" and title "xy" give "abc xy". The image span covers index 3,
                // the space, so the link icon replaces it; the click span and the grey colour span
                // cover 3 to 6, the icon plus the title.
                SpannableString spannableString = new SpannableString(post.getQuote() + " " + post.getTitle());
                //增加图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 3 decodes the icon at a third of its width and height before
                // wrapping it in the centred image span.
                options.inSampleSize = 3;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_link, options);
                CenterImageSpan imageSpan = new CenterImageSpan(context, bitmap);
                L.i("span==" + imageSpan);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        doSpanClickPost(post);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the ClickableSpan's default colour handling but removes the
                        // underline.
                        ds.setUnderlineText(false);
                    }
                }, post.getQuote().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(imageSpan, post.getQuote().length(), post.getQuote().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(fSp, post.getQuote().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent
                // highlight hides the press colour on the link.
                quote.setMovementMethod(LinkMovementMethod.getInstance());
                quote.setText(spannableString);
                quote.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                // Long presses are consumed and do nothing.
                quote.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
                // Unlimited lines so the appended title link is never cut off by the four-line
                // limit set in fillListViewItem.
                quote.setMaxLines(Integer.MAX_VALUE);
            }
        } catch (Exception e) {
        }
    }
    /**
     * An empty ad URL makes the tap a no-op. Ad kinds 0 and 1 go through Utils.gotoMarket with the
     * title and quote; any other kind opens the URL with a generic VIEW intent.
     */
    private void doSpanClickPost(LikePost post) {
        String url = post.getAdUrl();
        int kind = post.getAdKind();
        if (!TextUtils.isEmpty(url)) {
            if (kind == 0 || kind == 1) {
                Utils.gotoMarket(context, url, post.getTitle(), post.getQuote());
                return;
            }
            Uri urlObj = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, urlObj);
            context.startActivity(intent);
        }
    }
    /**
     * 加载标签
     *
     * @param post
     */
    private void initTags(LikePost post) {
        // Old chips are removed first because the flow layout is reused between posts; each new
        // chip shows "# " plus the tag name and opens TagPostsActivity with its PostTag.
        List<PostTag> tags = post.getTags();
        if (tags != null&&tags.size()>0) {
            tagFlow.setVisibility(View.VISIBLE);
            if (tagFlow.getChildCount() > 0) {
                tagFlow.removeAllViews();
            }
            for (PostTag postTag : tags) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.post_tag_view, null);
                textView.setText("# " + postTag.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, TagPostsActivity.class)
                                .putExtra("postTag", postTag));
                    }
                });
                tagFlow.addView(textView);
            }
        } else {
            tagFlow.setVisibility(View.GONE);
        }
    }
    /**
     * 添加点击全选
     *
     */
    public void setSelected() {
        // Lets the user select and copy the quote text; callers opt in per row.
        quote.setTextIsSelectable(true);
        quote.setClickable(true);
        quote.setFocusable(true);
    }
    private void initVideo(LikePost post) {
        // The player is shown only for posts with a video URL.
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            // Height is scaled from the video's aspect ratio to screen width minus 30dp, only in
            // portrait and only for a nonzero width. Example: a 1280x720 video on a 1080px screen
            // where dip2px returns 90 gives 720*990/1280 = 556 after integer division. Multiplying
            // before dividing keeps that precision. In landscape the layout height is left as is.
            if (context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT&&post.getVideoWidth()!=0) {
                myVideoView.getLayoutParams().height = post.getVideoHeight() * (Utils.getScreenWidth(context)-Utils.dip2px(context, 30)) / post.getVideoWidth();
            }
            myVideoView.setUp(post.getVideoUrl(),1,"");
            // The cover image is loaded into the player's thumbnail view so something shows before
            // playback.
            ImageUtils.loadImage(post.getVideoCover(),myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches every interactive handler for the post and must be called on each bind, since each
     * listener holds this post and position. When clickable is false the method returns before the
     * quote and whole-row handlers are assigned.
     */
    public void setLikeCountOnClickListener(LikePost post, boolean clickable, int position) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow(post);
            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow, share and like all send a logged-out user to LoginActivity instead of
                // acting.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // isFollowed picks unfollow or follow. The button only flips in the callback
                    // when e is null, so a failed request leaves its text and state unchanged.
                    if (isFollowed){
                        AVUser.getCurrentUser().unfollowInBackground(post.getUser().getObjectId(), new FollowCallback() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e==null){
                                    showFollowBtn(false);
                                }
                            }
                        });
                    }else{
                        AVUser.getCurrentUser().followInBackground(post.getUser().getObjectId(), new FollowCallback() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e==null){
                                    showFollowBtn(true);
                                }
                            }
                        });
                    }

                }
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Casting here throws if the row is hosted by any other kind of Context.
                    final XCZBaseFragmentActivity mainAct = ((XCZBaseFragmentActivity)context);
                    // Checked in order: video, audio, music, market, then the rest. The media
                    // branches set the share URL, picture, shType 1 and a title built from the
                    // post title, else the Works title, else the author name alone.
                    if (!TextUtils.isEmpty(post.getVideoUrl())){
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getVideoCover();
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            mainAct.title = post.getAuthorName() + "的视频";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();

                    }else if (post.isAudioPost()) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            mainAct.title = post.getAuthorName() + "的语音";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                        return;
                    }else if (post.isMusicPost()){
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            mainAct.title = post.getAuthorName() + "的音乐";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                        return;
                    }else if (post.isMarketPost()){
                        // Market posts share their market URL rather than the post page, with a
                        // fixed title.
                        mainAct.targetUrl = post.getMarketUrl();
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        mainAct.title = "诗影市集·竹雨诗影";
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                        return;
                    }else {
                        // Other posts offer a menu: index 0 shares the web link, index 1 shares a
                        // rendered picture of the post.
                        List<String> menus = new ArrayList<>();
                        menus.add(context.getString(R.string.shareweb));
                        menus.add(context.getString(R.string.sharepic));
                        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                if (index == 1){
                                    // Picture share: a loading dialog stays up until shareContent
                                    // reports it has finished rendering the post, then its view is
                                    // handed over as a screenshot with shType 4. The listener is
                                    // registered before setData so it is in place whenever the
                                    // load completes.
                                    final LoadingDialog dialog=new LoadingDialog(context);
                                    dialog.show();
                                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                        @Override
                                        public void loadComplete() {
                                            dialog.dismiss();
                                            mainAct.screenShotView = shareContent.getShareView();
                                            mainAct.shType = 4;
                                            // Posted to shareContent's queue so the popup opens
                                            // after the current callback returns.
                                            shareContent.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainAct.showSharePopupWindow();
                                                }
                                            });
                                        }
                                    });
                                    shareContent.setData(post);
                                }else{
                                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                    mainAct.userImg = post.getAvatarUrl(200);
                                    mainAct.shType = 1;
                                    if (!TextUtils.isEmpty(post.getTitle())) {
                                        mainAct.title = post.getTitle();
                                    } else if (post.getWorks() != null) {
                                        // The fallback title includes the channel name, e.g.
                                        // author, "的", channel, then the Works title in 《》.
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·竹雨诗影";
                                    } else {
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName();
                                    }
                                    mainAct.content = post.getQuote();
                                    mainAct.showSharePopupWindow();
                                }
                                builder.dismiss();
                            }
                        });
                }


                }
            }
        });
        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                if (post == null) {
                    return;
                }
                // The count is read at tap time; on success the text shows count+1 or count-1 and
                // post.increment mirrors the change on the object so a later rebind shows the same
                // number.
                final int count = post.getLikesCount();
                if (!post.isLiked()) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            // The UI changes only when the cloud function returns a map whose
                            // "succeeded" is true; any error leaves heart and count untouched.
                            if (e == null && object != null && (Boolean) ((Map) object).get("succeeded")) {
                                likesCount.setText(String.valueOf(count + 1));
                                post.increment("likesCount");
                                myLikeButton.setImageResource(R.drawable.heart_on);
                                // The short pop animation plays only for likes, not for unlikes.
                                likedAnim(myLikeButton);
                                post.setLiked(true);
                                // The owner's DoLikeListener, if set, hears about both like and
                                // unlike after success.
                                if (doLikeListener != null) {
                                    doLikeListener.doLike();
                                }
                            }
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloud.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (e == null && object != null && (Boolean) ((Map) object).get("succeeded")) {
                                likesCount.setText(String.valueOf(count - 1));
                                myLikeButton.setImageResource(R.drawable.heart_off);
                                post.setLiked(false);
                                post.increment("likesCount", -1);
                                if (doLikeListener != null) {
                                    doLikeListener.doLike();
                                }
                            }
                        }
                    });
                }
            }
        });
        // A tap on the comment count always goes to the comment screens through gotoVp, even when
        // clickable is false.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoVp(post, position);
            }
        });
        // Rewards use the same routing as tapping the post body.
        rewardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickPost(post, position);
            }
        });
        if (!clickable) {
            return;
        }
        quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickPost(post, position);
            }
        });
        postItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              doClickPost(post, position);
            }
        });
    }

    /**
     * Kept as a single entry so every post tap shares clickPostNew's routing.
     */
    private void doClickPost(LikePost post,int position) {
        clickPostNew(post, position);
    }

    /**
     * 新跳转逻辑
     *
     * @param post
     * @param position
     */
    public void clickPostNew(LikePost post,int position){
        // Kinds 2 to 4 do nothing when the album, topic or collection they point to is missing.
        // The fallback branch tries an album first, then an ad URL, and only then the comment
        // pager.
        int showKind = post.getJumpKind();
        if(showKind==1){//广告
            int kind=post.getAdKind();
            String exUrl=post.getAdUrl();
            // Same rule as doSpanClickPost: ad kinds 0 and 1 go to the market helper, others to a
            // VIEW intent.
            if (kind == 0 || kind == 1) {
                Utils.gotoMarket(context, exUrl, post.getTitle(), post.getQuote());
                return;
            }
            Uri url = Uri.parse(exUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            context.startActivity(intent);
        }else if(showKind==2){//音频
            if (post.getAlbum()!=null){
                Intent intent=new Intent(context, XmlyTrackActivity.class);
                intent.putExtra("xtAlbum",post.getAlbum());
                context.startActivity(intent);
            }
        }else if (showKind==3){//话题
            TopicModel topicModel=post.getTopic();

            if (topicModel!=null) {
                context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topicId",topicModel.getObjectId()));
            }
        }else if (showKind==4){//专辑
            PostCollection postCollection=post.getCollection();
            if (postCollection!=null) {
                context.startActivity(new Intent(context, PostSubjectActivity.class).putExtra("postCollectionId",postCollection.getObjectId()));
            }
        }else{//文章
            String url = post.getAdUrl();
            int kind = post.getAdKind();
            if (post.getAlbum()!=null){
                Intent intent=new Intent(context, XmlyTrackActivity.class);
                intent.putExtra("xtAlbum",post.getAlbum());
                context.startActivity(intent);
            }else if (!TextUtils.isEmpty(url)) {
                if (kind == 0 || kind == 1) {
                    Utils.gotoMarket(context, url, post.getTitle(), post.getQuote());
                    return;
                }
                Uri urlObj = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, urlObj);
                context.startActivity(intent);
            } else {
                gotoVp(post, position);
            }

        }
    }

    /**
     * Stores every LikePost in the list, as its toString form, under "POST_LIST" in shared
     * preferences, then opens the pager at this post's index among posts only. Example: position 5
     * with one non-post row at index 3 gives pager index 4.
     */
    private void gotoVp(LikePost post, int position){
        // Without a list there is nothing to page through, so the single post is passed straight
        // to CommentListAct.
        if (likePosts == null) {//评论主页，返回拦点击评论数字，直接进入一个post详情
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post);
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            int pos = 0;
            boolean hasHotonly = false;
            List<String> ps = new ArrayList<>();
            for (Object o : likePosts) {
                if (o instanceof LikePost) {
                    ps.add(((LikePost) o).toString());
                } else {
                    hasHotonly = true;
                }
            }
            // Each non-LikePost entry before the position moves it down by one so the pager index
            // matches the list of posts only (recommendation rows sit at 3 and 7).
            pos = position;
            for (int k = 0; hasHotonly && k < position && k < likePosts.size(); k++) {
                if (!(likePosts.get(k) instanceof LikePost)) pos--;
            }
            // Saved before the activity starts so the list is already stored when the pager opens.
            SharedPreferenceUtils.save(context, ps, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post);
            intent.putExtra("position", pos);
            context.startActivity(intent);
        }
    }

    /**
     * The "flag" extra is true when the viewer is the author; a logged-out viewer is compared as
     * an empty id.
     */
    private void openUserHomePage(LikePost post) {
        AVUser currentUser = AVUser.getCurrentUser();
        String currentUserId = currentUser != null ? currentUser.getObjectId() : "";
        String autherId = post.getAVUser("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("user", post.getAVUser("user"));
        intent.putExtra("flag", currentUserId.equals(autherId));
        context.startActivity(intent);
    }
    /**
     * The handler goes on the progress bar, not the image view, and starts playback of this post
     * through the shared AudioPlayer.
     */
    public void setAudioPlarImageOnClickListener(LikePost post){
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioModel audio = AudioModel.toAudioModel(post);
                // Inside PostSubjectActivity the audio also records the collection's name and id.
                if (context instanceof PostSubjectActivity){
                    PostCollection postCollection=((PostSubjectActivity)context).getPostSubName();
                    audio.setPostCName(postCollection.getName());
                    audio.setPostCId(postCollection.getObjectId());
                }
                AudioPlayer.getInstance().initPlayer(audio);
                // The floating player is shown only when the host is an XCZBaseFragmentActivity;
                // elsewhere playback starts without it.
                if (context instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) context).showFloatPlayer();
                }
            }
        });
    }
    /**
     * Both listeners are optional and set through setters; a null value means the event is simply
     * not reported.
     */
    CollectListener collectListener;
    DoLikeListener doLikeListener;
    /**
     * Only delete is invoked in this class, after a successful server delete.
     */
    public interface CollectListener{
        void cancle();
        void delete();
        void update();
    }
    /**
     * Builds the menu from the collected state, authorship and whether the post has audio, then
     * acts on the chosen label. Login is checked at selection time, so a logged-out user sees the
     * menu but any choice sends them to login.
     */
    private void popupWindow(final LikePost post) {
        final XCZBaseFragmentActivity mainAct = ((XCZBaseFragmentActivity)context);
        final List<String> menus = new ArrayList<>();
        // "取消收藏" is offered only when the post is collected and someone is logged in; otherwise
        // "收藏".
        if (post.getCollected() && AVUser.getCurrentUser() != null) {
            menus.add("取消收藏");
        } else {
            menus.add("收藏");
        }
        AVUser currentUser = AVUser.getCurrentUser();
        String currentUserId = currentUser != null ? currentUser.getObjectId() : "";
        String autherId = post.getAVUser("user").getObjectId();
        // Authors get delete and edit; everyone else gets report.
        if (currentUserId.equals(autherId)) {
            menus.add("删除");
            menus.add("编辑");
        } else {
            menus.add("举报");
        }
        // Download and add-to-playlist appear only for posts with an audio URL.
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(mainAct);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Switching on the label text rather than the index keeps each action right
                // however many items precede it.
                switch (menus.get(position)) {
                    case "收藏": {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        AVCloud.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, AVException e) {
                                // A failure is an error, a null result, or "succeeded" not being
                                // TRUE; the local collected flag changes only on success.
                                if (e != null || result == null || !Boolean.TRUE.equals(((Map) result).get("succeeded"))) {
                                    mainAct.showToastInfo("收藏失败，请重试！");
                                } else {
                                    post.setCollected(true);
                                    mainAct.showToastInfo("收藏成功！");
                                }
                            }
                        });
                        break;
                    }
                    case "取消收藏": {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        AVCloud.callFunctionInBackground("uncollectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, AVException e) {
                                if (e != null || result == null || !Boolean.TRUE.equals(((Map) result).get("succeeded"))) {
                                    mainAct.showToastInfo("操作失败，请重试！");
                                } else {
                                    post.setCollected(false);
                                    mainAct.showToastInfo("取消收藏成功！");
                                }
                            }
                        });
                        break;
                    }
                    case "删除":
                        // Deletes the object on the server, then lets the owner remove the row
                        // through CollectListener.delete.
                        post.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    mainAct.showToastInfo("删除成功！");
                                    if (collectListener!=null){
                                        collectListener.delete();
                                    }
                                } else {
                                    mainAct.showToastInfo("删除失败！");
                                }
                            }
                        });
                        break;
                    case "编辑": {
                        // The result comes back to the host activity under
                        // Constant.REQ_CODE_ORI_UPDATE, not to this view.
                        Intent editIntent = new Intent(context, EditPostActivity.class);
                        editIntent.putExtra("post", post);
                        ((XCZBaseFragmentActivity) context).startActivityForResult(editIntent, Constant.REQ_CODE_ORI_UPDATE);
                        break;
                    }
                    case "举报":
                        CloudUtils.reportPost(context, post.getObjectId());
                        break;
                    case "下载":
                        // Downloading is allowed for one's own posts or for VIP users; anyone else
                        // gets a toast and the VIP introduction screen.
                        if (!Utils.isMySelf(post.getUser())&&!Utils.isVip(AVUser.getCurrentUser())){
                            ToastUtils.shortShowToast("请先开通会员");
                            context.startActivity(new Intent(context, VipIntroduceActivity.class));
                            break;
                        }
                        AudioLoadUtil.getInstance().load(post);
                        break;
                    case "添加到播放列表":
                        AudioModel audio = AudioModel.toAudioModel(post);
                        // A false result from addToList is reported to the user as already
                        // present.
                        if (AudioPlayer.getInstance().addToList(audio)){
                            ToastUtils.shortShowToast("添加成功");
                        }else{
                            ToastUtils.shortShowToast("已存在");
                        }

                        break;
                }
                // The dialog is dismissed after every choice except the login redirect, which
                // returns earlier.
                builder.dismiss();
            }
        });
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }
    public void setDoLikeListener(DoLikeListener doLikeListener) {
        this.doLikeListener = doLikeListener;
    }
    public interface DoLikeListener{
        void doLike();
    }
    /**
     * Three outcomes: no image data hides both image views; zero or one list entry shows the
     * single image view from imageUrl; two or more fill the grid.
     */
    private void initImgs(final LikePost post) {
        final ArrayList<String> imgs=new ArrayList<>();
        // "images" is read as a raw list; entries that are not AVFile or have no URL are skipped
        // later.
        final List imagesList=(List)post.get("images");

        if (imagesList==null&&TextUtils.isEmpty(post.getImageUrl())){
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        }
        // With zero or one entry the single image comes from imageUrl, not from the list item
        // itself.
        if (imagesList==null||imagesList.size()==0||imagesList.size()==1){
            final String img=post.getImageUrl();
            if (TextUtils.isEmpty(img)){
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
                return;
            }
            // A URL ending in "gif" switches the single view into its GIF display mode.
            if (img.endsWith("gif")){
                oneImg.setGifShow(true);
            }else{
                oneImg.setGifShow(false);
            }
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.VISIBLE);

            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Market posts open the market on tap, using the longer overload when an
                    // external URL also exists; others open the full-screen browser on this one
                    // image.
                    if (!TextUtils.isEmpty(post.getMarketUrl())) {
                        if (TextUtils.isEmpty(post.getExternalUrl())){
                            Utils.gotoMarket(context, post.getMarketUrl(), post.getTitle(), post.getQuote());
                        }else {
                            Utils.gotoMarket(context, post.getExternalUrl(),post.getMarketUrl(),true, post.getTitle(), post.getQuote());
                        }

                    } else {
                        imgs.clear();
                        imgs.add(img);
                        BigImageBrowser browser = new BigImageBrowser(context);
                        browser.show(imgs, 0, oneImg,post.getAuthorName());
                    }
                }
            });
            // Tablets get a fixed width of 60% of the screen, e.g. 720px on a 1200px screen;
            // phones take the height from Utils.getImgHeight, skipped when it returns 0.
            if (ScreenUtils.isTabletDevice(context)){
                int pDpx=(int)(ScreenUtils.getScreenWidth(context)*0.6f);
                oneImg.getLayoutParams().width=pDpx;
            }else{
                int wh=Utils.getImgHeight(post,context);
                L.i("wh============="+wh);
                if (wh!=0) {
                    oneImg.getLayoutParams().height = wh;
                }
            }
            // Cleared first so a recycled row doesn't show the previous post's picture while Glide
            // loads the new one.
            oneImg.setImageDrawable(null);
            Glide.with(context).load(Utils.getImgUrl(img,Utils.getScreenWidth(context))).into(oneImg);
        }else {
            List subList = imagesList;
            // At most the first nine images are shown.
            if (imagesList.size()>9){
                subList =imagesList.subList(0,9);
            }
            for (Object item : subList ) {
                if (item instanceof AVFile) {
                    String imgUrl = ((AVFile) item).getUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imgs.add(imgUrl);
                    }

                }
            }
            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);
            // Four images get a blank entry at index 2 so the three-column grid shows two rows of
            // two: a, b, blank, then c, d.
            if (imgs.size() == 4) {
                imgs.add(2, "");
            }
            // A fresh adapter per bind carries this post's URLs and author name for the image
            // browser.
            adapter = new RecyleGridImgAdapter(imgs,context,post.getAuthorName());
            recyImgs.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    //点赞动效
    private void likedAnim(View likedIv) {
        // Squashes the heart from 1.2 to normal height over 200ms, a quick vertical pop.
        ObjectAnimator anim = ObjectAnimator.ofFloat(likedIv, "scaleY",
                1.2f, 1.0f);
        anim.setDuration(200);
        anim.start();
    }
    /**
     * 关注动画，旋转动画
     */
    private void followAnim(final LikePost post){
        // Rotates the follow button half a turn over 800ms, then fades it out over 500ms.
        ObjectAnimator animRotation=ObjectAnimator.ofFloat(followBtn, "rotation", 0.0f, 180.0f);
        animRotation.setDuration(800);
        final ObjectAnimator animAlphe=ObjectAnimator.ofFloat(followBtn,"alpha",1.0f,0.0f);
        animAlphe.setDuration(500);
        animAlphe.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the fade the follow button is replaced by the menu icon, and its alpha is
                // reset to 1 so it is opaque the next time it is shown; then the listener gets the
                // author's id.
                imgMenu.setVisibility(View.VISIBLE);
                followBtn.setVisibility(View.GONE);
                followBtn.setAlpha(1f);
                if(followListener!=null){
                    followListener.onFollow(post.getUser().getObjectId());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animRotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {


            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet set=new AnimatorSet();
        // after() makes the fade start only once the rotation ends, about 1300ms in total.
        set.play(animAlphe).after(animRotation);
        set.start();
    }

    /**
     * 显示关注按钮
     * @param followed,true已关注，false
     */
    public void showFollowBtn(boolean followed){
        // Updating the field keeps the follow click handler in step with the label; the selected
        // state lets the button's drawable show the followed look.
        isFollowed=followed;
        followBtn.setVisibility(View.VISIBLE);
        if (followed){
            followBtn.setText("已关注");
            followBtn.setSelected(true);
        }else{
            followBtn.setText("关注");
            followBtn.setSelected(false);
        }
    }
    /**
     * Receives the object id of the followed author.
     */
    public interface OnFollowListener{
        void onFollow(String userId);
    }

    public void hideChatLike(){
        // Hides the whole time row, which is the layout holding the date.
        timeLayout.setVisibility(View.GONE);
    }
}
