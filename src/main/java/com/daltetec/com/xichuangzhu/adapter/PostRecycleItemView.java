/*
 * Binds one LikePost into a feed row and wires the row's actions: author, title, quote, tags,
 * images, video, audio length, counters and badges, plus like/unlike, collect, stick, delete,
 * share and navigation to detail screens. The owner constructs the holder, calls initView once to
 * look up the views, then calls fillListViewItem and setLikeCountOnClickListener on each bind,
 * setting setJing beforehand when the badge matters. State lives partly on the post itself (liked,
 * likesCount, collected, expanded), so a later rebind of the same post shows what earlier clicks
 * changed. Sharing and editing write fields on, or call methods of, the hosting activity, so those
 * paths need the context to be an XCZBaseFragmentActivity.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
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
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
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

public class PostRecycleItemView extends RecyclerView.ViewHolder {
    private View rootView;
    private Context context;
    private OnPostClickListener listener;
    /**
     * View references filled by initPostItemView; they stay null until initView has run, so no
     * bind method may be called before it.
     */
    private LinearLayout postItemLayout, channelLine, myChatLayout, rewardlayout, myLikeLayout, poetryLayout, commentLayout;
    private ImageView imgAvator, imgMenu, imgShare, myLikeButton, audioPlayImage;
    private TextView authorName, quote, title, poetryTitle, poetryContent, expand, chatsCount, likesCount, rewardCount, dateTime,
            channelName, audioTimeText, jing, ding;
    /**
     * The adapter's whole list, which may mix LikePost entries with other objects; when null,
     * comment navigation opens a single-post screen instead of the pager.
     */
    private List<Object> likePosts;
    private View underLine;
    /**
     * Set by initView; the value "comment" lifts the title's line limit in fillListViewItem.
     */
    private String from;
    private ShareContentView shareContent;
    private PostImageView oneImg;
    private RecyclerView recyImgs;
    /**
     * Replaced with a new adapter on every bind that has two or more images.
     */
    private RecyleGridImgAdapter adapter;
    /**
     * Kept so the spacing decoration is added to the grid at most once per holder.
     */
    private SpaceItemDecoration decoration;
    private FlowLayout tagFlow;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private JZVideoPlayerStandard myVideoView;
    /**
     * Optional callback; only its delete method is called here, after a successful delete from the
     * menu.
     */
    CollectListener collectListener;
    /**
     * Optional callback, fired after a like or unlike succeeds on the server.
     */
    DoLikeListener doLikeListener;
    /**
     * Read only inside fillListViewItem, so it must be set before that call to affect the current
     * bind.
     */
    private boolean showJing;

    /**
     * Takes effect on the next fillListViewItem call; it does not change a row that is already
     * bound.
     */
    public void setJing(boolean showJing) {
        this.showJing = showJing;
    }

    /**
     * Only stores its arguments; the views are not looked up until initView is called.
     */
    public PostRecycleItemView(Context context, View view, OnPostClickListener listener, List<Object> likePosts) {
        super(view);
        this.listener = listener;
        this.context = context;
        rootView = view;
        this.likePosts = likePosts;
    }

    /**
     * Must run once before any bind method, because it fills every view field that the other
     * methods use.
     */
    public void initView(String from) {
        this.from = from;
        initPostItemView(rootView);
        // The poem block forwards its tag, which fillListViewItem sets to the post's Works only
        // when that block is shown.
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnPostClickListener(view);
            }
        });
    }

    /**
     * Casts the clicked view's tag to Works; with no listener registered the click does nothing.
     */
    private void OnPostClickListener(View v) {
        if (listener != null) {
            listener.onClick((Works) v.getTag());
        }
    }


    /**
     * Looks up each child view by id and prepares the image grid that initImgs fills later.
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

        myChatLayout = (LinearLayout) view.findViewById(R.id.my_chat);
        chatsCount = (TextView) view.findViewById(R.id.comments_count);
        myLikeLayout = (LinearLayout) view.findViewById(R.id.my_like);
        myLikeButton = (ImageView) view.findViewById(R.id.heart_outline);
        rewardlayout = (LinearLayout) view.findViewById(R.id.my_reward);
        likesCount = (TextView) view.findViewById(R.id.likes_count);
        rewardCount = (TextView) view.findViewById(R.id.reward_count);
        imgShare = (ImageView) view.findViewById(R.id.pt_share);
        jing = (TextView) view.findViewById(R.id.post_jing);
        ding = (TextView) view.findViewById(R.id.post_ding);
        audioCtrlLayout = (RelativeLayout) view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = (ProgressBar) view.findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) view.findViewById(R.id.sound_image);
        audioTimeText = (TextView) view.findViewById(R.id.time_text);
        expand = (TextView) view.findViewById(R.id.expand);
        channelName = (TextView) view.findViewById(R.id.channel_name);
        channelLine = (LinearLayout) view.findViewById(R.id.channel_line);
        commentLayout = (LinearLayout) view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        shareContent = (ShareContentView) view.findViewById(R.id.share_content);
        oneImg = (PostImageView) view.findViewById(R.id.one_img);
        recyImgs = (RecyclerView) view.findViewById(R.id.post_imgs);
        // Three columns with auto-measure and nested scrolling off, so the grid takes its full
        // content height inside the outer list instead of scrolling on its own.
        final GridLayoutManager manager = new GridLayoutManager(this.context, 3);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(manager);
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);
        // The field guard keeps repeated initView calls on the same holder from stacking extra
        // spacing on the grid.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(20, 20);
            recyImgs.addItemDecoration(decoration);
        }
        myVideoView = (JZVideoPlayerStandard) view.findViewById(R.id.my_video);
        tagFlow = (FlowLayout) view.findViewById(R.id.flowTag);
    }

    /**
     * Nothing in this class sets the underline back to hidden, so a caller that shows it owns that
     * state for the reused holder.
     */
    public void showLine() {
        underLine.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every visible part of the row from the post; isChannelHome decides whether the poem
     * block may show and isChannel decides whether the channel line shows. Tags, images and video
     * go first, and addLinkSpan runs last because it can replace the quote text set in between.
     */
    public void fillListViewItem(final LikePost post, boolean isChannelHome, boolean isChannel) {
        initTags(post);
        initImgs(post);

        initVideo(post);
        dateTime.setText(DateTimeFormat.fromTodayString(post.getCreatedAt()));
        // The avatar's width is read at bind time, so before the first layout pass it can be 0 and
        // that is what getAvatarUrl receives.
        final String imgUrl = post.getAvatarUrl(imgAvator.getWidth());
        ImageUtils.loadImage(imgUrl, imgAvator);
        // The avatar and the author name open the same home page for the post's author.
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
        // Visibility is set in both branches because the holder is reused and may still carry the
        // previous post's state.
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // Only the "comment" source removes the title's line cap; other sources keep whatever cap
        // the view already has.
        if (from != null && from.equals("comment")) {
            title.setMaxLines(Integer.MAX_VALUE);
        }
        quote.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote; every
            // other post is reset to 0 so a reused row does not keep it.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quote.setPadding(0, 0, 0, 20);
            } else {
                quote.setPadding(0, 0, 0, 0);
            }
        }
        if (showJing) {
            // A missing "selected" field counts as not selected.
            if (Boolean.TRUE.equals(post.get("selected"))) {
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            } else {
                jing.setVisibility(View.GONE);
            }
        } else {
            jing.setVisibility(View.GONE);
        }

        // The pinned badge appears only when the post is pinned and the row is shown inside
        // MyHomePageActivity.
        if (post.isUserSticked() && context instanceof MyHomePageActivity) {
            ding.setVisibility(View.VISIBLE);
        } else {
            ding.setVisibility(View.GONE);
        }
        // Daily reward posts hide both the menu and share buttons.
        imgMenu.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        imgShare.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        Works works = post.getWorks();
        // The poem block shows only on the channel home and only when the post has Works; the
        // Works is stored as the tag that the click handler from initView reads.
        if (!isChannelHome) {
            poetryLayout.setVisibility(View.GONE);
        } else {
            if (works != null) {
                poetryLayout.setVisibility(View.VISIBLE);
                poetryTitle.setText(works.getTitle());
                poetryContent.setText(works.getContent());
                poetryLayout.setTag(works);
            } else {
                poetryLayout.setVisibility(View.GONE);
            }
        }
        // Zero counts show as empty text rather than "0".
        chatsCount.setText(post.getCommentsCount() == 0 ? "" : String.valueOf(post.getCommentsCount()));
        likesCount.setText(post.getLikesCount() == 0 ? "" : String.valueOf(post.getLikesCount()));
        // The reward row is hidden at zero, but its count text is still set, so the text is
        // already correct if the row is shown later.
        if (post.getRewardsCount() == 0) {
            rewardlayout.setVisibility(View.GONE);
        } else {
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }
        // Audio time is whole seconds split into minutes and seconds, e.g. 125 gives minute 2 and
        // second 5, shown as 2'5", while 45 gives 45" with no minute part.
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            // The extra bottom padding on the quote block is applied only when the post has audio.
            commentLayout.setPadding(0, 0, 0, 10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            int minute = (int) post.getDuration() / 60;
            int second = (int) post.getDuration() % 60;
            String timeText = second + "\"";
            if (minute != 0) {
                timeText = minute + "'" + timeText;
            }
            audioTimeText.setText(timeText);

        }
        // Collapsed posts cap the quote at four lines; the expanded flag lives on the post, so a
        // row the user expanded stays expanded when it is bound again.
        quote.setMaxLines(!post.isExpanded() ? 4 : Integer.MAX_VALUE);
        if (post.isMarketPost()) {
            // Deferred with post so the TextView has a Layout when the line count is read; before
            // layout getLayout returns null and the expand link is simply hidden.
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = quote.getLayout();
                    if (quote != null && layout != null) {
                        int lines = quote.getLayout().getLineCount();
                        // With the cap at four lines, a count of exactly four means the text
                        // reached the cap; an ellipsis count of 0 on the last line means it still
                        // fit, so no expand link is needed.
                        if (lines == 4) {
                            int ellipsisCount = layout.getEllipsisCount((lines - 1));
                            if (ellipsisCount == 0) {
                                expand.setVisibility(View.GONE);
                            } else {
                                int lineEnd = layout.getLineStart((lines - 1));
                                String txt = quote.getText().toString();
                                // Market posts only: after layout, if the fourth line is
                                // ellipsized the quote is cut to the start of that line plus 13
                                // characters and "..." is appended, e.g. a fourth line starting at
                                // offset 120 keeps 133 characters. The cut stops at the text's end
                                // when it is shorter than lineEnd + 13, and it runs after setText, so
                                // it needs the laid-out text still in the view.
                                String show = txt.substring(0, Math.min(lineEnd + 13, txt.length())).concat("...");
                                quote.setText(show);
                                expand.setVisibility(View.VISIBLE);
                            }
                        } else {
                            expand.setVisibility(View.GONE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }
                }
            });
            // Expanding marks the post, restores the full quote text that the truncation cut off,
            // and removes the cap, so later binds of this post also show the full text.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // The comment area shows for both kinds of post; only market posts can get the expand
            // link.
            myChatLayout.setVisibility(View.VISIBLE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());

        if (!isChannel) channelLine.setVisibility(View.GONE);
        else {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
        }

        // Runs after the quote text, padding and line cap are set, because it may replace all
        // three.
        addLinkSpan(post);
    }

    /**
     * Only when the post has an external URL, a title and a quote, and on API 21 or later, does it
     * rebuild the quote as quote + space + title. A link icon covers the space, and everything
     * from the space to the end is grey, e.g. quote "abc" and title "xy" give "abc xy", with the
     * icon on [3,4) and grey on [3,6). Any exception is caught and left unhandled, so the quote
     * keeps the plain text set earlier.
     */
    private void addLinkSpan(LikePost post) {
        try {
            if (!TextUtils.isEmpty(post.getExternalUrl())
                    && !TextUtils.isEmpty(post.getTitle())
                    && !TextUtils.isEmpty(post.getQuote())) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF8B8B8B);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SpannableString s = new SpannableString(post.getQuote() + " " + post.getTitle());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Asks the decoder to subsample the link icon instead of decoding it at full
                    // resource size.
                    options.inSampleSize = 3;
                    Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_link, options);
                    CenterImageSpan span = new CenterImageSpan(context, b);
                    L.i("span==" + span);
                    s.setSpan(span, post.getQuote().length(), post.getQuote().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(colorSpan, post.getQuote().length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    quote.setText(s);
                    // Removes the four-line cap so the appended title after the icon is not cut
                    // off.
                    quote.setMaxLines(Integer.MAX_VALUE);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Rebuilds the tag row for each bind: old chips are removed because the holder is reused, then
     * one chip with the text "# name" is added per tag, and each chip opens TagPostsActivity with
     * its PostTag. A null or empty tag list hides the row.
     */
    private void initTags(final LikePost post) {
        List<PostTag> tags = post.getTags();
        if (tags != null && tags.size() > 0) {
            tagFlow.setVisibility(View.VISIBLE);
            if (tagFlow.getChildCount() > 0) {
                tagFlow.removeAllViews();
            }
            for (final PostTag postTag : tags) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.post_tag_view, null);
                textView.setText("# " + postTag.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag", postTag));
                    }
                });
                tagFlow.addView(textView);
            }
        } else {
            tagFlow.setVisibility(View.GONE);
        }

    }

    /**
     * Lets the user select and copy the quote text; nothing here turns it off again.
     */
    public void setSelected() {
        quote.setTextIsSelectable(true);
        quote.setClickable(true);
        quote.setFocusable(true);
    }

    /**
     * Shows the player only when the post has a video URL and sizes it to the post's aspect ratio
     * across the screen width less 30 dp. For example, a 990 px available width and a 1920x1080
     * video give 1080 * 990 / 1920 = 556 px in integer division. A video width of 0 skips the
     * resize, which avoids dividing by zero and keeps the current height.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            if (post.getVideoWidth() != 0) {
                myVideoView.getLayoutParams().height = (post.getVideoHeight()
                        * (Utils.getScreenWidth(context) - Utils.dip2px(context, 30))) / post.getVideoWidth();
            }
            myVideoView.setUp(post.getVideoUrl(), 0, "");
            ImageUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }


    /**
     * Attaches all click handlers for one bind: menu, share, like, comments, reward and, only on
     * the channel home, the whole row. The list position is passed through so the comment pager
     * can open at the same post.
     */
    public void setLikeCountOnClickListener(final LikePost post, final boolean isChannelHome, final int position) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow(post);
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a logged-in user; otherwise the login screen opens and nothing
                // else happens.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                // Sharing works by writing public fields on the host activity and then calling
                // showSharePopupWindow, which reads them; shType 1 is used for link shares and 4
                // for the screenshot share.
                final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
                // Checked in order: a video URL wins, then audio, music and market posts; any
                // other post gets a menu offering a link share or a picture share.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getVideoCover();
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else {
                            mainAct.title = post.getAuthorName() + "的视频";
                        }
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isAudioPost()) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else
                            mainAct.title = post.getAuthorName() + "的语音";
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isMusicPost()) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·竹雨诗影";
                        } else
                            mainAct.title = post.getAuthorName() + "的音乐";
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isMarketPost()) {
                    // Market posts share their market URL under a fixed title instead of the
                    // post's own share URL.
                    mainAct.targetUrl = post.getMarketUrl();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    mainAct.title = "诗影市集·竹雨诗影";
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else {
                    List<String> menus = new ArrayList<>();
                    menus.add(context.getString(R.string.shareweb));
                    menus.add(context.getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Index 1 is the picture option, in the order the menu list was built.
                            // The load callback is registered before setData so it cannot miss
                            // completion. The popup is then posted to run on a later turn of the
                            // UI thread, after the screenshot view has been handed to the
                            // activity.
                            if (position == 1) {
                                final LoadingDialog dialog = new LoadingDialog(context);
                                dialog.show();
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        dialog.dismiss();
                                        mainAct.screenShotView = shareContent.getShareView();
                                        mainAct.shType = 4;
                                        shareContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainAct.showSharePopupWindow();
                                            }
                                        });

                                    }
                                });
                                shareContent.setData(post);

                            } else {
                                mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                mainAct.userImg = post.getAvatarUrl(200);
                                mainAct.shType = 1;
                                if (!TextUtils.isEmpty(post.getTitle())) {
                                    mainAct.title = post.getTitle();
                                } else {
                                    if (post.getWorks() != null) {
                                        // For these generic posts the channel name takes the place
                                        // of the kind label in the fallback title.
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·竹雨诗影";
                                    } else
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName();
                                }
                                mainAct.content = post.getQuote();
                                mainAct.showSharePopupWindow();
                            }
                            // The menu is closed after either choice, while the picture share may
                            // still be loading.
                            builder.dismiss();
                        }
                    });
                }
            }
        });


        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a logged-in user; without one the login screen opens.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (post == null)
                    return;
                // The count is captured at click time, so on success the label shows count + 1 (or
                // count - 1 for unlike) from that snapshot, e.g. 7 becomes 8. The post's own
                // likesCount field is incremented separately.
                final int count = post.getLikesCount();
                if (!post.isLiked()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    // The cloud function result is cast to a Map whose "succeeded" entry is
                    // unboxed as a boolean; on an error, a null result or false, the button, count
                    // and liked flag stay unchanged.
                    AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e == null && o != null) {
                                if ((boolean) ((Map) o).get("succeeded")) {
                                    PostRecycleItemView.this.likesCount.setText(String.valueOf(count + 1));
                                    post.increment("likesCount");
                                    PostRecycleItemView.this.myLikeButton.setImageResource(R.drawable.heart_on);
                                    // A short vertical bounce on the heart after a successful
                                    // like; unlike has no animation.
                                    likedAnim(PostRecycleItemView.this.myLikeButton);
                                    post.setLiked(true);
                                    if (doLikeListener != null) {
                                        doLikeListener.doLike();
                                    }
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
                                if ((boolean) ((Map) o).get("succeeded")) {
                                    PostRecycleItemView.this.likesCount.setText(String.valueOf(count - 1));
                                    PostRecycleItemView.this.myLikeButton.setImageResource(R.drawable.heart_off);
                                    post.setLiked(false);
                                    post.increment("likesCount", -1);
                                    if (doLikeListener != null) {
                                        doLikeListener.doLike();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        // The comment icon always goes straight to the comment view for this post, whatever its
        // jump kind.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoVp(post, position);
            }
        });

        // The reward row uses the same routing as a row click, so it follows the post's jump kind.
        rewardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickPost(post, position);
            }
        });
        // Outside the channel home the row itself gets no new click handler on this bind.
        if (!isChannelHome) return;
        postItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickPost(post, position);
            }
        });

    }

    private void doClickPost(LikePost post, int position) {
        clickPostNew(post, position);
    }

    /**
     * Routes a click by the post's jump kind: 1 opens the ad URL, 2 the album's track list, 3 the
     * topic and 4 the collection. Kinds 3 and 4 pass only the object id, and do nothing when that
     * object is missing. For ad URLs, ad kinds 0 and 1 go through Utils.gotoMarket and any other
     * kind fires an ACTION_VIEW intent, letting the system choose the handler.
     */
    public void clickPostNew(LikePost post, int position) {
        int jumpKind = post.getJumpKind();
        if (jumpKind == 1) {//市集
            int adKind = post.getAdKind();
            String adUrl = post.getAdUrl();
            if (adKind == 0 || adKind == 1) {
                Utils.gotoMarket(context, adUrl, post.getTitle(), post.getQuote());
            } else {
                Uri uri = Uri.parse(adUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }

        } else if (jumpKind == 2) {
            if (post.getAlbum() != null) {
                Intent intent = new Intent(context, XmlyTrackActivity.class);
                intent.putExtra("xtAlbum", post.getAlbum());
                context.startActivity(intent);
            }

        } else if (jumpKind == 3) {//话题
            TopicModel topic = post.getTopic();
            if (topic != null) {
                context.startActivity(new Intent(context, TopicDetailActivity.class)
                        .putExtra("topicId", topic.getObjectId()));
            }

        } else if (jumpKind == 4) {//专题
            PostCollection collection = post.getCollection();
            if (collection != null) {
                context.startActivity(new Intent(context, PostSubjectActivity.class)
                        .putExtra("postCollectionId", collection.getObjectId()));
            }

        } else {
            //普通点击
            String adUrl = post.getAdUrl();
            int adKind = post.getAdKind();
            if (post.getAlbum() != null) {
                Intent intent = new Intent(context, XmlyTrackActivity.class);
                intent.putExtra("xtAlbum", post.getAlbum());
                context.startActivity(intent);
            } else if (!TextUtils.isEmpty(adUrl)) {
                if (adKind == 0 || adKind == 1) {
                    Utils.gotoMarket(context, adUrl, post.getTitle(), post.getQuote());
                } else {
                    Uri uri = Uri.parse(adUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }else{
              gotoVp(post,position);
            }
        }
    }

    /**
     * Without a list, it opens a single-post comment screen with "back" text as its title. With a
     * list, it saves the string form of every LikePost in list order under "POST_LIST", skipping
     * other objects, and opens the pager at the clicked position. That save happens before the
     * activity starts.
     */
    private void gotoVp(LikePost post, int position) {
        if (likePosts == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post);
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            int realPosition = position;
            List<String> strings = new ArrayList<>();
            boolean hasTopic = false;
            for (Object o : likePosts) {
                if (o instanceof LikePost) {
                    strings.add(((LikePost) o).toString());
                } else {
                    hasTopic = true;
                }
            }
            // When the list holds any non-post item and the position is above 3, the pager index
            // is shifted down by one, e.g. position 6 becomes 5, while position 3 stays 3.
            if (hasTopic && position > 3) {
                realPosition -= 1;
            }
            SharedPreferenceUtils.save(context, strings, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post);
            intent.putExtra("position", realPosition);
            context.startActivity(intent);
        }
    }


    /**
     * Opens the author's home page and passes a flag that is true when the logged-in user is the
     * post's author, so that page can tell whether it is the viewer's own.
     */
    private void openUserHomePage(LikePost post) {
        AVUser user = AVUser.getCurrentUser();
        String cUserId = "";
        if (user != null) {
            cUserId = user.getObjectId();
        }
        String pUserId = post.getAVUser("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("user", post.getAVUser("user"));
        intent.putExtra("flag", cUserId.equals(pUserId));
        context.startActivity(intent);
    }

    /**
     * The listener sits on the progress bar, not the sound icon: a click loads the post into the
     * shared AudioPlayer and shows the floating player when the host is an
     * XCZBaseFragmentActivity.
     */
    public void setAudioPlarImageOnClickListener(final LikePost post) {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioModel audioModel = AudioModel.toAudioModel(post);
                AudioPlayer.getInstance().initPlayer(audioModel);
                if (context instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) context).showFloatPlayer();
                }
            }
        });
    }

    /**
     * Builds the menu as a list of labels and dispatches on the chosen label, so items can come
     * and go without fixed positions. The order is collect or uncollect, then pin or unpin (own
     * posts on MyHomePageActivity only), then edit and delete for the author or report for others,
     * then download and add-to-playlist when there is audio. For example, an own audio post on
     * one's home page gets six items.
     */
    private void popupWindow(final LikePost post) {
        final List<String> menus = new ArrayList<>();
        // The uncollect label appears only for a logged-in user; a logged-out user always sees
        // collect.
        if (post.getCollected() && AVUser.getCurrentUser() != null) {
            menus.add("取消收藏");
        } else {
            menus.add("收藏");
        }
        AVUser user = AVUser.getCurrentUser();
        String cUserId = "";
        if (user != null) {
            cUserId = user.getObjectId();
        }
        String pUserId = post.getAVUser("user").getObjectId();
        boolean flag = cUserId.equals(pUserId);
        if (context instanceof MyHomePageActivity && flag) {
            if (!post.isUserSticked()) {
                menus.add("置顶");
            } else {
                menus.add("取消置顶");
            }
        }
        if (flag) {

            menus.add("编辑");
            menus.add("删除");
        } else {
            menus.add("举报");
        }
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }

        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked when an item is chosen, not when the menu is built; this path
                // returns without closing the menu.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                switch (menus.get(position)) {
                    case "收藏":
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        AVCloud.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                // An error, a null result or a false "succeeded" all show the
                                // failure toast; only success changes the post's collected flag,
                                // which decides the label next time the menu opens.
                                if (e != null || o == null || !(boolean) ((Map) o).get("succeeded")) {
                                    ToastUtils.shortShowToast("收藏失败，请重试！");
                                } else {
                                    post.setCollected(true);
                                    ToastUtils.shortShowToast("收藏成功！");
                                }
                            }
                        });

                        break;
                    case "取消收藏":
                        Map<String, Object> params1 = new HashMap<>();
                        params1.put("postId", post.getObjectId());
                        AVCloud.callFunctionInBackground("uncollectPost", params1, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                if (e != null || o == null || !(boolean) ((Map) o).get("succeeded")) {
                                    ToastUtils.shortShowToast("操作失败，请重试！");
                                } else {
                                    post.setCollected(false);
                                    ToastUtils.shortShowToast("取消收藏成功！");
                                }
                            }
                        });
                        break;
                    case "举报":
                        CloudUtils.reportPost(context, post.getObjectId());
                        break;
                    case "删除":
                        // Deletes the post object itself; on success the collect listener's delete
                        // callback lets the owner remove the row.
                        post.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功！");
                                    if (collectListener != null)
                                        collectListener.delete();
                                } else {
                                    ToastUtils.shortShowToast("删除失败！");
                                }
                            }
                        });
                        break;
                    case "编辑":
                        Intent editIntent = new Intent(context, EditPostActivity.class);
                        editIntent.putExtra("post", post);
                        ((XCZBaseFragmentActivity) context).startActivityForResult(editIntent, Constant.REQ_CODE_ORI_UPDATE);
                        break;
                    case "下载":
                        // Downloading is allowed for one's own post or for a VIP; anyone else gets
                        // a toast and the VIP page.
                        if (!Utils.isMySelf(post.getUser()) && !Utils.isVip(AVUser.getCurrentUser())) {
                            ToastUtils.shortShowToast("请先开通会员");
                            context.startActivity(new Intent(context, VipIntroduceActivity.class));
                            break;
                        }
                        AudioLoadUtil.getInstance().load(post);
                        break;
                    case "置顶":
                    case "取消置顶":
                        final LoadingDialog myDialog = new LoadingDialog(context);
                        myDialog.show();
                        // The cloud method is picked from the current pin state. The post's flag
                        // is not changed here, so the callback's check still sees the state from
                        // before the call: a pinned post shows the unpin toast and an unpinned one
                        // shows the pin dialog. The cast to MyHomePageActivity holds because the
                        // pin items are only added in that activity.
                        String method = post.isUserSticked() ? "unstickPostInUserPage" : "stickPostInUserPage";
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("postId", post.getObjectId());
                        AVCloud.callFunctionInBackground(method, params2, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                myDialog.dismiss();
                                if (e == null) {
                                    if (post.isUserSticked()) {
                                        ToastUtils.shortShowToast("取消成功");
                                    } else {
                                        showStick();

                                    }
                                    ((MyHomePageActivity) context).stickRefresh();
                                } else {
                                    ToastUtils.shortShowToast("操作失败");
                                }
                            }
                        });
                        break;
                    case "添加到播放列表":
                        AudioModel audioModel = AudioModel.toAudioModel(post);
                        // addToList returns false for a track already in the list, which shows the
                        // "already exists" toast instead.
                        if (AudioPlayer.getInstance().addToList(audioModel)) {
                            ToastUtils.shortShowToast("添加成功");
                        } else {
                            ToastUtils.shortShowToast("已存在");
                        }
                        break;
                }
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

    /**
     * A list of two or more images fills the grid; otherwise the single image URL fills the single
     * image view; with neither, both are hidden. The grid keeps at most the first nine entries and
     * only AVFile entries with a non-empty URL. A list of exactly one or zero images falls through
     * to the single-URL path.
     */
    private void initImgs(final LikePost post) {
        final ArrayList<String> imgsList = new ArrayList<>();
        final List images = (List) post.get("images");

        // With no list and no single URL both image views are hidden and the method returns early.
        if (images == null && TextUtils.isEmpty(post.getImageUrl())) {
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        }
        if (images != null && images.size() != 0 && images.size() != 1) {
            List mImages;
            if (images.size() > 9) {
                mImages = images.subList(0, 9);
            } else {
                mImages = images;
            }
            for (Object o : mImages) {
                if (o instanceof AVFile) {
                    String fileUrl;
                    String key = ((AVFile) o).getUrl();
                    if (!TextUtils.isEmpty(key)) {
                        fileUrl = key;
                        imgsList.add(fileUrl);
                    }
                }
            }
            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);
            // Exactly four images get a blank entry at index 2, so the three-column grid lays them
            // out two per row: img0, img1, blank, then img2, img3.
            if (imgsList.size() == 4) {
                imgsList.add(2, "");
            }
            adapter = new RecyleGridImgAdapter(imgsList, context, post.getAuthorName());
            recyImgs.setAdapter(adapter);

        } else {
            final String url = post.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
                return;
            }
            // Whether the image is treated as animated is decided only by the URL ending in "gif".
            if (url.endsWith("gif")) {
                oneImg.setGifShow(true);
            } else {
                oneImg.setGifShow(false);
            }
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.VISIBLE);
            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts with a market URL open the market page (with the external URL first
                    // when one exists) instead of the image viewer; other posts reuse the list to
                    // open the full-screen browser on just this one URL.
                    if (!TextUtils.isEmpty(post.getMarketUrl())) {
                        if (TextUtils.isEmpty(post.getExternalUrl())){
                            Utils.gotoMarket(context, post.getMarketUrl(), post.getTitle(), post.getQuote());

                        }else {
                            Utils.gotoMarket(context, post.getExternalUrl(), post.getMarketUrl(), true, post.getTitle(),post.getQuote());
                        }
                    } else {
                        imgsList.clear();
                        imgsList.add(url);
                        new BigImageBrowser(context).show(imgsList, 0, oneImg, post.getAuthorName());

                    }

                }
            });

            // Tablets fix the width at 60% of the screen; phones take a height from
            // Utils.getImgHeight, and a result of 0 leaves the layout height as it is.
            if (ScreenUtils.isTabletDevice(context)) {
                oneImg.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context) * 0.6f);
            } else {
                int wh = Utils.getImgHeight(post, context);
                L.i("wh=============" + wh);
                if (wh != 0) {
                    oneImg.getLayoutParams().height = wh;
                }
            }
            // Clears the previous drawable so a reused holder does not show the old post's image
            // while Glide loads the new one.
            oneImg.setImageDrawable(null);
            Glide.with(context).load(Utils.getImgUrl(url, Utils.getScreenWidth(context))).into(oneImg);
        }

    }

    /**
     * Scales the view's height from 1.2 back to 1.0 over 200 ms; the width is untouched.
     */
    private void likedAnim(View view) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        scaleY.setDuration(200);
        scaleY.start();
    }

    /**
     * VIP users get no dialog at all after pinning. Others get a dialog that cannot be dismissed
     * by tapping outside or pressing back, offering the VIP page, and on tablets it is widened to
     * 90% of the screen width after show.
     */
    private void showStick() {
        if (Utils.isVip(AVUser.getCurrentUser())) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("置顶成功").setMessage("非会员24小时失效，会员永久有效，立即开通会员？")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, VipIntroduceActivity.class));
                    }
                }).show();
        if (ScreenUtils.isTabletDevice(context) && dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Only delete is called from this class; update and cancle have no caller here.
     */
    public interface CollectListener {
        void update();

        void cancle();

        void delete();
    }

    /**
     * Fired once per successful like or unlike, after the row's count, icon and the post's flag
     * are updated.
     */
    public interface DoLikeListener {
        void doLike();
    }

    /**
     * Receives the Works stored on the poem block when that block is clicked.
     */
    public interface OnPostClickListener {
        void onClick(Works object);
    }


}
