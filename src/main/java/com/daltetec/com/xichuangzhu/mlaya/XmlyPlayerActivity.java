/*
 * Shows the currently loaded audio playlist in a player screen and drives playback through the
 * shared XmPlayerManager. Once the player service is connected, initData reads the playlist, and
 * initTrackInfo and initRecycleView fill the header, description text, cover art and track list.
 * Player callbacks in mPlayerStatusListener keep the play button, seek bar, time labels and two
 * rotation animations in step with playback, while onClick sends user actions back to the manager.
 * When a trial track ends, the user is offered an album purchase; a successful payment reloads the
 * album's tracks into the same list and records the purchase through a cloud function. onDestroy
 * cancels both animators and unregisters the listeners from the manager.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.audios.BackgourndAnimationRelativeLayout;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.MyScrollView;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xmpayordersdk.IXmPayOrderListener;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayOrderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * true：非手动调节SeekBar，执行进度刷新代码；false：手动调节SeekBar，不执行onPlayProgress代码
     */
    private boolean mUpdateProgress = true;
    private TextView aptitle, trackTitle, trackAuthor, trackContent, curDuration, totalDuration, apSize, apAlbumName;
    private ImageView back, ap_share, playModel, last, pauseOrPlay, next;
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private BackgourndAnimationRelativeLayout ap_root;
    private AppBarLayout appBarLayout;
    private CircleImageView uiv;
    private RelativeLayout listLine;
    private MyScrollView scrollView;
    private ObjectAnimator animator, discAnimator;
    private FrameLayout discFrame;
    /**
     * Tracks whether the app bar is fully open; the offset listener updates it only at the two
     * extremes, and the list-line click flips it before asking the app bar to follow.
     */
    private boolean isExpanded = false;
    /**
     * Taken from the player's playlist in initData and handed to the adapter, so getTracks edits
     * it in place rather than replacing the reference.
     */
    private List<Track> trackList;
    private XmlyPlayAdapter adapter;
    private XmPlayerManager mPlayerManager;
    private XmPlayerManager.IConnectListener mConnectListener;
    /**
     * Album whose purchase goPay places and whose tracks getTracks reloads; it is filled from the
     * first track's album only while still 0.
     */
    private int albumId;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_xmly_player);
        // Views must be bound before the player callbacks below can touch them.
        initView();
        dialog = new LoadingDialog(this);
        mPlayerManager = XmPlayerManager.getInstance(this);
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
        // The connect listener removes itself on first connection so the play-mode setup and
        // initData run once per connection event; the isConnected check below covers a manager
        // that was already connected.
        mPlayerManager.addOnConnectedListerner(mConnectListener = new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                mPlayerManager.removeOnConnectedListerner(this);
                mPlayerManager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
                initData();
            }
        });
        if (mPlayerManager.isConnected()) {
            mPlayerManager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
            initData();
        }
    }

    private void initData() {
        // Returns quietly on a null or empty playlist, leaving every view in its layout default
        // and adapter null, which later null checks on adapter rely on.
        trackList = mPlayerManager.getPlayList();
        if (trackList == null || trackList.size() == 0) {
            return;
        }
        if (albumId == 0) {
            // Only the first track's album is used, on the assumption that the whole playlist
            // comes from one album.
            albumId = (int) trackList.get(0).getAlbum().getAlbumId();
        }
        apAlbumName.setText(trackList.get(0).getAlbum().getAlbumTitle());
        // Shows the playlist length, e.g. a 30-track list displays " （ 30 ）".
        apSize.setText(" （ " + trackList.size() + " ）");
        initTrackInfo();
        initRecycleView();
    }

    private void initTrackInfo() {
        PlayableModel sound = mPlayerManager.getCurrSound();
        // Non-Track models (or no current sound) leave the header untouched.
        if (sound == null || !(sound instanceof Track)) {
            return;
        }
        // Picks the button icon from the live player state, so reopening the screen mid-playback
        // shows the pause icon and resumes the disc spin.
        if (mPlayerManager.isPlaying()) {
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
        } else {
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }
        final Track track = (Track) sound;
        // The elapsed label starts at zero and is then advanced by onPlayProgress.
        curDuration.setText(Utils.durationToTime(0));
        totalDuration.setText(Utils.durationToTime(track.getDuration()));
        String tags = track.getTrackTags();
        String title = track.getTrackTitle();
        String mStyle = "html";
        String author = track.getAnnouncer().getNickname();
        // Track tags can override the default layout: with at least three comma-separated fields,
        // the first is the text style, the second the author and the third the title; e.g.
        // "indent,Li,Spring" gives style indent, author Li, title Spring. Fewer fields keep the
        // announcer nickname, track title and the "html" style.
        if (!TextUtils.isEmpty(tags)) {
            String[] ss = tags.split(",");
            if (ss.length > 2) {
                mStyle = ss[0];
                author = ss[1];
                title = ss[2];
            }
        }
        trackTitle.setText(title);
        trackAuthor.setText(author);
        String des = track.getTrackIntro();
        if (des != null) {
            des = Utils.replaceLineBlanks(des);
            // In html style, CRLF pairs become <br /> so line breaks survive Html.fromHtml, which
            // otherwise collapses them; other styles set the text as plain text.
            if ("html".equals(mStyle)) {
                des = des.replace("\r\n", "<br />");
                trackContent.setText(Html.fromHtml(des));
            } else {
                trackContent.setText(des);
                if ("indent".equals(mStyle)) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(des);
                    // Indents only the first line of each paragraph by 60 pixels and the following
                    // lines by 0.
                    ssb.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    trackContent.setText(ssb);
                    trackContent.setGravity(Gravity.LEFT);
                } else if ("center".equals(mStyle)) {
                    trackContent.setGravity(Gravity.CENTER);
                }
            }
        }
        // The loaded cover is set on the round image and also blurred into the page background; a
        // null bitmap leaves both unchanged.
        ImageLoader.getInstance().displayImage(track.getCoverUrlLarge(), uiv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                uiv.setImageBitmap(loadedImage);
                try2UpdateMusicPicBackground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void initRecycleView() {
        // A new adapter is built from the current trackList and the manager, so the list reflects
        // the playlist read in initData.
        recyclerView = (RecyclerView) findViewById(R.id.ap_recy);
        adapter = new XmlyPlayAdapter(mPlayerManager, this, trackList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15f), 2));
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        ap_root = (BackgourndAnimationRelativeLayout) findViewById(R.id.ap_root);
        appBarLayout = (AppBarLayout) findViewById(R.id.ap_appbar);
        scrollView = (MyScrollView) findViewById(R.id.ap_scroll);
        // Sizes the scroll area to the full screen height minus 155dp and the status bar height,
        // so it fills what remains below the collapsed header.
        scrollView.getLayoutParams().height = ScreenUtils.getRealHeight(this) - ScreenUtils.dip2px(this, 155f) - ScreenUtils.intgetStatusBarHeight(this);
        back = (ImageView) findViewById(R.id.ap_back);
        back.setOnClickListener(this);
        ap_share = (ImageView) findViewById(R.id.ap_share);
        ap_share.setOnClickListener(this);
        aptitle = (TextView) findViewById(R.id.apTitle);
        trackTitle = (TextView) findViewById(R.id.ap_title);
        trackAuthor = (TextView) findViewById(R.id.ap_author);
        trackContent = (TextView) findViewById(R.id.ap_content);
        playModel = (ImageView) findViewById(R.id.ap_model);
        curDuration = (TextView) findViewById(R.id.apCurrentTime);
        totalDuration = (TextView) findViewById(R.id.apTotalTime);
        last = (ImageView) findViewById(R.id.apLast);
        pauseOrPlay = (ImageView) findViewById(R.id.apPlayOrPause);
        next = (ImageView) findViewById(R.id.apNext);
        seekBar = (SeekBar) findViewById(R.id.apSeekBar);
        discFrame = (FrameLayout) findViewById(R.id.ap_dicFrame);
        uiv = (CircleImageView) findViewById(R.id.ap_uiv);
        listLine = (RelativeLayout) findViewById(R.id.ap_listLine);
        listLine.setOnClickListener(this);
        apSize = (TextView) findViewById(R.id.ap_size);
        apAlbumName = (TextView) findViewById(R.id.ap_list);
        last.setOnClickListener(this);
        next.setOnClickListener(this);
        pauseOrPlay.setOnClickListener(this);
        playModel.setOnClickListener(this);
        // On the first audio screen ever shown (stored value still 0), the header collapses after
        // 800 ms, and 1 is stored so later visits skip this.
        if (SharedParametersService.getIntValue(this, "FIRSTPLAYAUDIO") == 0) {
            appBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                    SharedParametersService.saveIntValue(XmlyPlayerActivity.this, "FIRSTPLAYAUDIO", 1);
                }
            }, 800);
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                final int maxScroll = appBarLayout.getTotalScrollRange();
                // percentage runs from 0 when fully expanded to 1 when fully collapsed; the scroll
                // view alpha is 0.8 minus that, so halfway (0.5) gives 0.3.
                float percentage = (float) Math.abs(offset) / (float) maxScroll;
                scrollView.setAlpha(0.8f - percentage);
                // Intermediate offsets leave isExpanded unchanged so a half-dragged header keeps
                // its last known state.
                if (offset == 0) {
                    isExpanded = true;
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    isExpanded = false;
                }
            }
        });
        scrollView.setOnOverScrollLintener(new MyScrollView.OnOverScrollListener() {
            @Override
            public void onOverScroll(int scrollY, boolean clampedY, int maxScrollY) {
                // When the inner scroll hits its bottom or top edge, the app bar may intercept
                // again so further dragging moves the header instead.
                if (scrollView.getHeight() + scrollY >= maxScrollY && clampedY) {
                    appBarLayout.requestDisallowInterceptTouchEvent(false);
                } else if (scrollY == 0 && clampedY) {
                    appBarLayout.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down on the scroll view, the app bar is blocked from
                        // taking the gesture so the text scrolls; lifting the finger releases it.
                        appBarLayout.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        appBarLayout.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Returning false lets the scroll view still process the touch itself.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops onPlayProgress from moving the thumb while the user drags it.
                mUpdateProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks by fraction of the bar, e.g. progress 25 on a max of 100 seeks to 0.25 of
                // the track; progress updates resume only afterwards.
                mPlayerManager.seekToByPercent((float) seekBar.getProgress() / seekBar.getMax());
                mUpdateProgress = true;
            }
        });
    }

    private void try2UpdateMusicPicBackground(final Bitmap mBitmap) {
        if (mBitmap == null) {
            return;
        }
        // Building the background drawable from the bitmap runs off the main thread; the result is
        // applied through runOnUiThread because views may only be changed on the main thread.
        new Thread(new Runnable() {   //在子线程中生成背景图片
            public void run() {
                final Drawable foregroundDrawable = Utils.getForegroundDrawable(XmlyPlayerActivity.this, mBitmap);
                if (foregroundDrawable == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ap_root.setForeground(foregroundDrawable);
                        ap_root.beginAnimation();
                    }
                });
            }
        }).start();
    }

    /**
     * Spins the play button once per 1.5 s without end while a new sound is loading; a second call
     * restarts the existing animator instead of creating another.
     */
    private void roatate() {
        if (animator != null) {
            animator.start();
            return;
        }
        animator = ObjectAnimator.ofFloat(pauseOrPlay, "rotation", 0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void discRotate() {
        if (discAnimator != null) {
            // ObjectAnimator pause and resume exist only from API 19, so on older devices an
            // already created disc animator is neither paused nor resumed and keeps turning.
            if (Build.VERSION.SDK_INT >= 19) {
                discAnimator.resume();
            }
            return;
        }
        discAnimator = ObjectAnimator.ofFloat(discFrame, "rotation", 0f, 360f);
        // A slow linear spin, one turn per 18 s, looping forever; the linear interpolator avoids
        // easing at each loop boundary.
        discAnimator.setDuration(18000);
        discAnimator.setRepeatCount(ValueAnimator.INFINITE);
        discAnimator.setInterpolator(new LinearInterpolator());
        discAnimator.start();
    }

    /*
    * 暂停旋转
    */
    private void cancelDiscAnim() {
        // Pausing keeps the current angle so discRotate can resume from it; below API 19 nothing
        // happens.
        if (discAnimator != null && Build.VERSION.SDK_INT >= 19) {
            discAnimator.pause();
        }
    }

    /**
     * Callbacks from the shared player manager; every UI change for playback state flows through
     * here, including those caused by onClick.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onSoundPrepared() {
            //当播放器初始化完成后
            L.i("onSoundPrepared");
            // Preparation ends the loading phase: the button spinner stops, its angle is reset to
            // 0 so the icon is upright, and the disc starts or resumes.
            seekBar.setEnabled(true);
            if (animator != null) {
                animator.cancel();
            }
            pauseOrPlay.setRotation(0);
            discRotate();
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            L.i("onSoundSwitch index:" + curModel);
            // Switching tracks starts the button spinner as a loading indicator until
            // onSoundPrepared or onBufferingStop cancels it.
            roatate();
            initTrackInfo();
            updateButtonStatus();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // A null new model after a trial track means trial playback ran out; when the player
            // status is also 0, the user is asked whether to pay, and confirming calls goPay.
            if (curModel == null && lastModel instanceof Track && ((Track) lastModel).isAudition()) {
                if (XmPlayerManager.getInstance(getApplicationContext()).getPlayerStatus() == 0) {
                    new AlertDialog.Builder(XmlyPlayerActivity.this).setMessage("试听结束,前往付费。")
                            .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goPay();
                                }
                            }).create().show();
                }
            }
        }

        // Enables previous and next only when the player reports a sound in that direction.
        private void updateButtonStatus() {
            if (mPlayerManager.hasPreSound()) {
                last.setEnabled(true);
            } else {
                last.setEnabled(false);
            }

            if (mPlayerManager.hasNextSound()) {
                next.setEnabled(true);
            } else {
                next.setEnabled(false);
            }
        }

        @Override
        public void onPlayStop() {
            L.i("onPlayStop");
            cancelDiscAnim();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }

        @Override
        public void onPlayStart() {
            L.i("onPlayStart");
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
        }


        @Override
        public void onPlayProgress(int currPos, int duration) {
            L.i("onPlayProgress");
            // Both labels are refreshed on every tick because duration may only become known after
            // playback starts.
            curDuration.setText(Utils.formatTime(currPos));
            totalDuration.setText(Utils.formatTime(duration));
            if (mUpdateProgress && duration != 0) {
                // Progress is a percentage of a 0–100 bar, e.g. currPos 30000 and duration 120000
                // give 25; skipped while the user drags or when duration is 0 to avoid dividing by
                // zero.
                seekBar.setProgress((int) ((float) (currPos * 100) / (float) duration));
            }
        }


        @Override
        public void onPlayPause() {
            L.i("onPlayPause");
            cancelDiscAnim();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }


        @Override
        public void onSoundPlayComplete() {
            L.i("onSoundPlayComplete");
            cancelDiscAnim();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
            // The manager is told to pause explicitly once a sound completes.
            XmPlayerManager.getInstance(XmlyPlayerActivity.this).pause();
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            L.i("onError " + exception.getMessage());
            // Errors stop the disc and show the play icon so the user can retry.
            cancelDiscAnim();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
            return false;
        }

        @Override
        public void onBufferingStart() {
            L.i("onBufferingStart");
            // Seeking is disabled while buffering and re-enabled when buffering stops.
            seekBar.setEnabled(false);
            cancelDiscAnim();
        }


        @Override
        public void onBufferingStop() {
            L.i("onBufferingStop");
            seekBar.setEnabled(true);
            if (animator != null) {
                animator.cancel();
            }
        }

        @Override
        public void onBufferProgress(int position) {
            L.i("onBufferProgress");
            // The buffer position is applied to the secondary progress as given, on the same bar
            // as the percentage progress.
            seekBar.setSecondaryProgress(position);
        }

    };

    @Override
    public void onClick(View v) {
        // Button handlers only issue commands to the manager; icon and animation changes arrive
        // later through the status listener, except for the play-mode icon, which is set here.
        switch (v.getId()) {
            case R.id.ap_back:
                finish();
                break;
            case R.id.apLast:
                mPlayerManager.playPre();
                break;
            case R.id.apPlayOrPause:
                if (mPlayerManager.isPlaying()) {
                    mPlayerManager.pause();
                } else {
                    mPlayerManager.play();
                }
                break;
            case R.id.apNext:
                mPlayerManager.playNext();
                break;
            case R.id.ap_model:
                // Toggles between list loop and single loop; any mode other than list loop
                // switches back to list loop.
                if (mPlayerManager.getPlayMode() == PlayMode.PLAY_MODEL_LIST_LOOP) {
                    mPlayerManager.setPlayMode(PlayMode.PLAY_MODEL_SINGLE_LOOP);
                    playModel.setImageResource(R.drawable.audio_loop);
                    ToastUtils.shortShowToast("单曲循环");
                } else {
                    mPlayerManager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
                    playModel.setImageResource(R.drawable.audio_playall);
                    ToastUtils.shortShowToast("顺序播放");
                }
                break;
            case R.id.ap_listLine:
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded, true);
                // On expanding, the track list scrolls back to its first item.
                if (isExpanded && recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.ap_share:
                // Sharing needs the first track and its album; without them the click does
                // nothing.
                if (trackList == null || trackList.size() == 0 || trackList.get(0) == null || trackList.get(0).getAlbum() == null) {
                    return;
                }
                String url = "http://m.poetry-app.example/xct-album/" + trackList.get(0).getAlbum().getAlbumId();
                String image = trackList.get(0).getAlbum().getCoverUrlMiddle();
                // Share content is built from the first track's album (id, medium cover, title
                // with a suffix) and the first track's title.
                String desrip = trackList.get(0).getAlbum().getAlbumTitle() + "·竹雨诗影";
                String title = trackList.get(0).getTrackTitle();
                ShareViewDialog shareDialog = new ShareViewDialog(XmlyPlayerActivity.this);
                shareDialog.doShare(1, url, image, desrip, title, null, 0, null, 0);
                shareDialog.show();
                break;
        }
    }

    private void goPay() {
        PayOrderManager.clientPlaceOrderAlbum(
                albumId, XmlyPlayerActivity.this, new IXmPayOrderListener() {
                    @Override
                    public void onFinish(PayFinishModel paymodel) {
                        L.i("paymodel---" + paymodel);
                        if (paymodel == null) {
                            return;
                        }
                        if (paymodel.getCode() == 200) {
                            ToastUtils.shortShowToast("支付成功");
                            Constant.xmlyHasPaid = true;
                            getTracks();
                            recordPay();
                        } else if (paymodel.getCode() == 2) {
                            ToastUtils.shortShowToast("取消支付");
                        } else {
                            ToastUtils.shortShowToast("支付错误");
                        }
                    }
                });
    }

    private void getTracks() {
        // The loading dialog is dismissed in both the success and error callbacks.
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("album_id", "" + albumId);
        map.put("sort", "time_desc");
        map.put("page", "1");
        // Requests the first page of up to 30 tracks of albumId, newest first.
        map.put("count", "30");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (trackList == null || trackList.getTracks() == null) {
                    return;
                }
                // The callback parameter shadows the field, so the outer list is reached through
                // XmlyPlayerActivity.this; it is emptied and refilled in place so the adapter
                // holding the same list sees the new tracks.
                XmlyPlayerActivity.this.trackList.clear();
                XmlyPlayerActivity.this.trackList.addAll(trackList.getTracks());
                // The player is given the refreshed list while keeping its current index, so
                // playback position in the list is preserved by index.
                mPlayerManager.setPlayList(XmlyPlayerActivity.this.trackList, mPlayerManager.getCurrentIndex());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void recordPay() {
        // Reports the purchase to the cloud function "recordXMLYBuy" with the album id held in
        // Constant.xtAlbumID rather than albumId; the result and any error are ignored.
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("albumId", Constant.xtAlbumID);
        parmas.put("channel", "android");
        AVCloud.callFunctionInBackground("recordXMLYBuy", parmas, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both animators are cancelled so their infinite loops stop with the screen.
        if (animator != null) {
            animator.cancel();
        }
        if (discAnimator != null) {
            discAnimator.cancel();
        }
        if (mPlayerManager != null) {
            // The manager is a shared instance obtained through getInstance, so both listeners are
            // removed here to stop callbacks reaching views of a destroyed screen.
            mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
            mPlayerManager.removeOnConnectedListerner(mConnectListener);
        }
    }
}
