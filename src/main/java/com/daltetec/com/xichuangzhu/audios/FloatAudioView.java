/*
 * Fills a bottom bar from the float_audio layout with the avatar, a shortened title or author
 * name, and the formatted length of a LikePost's audio, and wires its controls. setPost is the
 * entry point: it ignores null, stores the post, runs showAudio to fill the views, then calls
 * playAudio. It also adds navigation listeners whose targets depend on which activity hosts the
 * view. The url field carries the last shown audio address between calls, so showAudio can tell
 * when a different recording arrives and reset looping on the shared AudioPlayer.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

/**
 * 底部正在播放的移动的view
 */
public class FloatAudioView extends LinearLayout {

    /**
     * Kept from the constructor because inflation, image loading and the activity launches all use
     * it, and setPost checks its runtime type to skip links back to the current screen.
     */
    private Context context;
    private XCRoundRectImageView iv;
    private TextView pname;
    private ProgressBar progress;
    private ImageView sound;
    private ImageView loopiv;
    private TextView time;
    private RelativeLayout loop, close;
    /**
     * Audio address from the previous showAudio call; null until the first post is shown.
     */
    private String url;
    private LikePost post;

    public FloatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FloatAudioView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    /**
     * Both constructors call this, so the child fields are bound before setPost can touch them.
     */
    private void initView() {
        inflate(context, R.layout.float_audio, this);
        iv = (XCRoundRectImageView) findViewById(R.id.float_iv);
        pname = (TextView) findViewById(R.id.float_name);
        progress = (ProgressBar) findViewById(R.id.float_play_progress);
        sound = (ImageView) findViewById(R.id.float_sound_image);
        time = (TextView) findViewById(R.id.float_time_text);
        close = (RelativeLayout) findViewById(R.id.float_close);
        loop = (RelativeLayout) findViewById(R.id.float_loop);
        loopiv = (ImageView) findViewById(R.id.loopiv);

        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Close only hides the bar; the stored post and url stay, so a later setPost still
        // compares against the previous url.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatAudioView.this.setVisibility(GONE);
            }
        });
        // Tapping the progress bar does nothing until a post has been set.
        progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    playAudio();
                }
            }
        });
    }

    /**
     * Listeners are attached here rather than in initView because their targets need the post;
     * setOnClickListener replaces any listener set by an earlier call.
     */
    public void setPost(LikePost post) {
        if (post == null) {
            return;
        }
        this.post = post;
        showAudio();
        playAudio();
        // Skipped when the host already is the profile screen, so the avatar does not reopen the
        // screen it sits on.
        if (!(context instanceof MyHomePageActivity)) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVUser currentUser = AVUser.getCurrentUser();
                    String useridString = "";
                    if (currentUser != null) {
                        useridString = currentUser.getObjectId();
                    }
                    // The flag extra below is true only when a user is logged in and their object
                    // id matches the post author's id.
                    String userid = post.getAVUser("user").getObjectId();

                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", post.getAVUser("user"));
                    intent.putExtra("flag", useridString.equals(userid));
                    context.startActivity(intent);
                }
            });
        }

        // The title link is added only when the post has works and the host is not the poem detail
        // screen.
        if (!(context instanceof PoetryDetailAct) && post.getWorks() != null) {
            pname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PoetryDetailAct.class);
                    intent.putExtra("from", CommentListAct.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), post.getWorks());
                    context.startActivity(intent);
                }
            });
        }


    }

    /**
     * Titles or names longer than five characters are cut to four plus an ellipsis, e.g. a
     * seven-character title shows its first four characters as 《abcd...》, while a five-character
     * one shows whole.
     */
    private void showAudio() {
        ImageUtils.loadImage(post.getAvatarUrl(100), iv);
        if (post.getWorks() != null && post.getWorks().getTitle() != null) {
            String title = post.getWorks().getTitle();
            if (title.length() > 5) {
                pname.setText("《" + title.substring(0, 4) + "...》");
            } else {
                pname.setText("《" + title + "》");
            }
        } else {
            String name = post.getAuthorName();
            if (name.length() > 5) {
                pname.setText(name.substring(0, 4) + "...");
            } else {
                pname.setText(name);
            }
        }
        // The cast binds to getDuration before dividing, so 125 gives m = 2 and suffix 5", shown
        // as 2'5"; 45 gives m = 0 and just 45".
        int m = (int) post.getDuration() / 60;
        String suffix = (int) post.getDuration() % 60 + "\"";
        if (m != 0) {
            suffix = m + "'" + suffix;
        }
        time.setText(suffix);
        // A different audio address resets the loop icon and turns looping off on the shared
        // player; re-showing the same recording keeps its loop state.
        if (url == null || !url.equals(post.getAudioUrl())) {
            loopiv.setImageResource(R.drawable.audio_loop);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        url = post.getAudioUrl();
    }

    public void close() {
        this.setVisibility(GONE);
    }

    private void playAudio() {
    }

}
