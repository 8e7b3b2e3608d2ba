/*
 * Shows a locally held AudioModel in the float_audio bottom bar layout: avatar, shortened work
 * title or user name, and formatted duration. setAudioData ignores null, stores the model, fills
 * the views through showAudio and then calls playAudio. The url field remembers the previous local
 * audio address, so showAudio resets looping on the shared AudioPlayer only when a different
 * recording is set. No navigation listeners are attached, and close only hides the bar.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

/**
 * 底部正在播放的移动的view
 */
public class LocalAudioView extends LinearLayout {

    private Context context;
    private XCRoundRectImageView iv;
    private TextView pname;
    private ProgressBar progress;
    private ImageView sound;
    private ImageView loopiv;
    private TextView time;
    private RelativeLayout loop, close;
    /**
     * Local audio address from the previous showAudio call; null before the first model is set.
     */
    private String url;
    private AudioModel audioModel;

    public LocalAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LocalAudioView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    /**
     * Both constructors call this, binding the child views before setAudioData uses them.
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
        // Hiding keeps audioModel and url, so a later setAudioData still compares against the
        // earlier address.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAudioView.this.setVisibility(GONE);
            }
        });
        // Ignored until a model has been set.
        progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioModel != null) {
                    playAudio();
                }
            }
        });
    }

    public void setAudioData(AudioModel audioModel) {
        if (audioModel == null) {
            return;
        }
        this.audioModel = audioModel;
        showAudio();
        playAudio();

    }

    /**
     * A null work title falls back to the user name; either is cut to four characters plus an
     * ellipsis when longer than five, so a six-character name shows its first four followed by
     * "...".
     */
    private void showAudio() {
        ImageUtils.loadImage(audioModel.getUserAvatar(), iv);
        if (audioModel.getWorkTitle() != null) {
            String title = audioModel.getWorkTitle();
            if (title.length() > 5) {
                pname.setText("《" + title.substring(0, 4) + "...》");
            } else {
                pname.setText("《" + title + "》");
            }
        } else {
            String name = audioModel.getUserName();
            if (name.length() > 5) {
                pname.setText(name.substring(0, 4) + "...");
            } else {
                pname.setText(name);
            }
        }
        // Splits the duration by 60: 75 gives m = 1 and 1'15", while 40 keeps m = 0 and shows only
        // 40".
        int m = audioModel.getAudioDuration() / 60;
        String suffix = audioModel.getAudioDuration() % 60 + "\"";
        if (m != 0) {
            suffix = m + "'" + suffix;
        }
        time.setText(suffix);
        // Only a new local address resets the loop icon and disables looping on the shared player;
        // the same address keeps the current loop setting.
        if (url == null || !url.equals(audioModel.getLocalAudioUrl())) {
            loopiv.setImageResource(R.drawable.audio_loop);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        url = audioModel.getLocalAudioUrl();
    }

    public void close() {
        this.setVisibility(GONE);
    }

    private void playAudio() {
    }

}
