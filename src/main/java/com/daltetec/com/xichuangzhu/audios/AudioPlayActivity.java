/*
 * Runs the full-screen player for the shared AudioPlayer playlist. onCreate reads the list and
 * current track from the AudioPlayer singleton, binds the views (a pager of per-track content
 * pages, a spinning disc with the uploader's avatar, a seek bar, and a collapsible track list) and
 * then loads the matching posts by id into postMap. The like, share, download, comment and menu
 * actions all look up the current track's post there. User actions call the player directly. The
 * player reports back through broadcasts that MyAudioReceiver turns into UI updates. Between a
 * track change and the PREPARED broadcast, isBuffering locks navigation. The seek bar is advanced
 * locally by a one-second Handler tick, not polled from the player.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayer;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.AudioContentView;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频播放页
 */

public class AudioPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The what-code of the seek bar tick message; startUpdateSeekBarProgress posts it and
     * stopUpdateSeekBarProgree removes every pending copy.
     */
    public static final int MUSIC_MESSAGE = 0;// 更新音乐条信息

    /**
     * Stays null when onCreate returns early for an empty playlist, which is why onDestroy checks
     * it before unregistering.
     */
    private MyAudioReceiver myAudioReceiver;

    private NoScrollViewPager viewPager;//内容页
    private ImageView back, share;
    /**
     * Root layout whose foreground is replaced by a drawable built from the cover bitmap, then
     * animated in.
     */
    private BackgourndAnimationRelativeLayout ap_root;

    private TextView aptitle;//标题
    private LinearLayout apPostLine;//帖子区域

    private ImageView playModel;
    private TextView curDuration, totalDuration;//当前进度 总进度
    private ImageView last, pauseOrPlay, next;
    private SeekBar seekBar;

    private FrameLayout discFrame;//唱片区域
    /**
     * Shows the current track's user avatar; the loaded bitmap also feeds the background update.
     */
    private CircleImageView uiv;//封面
    //评论区域
    private ImageView likeIv;
    private TextView likeCount;//喜欢数
    private LinearLayout likeLine;
    private TextView commentCount;//评论数
    private LinearLayout commentLine;
    private LinearLayout downLine, moreLine;//下载 更多
    private RelativeLayout listLine;//播放列表

    private AppBarLayout appBarLayout;

    private TextView apSize;
    private RecyclerView recyclerView;
    private AudioPlayAdapter adapter;

    private AudioPlayer audioPlayer;
    /**
     * Taken from AudioPlayer.getAudioList() in onCreate; deletions in the list adapter remove from
     * this list and adds are reported by the ACTION_OPT_MUSIC_ADD broadcast.
     */
    private List<AudioModel> audioModels;
    private ObjectAnimator animator, discAnimator;
    /**
     * Refreshed from the player in initAudioData; resetProgress and showMenu read it, so it must
     * be updated before they run after a track change.
     */
    private AudioModel currModel;
    /**
     * Post object id to loaded post; filled by getPosts and addPost. Every post action returns
     * early when the current track's post id has no entry.
     */
    private HashMap<String, LikePost> postMap = new HashMap<>();
    /**
     * Collected post ids sent to the getPostsByIds cloud function; only non-empty ids are added.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Cached loop mode, reapplied to the player in onPrepared so a track change keeps the chosen
     * mode.
     */
    private boolean isLooping;
    /**
     * True from doAnim until the PREPARED broadcast reaches onPrepared; while set, last/next
     * clicks and list taps are ignored and pager swiping is disabled.
     */
    private boolean isBuffering = false;
    /**
     * Only updated at the two ends of the app bar's scroll, so partial scroll positions keep the
     * last value; the list button toggles it.
     */
    private boolean isExpanded = false;//AppBarLayout 是否展开

    /**
     * Setup order matters: the receiver is registered first, and initView binds every view that
     * initAudioData touches. initVP then installs the pager adapter, and initRecycle creates the
     * list adapter that onPrepared refreshes. If the player has no list or no current track, it
     * returns before any of this, leaving an unbound layout and no receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_audio_play);
        XmlyPlayer.close();
        audioPlayer = AudioPlayer.getInstance();
        audioModels = audioPlayer.getAudioList();
        isLooping = audioPlayer.isLooping();
        // The current track is only read when a list exists, so an absent list leaves currModel
        // null and triggers the early return below.
        if (audioModels != null) {
            currModel = audioPlayer.getCurrAudio();
        }
        if (audioModels == null || audioModels.size() == 0 || currModel == null) {
            return;
        }
        initMusicReceiver();
        initView();
        initVP();
        initRecycle();
        // Started last; until its callback fills postMap, initPostInfo (already run via
        // initAudioData) keeps the post area hidden.
        getPosts();
    }

    /**
     * Sends the ids of all tracks that have a post to the cloud function in one call. The callback
     * indexes the results by object id and redraws the post area for whichever track is current
     * when the reply arrives. For example, tracks with post ids A, empty and B send [A, B].
     */
    private void getPosts() {
        for (AudioModel model : audioModels) {
            if (!TextUtils.isEmpty(model.getPostId())) {
                idList.add(model.getPostId());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("objectIds", idList);
        AVCloud.rpcFunctionInBackground("getPostsByIds", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                // A null result, as on failure, leaves postMap empty and the post area hidden.
                if (posts == null) return;
                for (LikePost post : posts) {
                    postMap.put(post.getObjectId(), post);
                }
                initPostInfo();
            }
        });
    }

    //注册广播
    private void initMusicReceiver() {
        myAudioReceiver = new MyAudioReceiver();
        // The action strings must match those the player broadcasts exactly, since the receiver
        // compares them with equals.
        IntentFilter filterChange = new IntentFilter();
        filterChange.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        filterChange.addAction("ACTION_OPT_MUSIC_LAST");
        filterChange.addAction("ACTION_OPT_MUSIC_PREPARED");
        filterChange.addAction("ACTION_OPT_MUSIC_COMMPLETE");
        filterChange.addAction("ACTION_OPT_MUSIC_BUFFERING");
        filterChange.addAction("ACTION_OPT_MUSIC_ERROR");
        filterChange.addAction("ACTION_OPT_MUSIC_ADD");
        registerReceiver(myAudioReceiver, filterChange);
    }

    private void initView() {
        ap_root = (BackgourndAnimationRelativeLayout) findViewById(R.id.ap_root);
        appBarLayout = (AppBarLayout) findViewById(R.id.ap_appbar);
        viewPager = (NoScrollViewPager) findViewById(R.id.ap_vp);
        // isBuffering is false here, so swiping starts enabled.
        viewPager.setNoScroll(isBuffering);
        back = (ImageView) findViewById(R.id.ap_back);
        share = (ImageView) findViewById(R.id.ap_share);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        aptitle = (TextView) findViewById(R.id.apTitle);
        apPostLine = (LinearLayout) findViewById(R.id.ap_postLine);
        playModel = (ImageView) findViewById(R.id.ap_model);
        curDuration = (TextView) findViewById(R.id.apCurrentTime);
        totalDuration = (TextView) findViewById(R.id.apTotalTime);
        last = (ImageView) findViewById(R.id.apLast);
        pauseOrPlay = (ImageView) findViewById(R.id.apPlayOrPause);
        next = (ImageView) findViewById(R.id.apNext);
        seekBar = (SeekBar) findViewById(R.id.apSeekBar);
        discFrame = (FrameLayout) findViewById(R.id.ap_dicFrame);
        discFrame.setOnClickListener(this);
        uiv = (CircleImageView) findViewById(R.id.ap_uiv);
        likeIv = (ImageView) findViewById(R.id.ap_heart);
        likeCount = (TextView) findViewById(R.id.ap_likes_count);
        likeLine = (LinearLayout) findViewById(R.id.ap_likeLine);
        likeLine.setOnClickListener(this);
        commentCount = (TextView) findViewById(R.id.ap_comments_count);
        commentLine = (LinearLayout) findViewById(R.id.ap_commentLine);
        commentLine.setOnClickListener(this);
        downLine = (LinearLayout) findViewById(R.id.ap_downLine);
        downLine.setOnClickListener(this);
        moreLine = (LinearLayout) findViewById(R.id.ap_moreLine);
        moreLine.setOnClickListener(this);
        listLine = (RelativeLayout) findViewById(R.id.ap_listLine);
        listLine.setOnClickListener(this);
        apSize = (TextView) findViewById(R.id.ap_size);
        // Shows the track count, e.g. " （ 5 ）" for five tracks; the delete and add paths rewrite
        // it the same way.
        apSize.setText(" （" + " " + audioModels.size() + " ）");
        // Runs before the listeners are attached and needs the title, avatar view and pager
        // assigned above; it also sets the pager position before initVP installs the adapter,
        // which initVP repeats.
        initAudioData();
        last.setOnClickListener(this);
        next.setOnClickListener(this);
        pauseOrPlay.setOnClickListener(this);
        playModel.setOnClickListener(this);

        // On a first play, with the stored flag at 0, the app bar collapses 800 ms later to reveal
        // the list and the flag is saved as 1, so this happens only until that save.
        if (SharedParametersService.getIntValue(this, "FIRSTPLAYAUDIO") == 0) {
            appBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                    SharedParametersService.saveIntValue(AudioPlayActivity.this, "FIRSTPLAYAUDIO", 1);
                }
            }, 800);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // alpha is the collapsed fraction: with a range of 600, an offset of -150 gives
                // 0.25, which hides the title and sets pager and post line to 0.55. An offset of
                // -450 gives 0.75 and shows the title at 0.75.
                int scrollRange = appBarLayout.getTotalScrollRange();
                float alpha = Math.abs(verticalOffset) / (float) scrollRange;
                if (alpha < 0.5) {
                    aptitle.setAlpha(0.0f);
                } else {
                    aptitle.setAlpha(alpha);
                }
                viewPager.setAlpha(0.8f - alpha);
                apPostLine.setAlpha(0.8f - alpha);
                // Only the fully expanded (offset 0) and fully collapsed ends change the flag.
                if (verticalOffset == 0) {
                    isExpanded = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    isExpanded = false;
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curDuration.setText(Utils.durationToTime(progress));
                // In loop mode the local tick reaching the end means the track restarted. The bar
                // is resynced from the player's position and the tick chain restarted, instead of
                // sitting at max.
                if (audioPlayer.isLooping() && progress == seekBar.getMax()) {
                    resetProgress();
                    startUpdateSeekBarProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks so they do not move the thumb while the user drags.
                stopUpdateSeekBarProgree();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With playback stopped the drag is dropped: no seek and no restart of the ticks.
                if (AudioPlayer.playState == AudioPlayer.PLAY_STOP)
                    return;
                L.i("pro--" + seekBar.getProgress());
                // The bar's range was set from the track duration, so its progress is passed
                // straight to the player as the seek target.
                seekTo(seekBar.getProgress());
                startUpdateSeekBarProgress();
            }
        });
        // Opening the screen mid-playback syncs the UI to the player. The pause icon, the spinning
        // disc and progress from the player are shown, and the secondary bar is set to the full
        // duration, the same value onBuffer reaches at 100 percent.
        if (audioPlayer.isPlaying()) {
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
            resetProgress();
            seekBar.setSecondaryProgress(audioPlayer.getDuration());
            startUpdateSeekBarProgress();
        } else {
            resetProgress();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }
        if (audioPlayer.isLooping()) {
            playModel.setImageResource(R.drawable.audio_loop);
        } else {
            playModel.setImageResource(R.drawable.audio_playall);
        }
    }

    /**
     * One AudioContentView per track, built on demand and removed on destroy.
     */
    private void initVP() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return audioModels.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AudioContentView contentView = new AudioContentView(AudioPlayActivity.this, audioModels.get(position), appBarLayout);
                container.addView(contentView);
                return contentView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which the
                // delete and add paths rely on to show the changed list.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A selection equal to the player's position does nothing, so setCurrentItem calls
                // that only sync the pager are ignored. One page ahead plays the next track; any
                // other page goes back one. For example, with the player at 2, selecting 3 calls
                // doNext and selecting 1 calls doLast.
                if (position != audioPlayer.getCurrPosition()) {
                    if (position == (audioPlayer.getCurrPosition() + 1))
                        doNext();
                    else
                        doLast();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps every page alive, using the list size at setup time.
        viewPager.setOffscreenPageLimit(audioModels.size());
        // Opens on the player's current track; equal to its position, so the listener above
        // ignores it.
        viewPager.setCurrentItem(audioPlayer.getCurrPosition());
    }

    /**
     * Shows or hides the post bar (share, like, comment counts) for the current track. The pager
     * height is resized to fill what remains: the screen height minus the status bar and 155 dp
     * without the bar, or 195 dp with it, the extra 40 dp being the post bar.
     */
    private void initPostInfo() {
        LikePost post = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (post == null) {
            share.setVisibility(View.INVISIBLE);
            apPostLine.setVisibility(View.GONE);
            viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(AudioPlayActivity.this) - ScreenUtils.dip2px(AudioPlayActivity.this, 155) - ScreenUtils.intgetStatusBarHeight(AudioPlayActivity.this);
            return;
        } else {
            share.setVisibility(View.VISIBLE);
            viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(AudioPlayActivity.this) - ScreenUtils.dip2px(AudioPlayActivity.this, 195) - ScreenUtils.intgetStatusBarHeight(AudioPlayActivity.this);
            apPostLine.setVisibility(View.VISIBLE);
        }
        // The heart reflects the locally cached liked flag, which doLike updates only after the
        // cloud call succeeds.
        if (post.isLiked()) {
            likeIv.setImageResource(R.drawable.heart_on);
        } else {
            likeIv.setImageResource(R.drawable.audio_heart);
        }
        likeCount.setText("" + post.getLikesCount());
        commentCount.setText("" + post.getCommentsCount());
    }

    /**
     * Refreshes currModel from the player, then the title, the avatar and the pager position, and
     * finally the post bar. Tracks tagged "xmly" show a fixed tip string instead of a work title.
     * The avatar is applied manually on completion so the same bitmap can drive the background
     * update.
     */
    private void initAudioData() {
        currModel = audioPlayer.getCurrAudio();
        if (currModel == null) return;
        if ("xmly".equals(currModel.getTag())) {
            aptitle.setText(R.string.xmly_tips);
        } else {
            aptitle.setText(currModel.getWorkTitle());
        }
        ImageLoader.getInstance().displayImage(currModel.getUserAvatar(), uiv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // Nothing is changed when the loader delivers no bitmap.
                if (loadedImage == null) {
                    return;
                }
                uiv.setImageBitmap(loadedImage);
                try2UpdateMusicPicBackground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        viewPager.setCurrentItem(audioPlayer.getCurrPosition());
        initPostInfo();
    }

    /**
     * The list shares audioModels with the pager, so changes here must be mirrored in the pager
     * adapter.
     */
    private void initRecycle() {
        recyclerView = (RecyclerView) findViewById(R.id.ap_recy);
        adapter = new AudioPlayAdapter(this, audioModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15f), 2));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickAudio(new AudioPlayAdapter.OnClickAudio() {
            @Override
            public void onClick(int position) {
                // Taps during a track change are ignored; otherwise doAnim locks the UI until the
                // player reports PREPARED for the chosen index.
                if (isBuffering)
                    return;
                doAnim();
                audioPlayer.doPlay(position);
            }

            @Override
            public void onLongClick(int position) {
            }

            @Override
            public void onDelete(final int position) {
                //删除
                if (audioPlayer.getAudioList().size() == 1) {
                    stopUpdateSeekBarProgree();
                    pauseOrPlay.setImageResource(R.drawable.audio_play);
                    cancelDiscAnim();
                    audioPlayer.stop();
                    audioPlayer.cancelNotify();
                } else if (position == audioPlayer.getCurrPosition() && audioPlayer.isPlaying()) {
                    audioPlayer.next();
                }


                // Runs after the player has been moved off the deleted track. notifyPosition then
                // lets the player reconcile with the shrunken list, the list, label and pager are
                // refreshed, and the pager is moved to the player's position.
                audioModels.remove(position);
                audioPlayer.notifyPosition();
                adapter.notifyItemRemoved(position);
                // Rebinds the rows from the removed index on, since their positions have shifted
                // down by one.
                adapter.notifyItemRangeChanged(position, audioModels.size());
                apSize.setText(" （" + " " + audioModels.size() + " ）");
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(audioPlayer.getCurrPosition());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_back:
                finish();
                break;
            case R.id.ap_share:
                // Sharing needs a loaded post; the title is the post title if set, else author and
                // channel plus the work title when there is a work, else just author and channel.
                if (audioPlayer.getCurrAudio() == null) return;
                LikePost shareItem = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (shareItem == null) return;
                String url = Utils.getShareUrl(shareItem.getObjectId());
                String imgUrl = shareItem.getAvatarUrl(200);
                String title;
                if (!TextUtils.isEmpty(shareItem.getTitle()))
                    title = shareItem.getTitle();
                else if (shareItem.getWorks() != null) {
                    title = shareItem.getAuthorName() + "的" + shareItem.getChannelName() +
                            "《" + shareItem.getWorks().getTitle() + "》·竹雨诗影";
                } else title = shareItem.getAuthorName() + "的" + shareItem.getChannelName();
                String content = shareItem.getQuote();
                ShareViewDialog dialog = new ShareViewDialog(AudioPlayActivity.this);
                dialog.doShare(1, url, imgUrl, title, content, null, 0, null, 0);
                dialog.show();
                break;
            case R.id.apLast:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                // Ignored during a track change so a second request cannot start before the first
                // is prepared.
                if (isBuffering) {
                    return;
                }
                doLast();
                break;
            case R.id.apPlayOrPause:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                // From a stopped state the current index is replayed; the controls are updated
                // later by onPrepared.
                if (AudioPlayer.playState == AudioPlayer.PLAY_STOP) {
                    audioPlayer.doPlay(audioPlayer.getCurrPosition());
                    return;
                }
                // The UI is switched from the state before playAndPause toggles it: playing now
                // means pause icon off and ticks stopped. doPlayOrPause, run from the broadcast,
                // reads the state after the toggle instead.
                if (audioPlayer.isPlaying()) {
                    stopUpdateSeekBarProgree();
                    pauseOrPlay.setImageResource(R.drawable.audio_play);
                    cancelDiscAnim();
                } else {
                    startUpdateSeekBarProgress();
                    pauseOrPlay.setImageResource(R.drawable.audio_pause);
                    discRotate();
                }
                audioPlayer.playAndPause();
                break;
            case R.id.apNext:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                if (isBuffering) {
                    return;
                }
                doNext();
                break;
            case R.id.ap_likeLine:
                doLike();
                break;
            case R.id.ap_downLine:
                // Downloading needs a logged-in user, a loaded post and VIP status; non-VIP users
                // are sent to the VIP page.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                    return;
                }
                if (audioPlayer.getCurrAudio() == null) return;
                LikePost downloadPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (downloadPost == null) return;
                if (Utils.isVip(AVUser.getCurrentUser())) {
                    AudioLoadUtil.getInstance().load(downloadPost);
                } else {
                    ToastUtils.shortShowToast("请先开通会员");
                    startActivity(new Intent(AudioPlayActivity.this, VipIntroduceActivity.class));
                }
                break;
            case R.id.ap_commentLine:
                if (audioPlayer.getCurrAudio() == null) return;
                // Opens the comment list with the current track's post as a LikePost extra.
                Intent intent1 = new Intent(this, CommentListAct.class);
                intent1.putExtra(LikePost.class.getSimpleName(),
                        postMap.get(audioPlayer.getCurrAudio().getPostId()));
                startActivity(intent1);
                break;
            case R.id.ap_dicFrame:
                if (audioPlayer.getCurrAudio() == null) return;
                LikePost homePost = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (homePost == null) return;
                AVUser curUser = AVUser.getCurrentUser();
                String curUserId = "";
                if (curUser != null) {
                    curUserId = curUser.getObjectId();
                }
                // flag tells the home page whether the poster is the logged-in user; when logged
                // out curUserId stays empty.
                String postUserId = homePost.getUser().getObjectId();
                Intent intent = new Intent(AudioPlayActivity.this, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", homePost.getUser());
                intent.putExtra("flag", curUserId.equals(postUserId));
                startActivity(intent);

                break;
            case R.id.ap_moreLine:
                showMenu();
                break;
            case R.id.ap_listLine:
                // Toggles the app bar. When it expands, the list scrolls back to its first row.
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded, true);
                if (isExpanded && recyclerView != null)
                    recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.ap_model:
                // setloop() toggles the mode; the result is cached in isLooping so onPrepared can
                // reapply it after the next track change.
                audioPlayer.setloop();
                isLooping = audioPlayer.isLooping();
                if (!audioPlayer.isLooping()) {
                    ToastUtils.shortShowToast("顺序播放");
                    playModel.setImageResource(R.drawable.audio_playall);
                } else {
                    ToastUtils.shortShowToast("单曲循环");
                    playModel.setImageResource(R.drawable.audio_loop);
                }
                break;
        }
    }

    /**
     * Builds a menu of up to seven entries in a fixed order: collect or uncollect, home page, the
     * work and author when the post has a work, the album when the track has a collection name,
     * and VIP. Returns without a menu when no post is loaded.
     */
    private void showMenu() {
        if (audioPlayer.getCurrAudio() == null) return;
        final LikePost curPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (curPost == null) return;
        List<String> menuItems = new ArrayList<>();
        if (!curPost.getCollected())
            menuItems.add("收藏到创作");
        else
            menuItems.add("取消收藏");
        menuItems.add("主页：" + curPost.getUser().getUsername());
        if (curPost.getWorks() != null) {
            menuItems.add("诗词：《" + curPost.getWorks().getTitle() + "》");
            menuItems.add("作者：" + curPost.getWorks().getAuthor());
        }
        if (!TextUtils.isEmpty(currModel.getPostCName())) {
            menuItems.add("专辑：" + currModel.getPostCName());
        }
        menuItems.add("开通会员VIP");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu positions assume the order built above. Without a work, positions from 2
                // on are moved past the two work entries.
                if (curPost.getWorks() == null && position >= 2) position += 2;
                // After remapping, without a work and with an album, items [collect, home, album,
                // VIP] tapped at 2 and 3 become cases 4 and 5. With a work but no album, VIP sits
                // at 4 and case 4 falls back to the VIP page when the track has no collection id.
                switch (position) {
                    case 0:
                        // Early returns here and below skip builder.dismiss, so the menu stays
                        // open behind the started screen.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        }
                        // Uncollecting deletes every CollectPost row for this user and post.
                        // Collecting saves one new row. The local flag, and so the next menu
                        // label, changes only when the server call succeeds.
                        if (curPost.getCollected()) {
                            AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
                            query.whereEqualTo("user", AVUser.getCurrentUser());
                            query.whereEqualTo("post", curPost);
                            query.deleteAllInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        ToastUtils.shortShowToast("取消收藏失败，请重试！");
                                    } else {
                                        curPost.setCollected(false);
                                        ToastUtils.shortShowToast("取消收藏成功！");
                                    }
                                }
                            });
                        } else {
                            AVObject object = new AVObject("CollectPost");
                            object.put("user", AVUser.getCurrentUser());
                            object.put("post", curPost);
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        ToastUtils.shortShowToast("收藏失败，请重试！");
                                    } else {
                                        curPost.setCollected(true);
                                        ToastUtils.shortShowToast("收藏成功！");
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        AVUser curUser = AVUser.getCurrentUser();
                        String curUserId = "";
                        if (curUser != null) {
                            curUserId = curUser.getObjectId();
                        }
                        String postUserId = curPost.getUser().getObjectId();

                        Intent intent = new Intent(AudioPlayActivity.this, MyHomePageActivity.class);
                        intent.putExtra("back", "返回");
                        intent.putExtra("user", curPost.getUser());
                        intent.putExtra("flag", curUserId.equals(postUserId));
                        startActivity(intent);
                        break;
                    case 2:
                        if (curPost.getWorks() == null) return;
                        Intent intent2;
                        // A stored layout setting of 2 selects the alternate poem detail screen.
                        if (SharedParametersService.getIntValue(AudioPlayActivity.this, "TRANS_LAYOUT") == 2) {
                            intent2 = new Intent(AudioPlayActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent2 = new Intent(AudioPlayActivity.this, PoetryDetailAct.class);
                        }
                        intent2.putExtra(Works.class.getSimpleName(), curPost.getWorks());
                        startActivity(intent2);
                        break;
                    case 3:
                        // The author page needs both a work and its author object; otherwise
                        // nothing opens.
                        if (curPost.getWorks() == null || curPost.getWorks().getObjectAuthor() == null)
                            return;
                        Intent intent3 = new Intent(AudioPlayActivity.this, PoetryAuthorAct.class);
                        intent3.putExtra("authorId", curPost.getWorks().getObjectAuthor().getObjectId());
                        startActivity(intent3);
                        break;
                    case 4:
                        // With a collection id the album screen opens; otherwise this slot is the
                        // VIP entry of a menu without an album and behaves like case 5.
                        if (!TextUtils.isEmpty(currModel.getPostCId())) {
                            startActivity(new Intent(AudioPlayActivity.this, PostSubjectActivity.class)
                                    .putExtra("postCollectionId", currModel.getPostCId()));
                        } else {
                            if (AVUser.getCurrentUser() == null) {
                                startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                                return;
                            }

                            startActivity(new Intent(AudioPlayActivity.this, VipIntroduceActivity.class));
                        }
                        break;
                    case 5:
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        }
                        startActivity(new Intent(AudioPlayActivity.this, VipIntroduceActivity.class));
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Like and unlike go through the likePost and unlikePost cloud functions with the user and
     * post ids. The reply map's "succeeded" entry decides whether the local post is updated. On
     * success the cached likesCount moves by one, the heart swaps, and the liked flag flips, so
     * the next tap picks the other function.
     */
    private void doLike() {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
            return;
        }
        if (audioPlayer.getCurrAudio() == null) return;
        final LikePost currPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (currPost == null) return;
        if (!currPost.isLiked()) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AVUser.getCurrentUser().getObjectId());
            params.put("postId", currPost.getObjectId());
            AVCloud.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    // Errors and empty replies leave the post and icon unchanged.
                    if (e != null || o == null) {
                        return;
                    } else {
                        Map<Object, Object> map = (Map<Object, Object>) o;
                        if ((Boolean) map.get("succeeded")) {
                            currPost.increment("likesCount");
                            likeIv.setImageResource(R.drawable.heart_on);
                            likedAnim(likeIv);
                            currPost.setLiked(true);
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
                public void done(Object o, AVException e) {
                    if (e == null && o != null) {
                        Map<String, Object> map = (Map<String, Object>) o;
                        if ((Boolean) map.get("succeeded")) {
                            likeIv.setImageResource(R.drawable.audio_heart);
                            currPost.setLiked(false);
                            currPost.increment("likesCount", -1);
                        }
                    }
                }
            });
        }
    }


    /**
     * Runs after the player has toggled, so it reads the new state: not playing means stop ticks,
     * play icon and paused disc.
     */
    private void doPlayOrPause() {
        if (!audioPlayer.isPlaying()) {
            stopUpdateSeekBarProgree();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
            cancelDiscAnim();
        } else {
            startUpdateSeekBarProgress();
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
        }
    }


    /**
     * Going back stops at the first track, with no wrap and no lock; otherwise the UI is locked
     * before asking the player.
     */
    private void doLast() {
        L.i("do---last");
        if (audioPlayer.getCurrPosition() == 0) return;
        doAnim();
        audioPlayer.last();
    }

    /**
     * Always returns true; it locks the UI and asks the player for the next track, leaving any
     * end-of-list handling to the player.
     */
    private boolean doNext() {
        L.i("do---next");
        doAnim();
        audioPlayer.next();
        return true;
    }

    /**
     * Puts the UI in its track-change state until onPrepared: it sets the buffering lock, disables
     * swiping, stops the ticks, spins the play button and pauses the disc.
     */
    private void doAnim() {
        isBuffering = true;
        viewPager.setNoScroll(isBuffering);
        stopUpdateSeekBarProgree();
        roatate();
        cancelDiscAnim();
    }

    /**
     * The spinner is created once (1500 ms per turn, repeating forever) and restarted on later
     * calls; onPrepared cancels it and resets the button's rotation to 0.
     */
    private void roatate() {
        if (animator != null) {
            animator.start();
            return;
        }
        animator = ObjectAnimator.ofFloat(pauseOrPlay, "rotation", 0f, 360.0f);
        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    /**
     * The disc animator is created once (one turn per 18 s, linear, endless). Later calls resume
     * it from its paused angle. Animator pause and resume only exist from API 19, so below that a
     * later call does nothing.
     */
    private void discRotate() {
        if (discAnimator != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                discAnimator.resume();
            }
            return;
        }
        discAnimator = ObjectAnimator.ofFloat(discFrame, "rotation", 0f, 360.0f);
        discAnimator.setDuration(18 * 1000);
        discAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        discAnimator.setInterpolator(new LinearInterpolator());
        discAnimator.start();
    }


    private void seekTo(int progress) {
        audioPlayer.seekTo(progress);
    }

    /**
     * 重置音乐进度条
     */
    private void resetProgress() {
        // Uses currModel's duration for the label and the bar's range, and the player's current
        // position for the thumb, so currModel must already be the playing track.
        totalDuration.setText(Utils.durationToTime(currModel.getAudioDuration()));
        seekBar.setMax(currModel.getAudioDuration());
        seekBar.setProgress(audioPlayer.getCurrentDuration());
    }

    /**
     * 尝试更新歌曲封面背景
     */
    private void try2UpdateMusicPicBackground(final Bitmap loadedImage) {
        if (loadedImage == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = Utils.getForegroundDrawable(AudioPlayActivity.this, loadedImage);
                if (drawable == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ap_root.setForeground(drawable);
                        ap_root.beginAnimation();
                    }
                });
            }
        }).start();
    }

    /**
     * Each tick adds 1 to the bar and reschedules itself 1000 ms later, so the bar counts up
     * locally, e.g. from 30 to 31 after one second. It is only resynced with the player by
     * resetProgress.
     */
    private Handler mMusicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seekBar.setProgress(seekBar.getProgress() + 1);
            curDuration.setText(Utils.durationToTime(seekBar.getProgress()));
            startUpdateSeekBarProgress();
        }
    };

    /**
     * 开始更新时间条进度
     */
    private void startUpdateSeekBarProgress() {
        // 首先取消更新进度
        stopUpdateSeekBarProgree();
        // 开启更新进度消息
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    /**
     * 停止更新时间条
     */
    private void stopUpdateSeekBarProgree() {
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }

    /**
     * Ends the track-change state: the spinner stops, the cached loop mode is reapplied and the
     * lock is lifted. initAudioData runs before resetProgress so currModel points at the new track
     * when the duration and range are read. Then the ticks restart and the list rebinds to mark
     * the new track.
     */
    private void onPrepared() {
        if (animator != null) {
            animator.cancel();
        }
        audioPlayer.setloop(isLooping);
        isBuffering = false;
        viewPager.setNoScroll(isBuffering);
        pauseOrPlay.setRotation(0);
        discRotate();
        initAudioData();
        resetProgress();
        startUpdateSeekBarProgress();
        pauseOrPlay.setImageResource(R.drawable.audio_pause);
        adapter.notifyDataSetChanged();
    }

    private void cancelDiscAnim() {
        if (discAnimator != null) {
            // Pausing keeps the disc's angle so discRotate resumes from there; below API 19 the
            // disc is left spinning.
            if (Build.VERSION.SDK_INT >= 19) {
                discAnimator.pause();
            }
        }
    }

    private void onBuffer(int buffer) {
        // Scales the buffered percentage onto the duration, e.g. 40 with a duration of 200 gives a
        // secondary progress of 80.
        seekBar.setSecondaryProgress((int) ((buffer / 100f) * (float) audioPlayer.getDuration()));
    }

    private void addPost() {
        // Takes the last list entry as the newly added track and fetches only its post, merging it
        // into postMap.
        AudioModel model = audioModels.get(audioModels.size() - 1);
        Map<String, Object> params = new HashMap<>();
        String[] strs = {model.getPostId()};
        params.put("objectIds", strs);
        AVCloud.rpcFunctionInBackground("getPostsByIds", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                if (posts == null) return;
                for (LikePost post : posts) {
                    postMap.put(post.getObjectId(), post);
                }
                initPostInfo();
            }
        });
    }

    /**
     * Turns the player's broadcasts into UI updates on the main thread.
     */
    private class MyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_OPT_MUSIC_PREPARED".equals(action)) {
                L.i("prep---p");
                onPrepared();
            } else if ("ACTION_OPT_MUSIC_BUFFERING".equals(action)) {
                int buffer = intent.getIntExtra("buffer", 0);
                onBuffer(buffer);
            } else if ("ACTION_OPT_MUSIC_ERROR".equals(action)) {
                // On a playback error the user is told and playback moves to the next track, which
                // locks the UI until the next PREPARED broadcast.
                ToastUtils.shortShowToast("播放错误,请检查网络");
                doNext();
            } else if ("ACTION_OPT_MUSIC_PLAYORPAUSE".equals(action)) {
                //更改播放按钮
                doPlayOrPause();
            } else if ("ACTION_OPT_MUSIC_ADD".equals(action)) {
                L.i("prep---add");
                // The adapters only exist after a full onCreate, so an add arriving otherwise is
                // ignored.
                if (adapter != null && viewPager != null) {
                    apSize.setText(" （" + " " + audioModels.size() + " ）");
                    adapter.notifyDataSetChanged();
                    viewPager.getAdapter().notifyDataSetChanged();
                    addPost();
                }
            }
        }
    }


    /**
     * Besides the analytics session, each resume broadcasts ACTION_DESTROY_SCREEN to whatever
     * receiver listens for it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Intent intent = new Intent("ACTION_DESTROY_SCREEN");
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the handler does not keep touching views after destruction.
        stopUpdateSeekBarProgree();
        if (myAudioReceiver != null) {
            unregisterReceiver(myAudioReceiver);
        }
        // Saves the playlist and current index to preferences, where they can be read back later.
        SharedPreferenceUtils.save(this, audioModels, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(this, "AUDIO_PLAY_POSITION", audioPlayer.getCurrPosition());
        L.i("AudioPlayActivity---Des");
    }

    /**
     * After the normal back handling, MainActivity is started when Utils reports that none exists.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!Utils.isExistMainActivity(this, MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    /**
     * Returns the loaded post for the current track, or null when there is no track or its post
     * has not been loaded.
     */
    public LikePost getCurPost() {
        if (audioPlayer.getCurrAudio() == null) return null;
        return postMap.get(audioPlayer.getCurrAudio().getPostId());
    }

    /**
     * A short vertical squash from 1.2 to 1.0 over 200 ms, played after a successful like; it uses
     * its own local animator, not the spinner field.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

}
