/*
 * Publishes playback state and track metadata through a MediaSessionCompat so lock screens and
 * media controls can show and drive the app's AudioPlayer. A single instance is reached through
 * get; init must run before any other method, since it stores the player and context and creates
 * the active session that updatePlaybackState, updateMetaData and release use. Transport commands
 * arriving on the session go to the callback, which forwards them to the stored player. release
 * detaches the callback and frees the session, after which init is needed again.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.daltetec.com.xichuangzhu.vip.AudioModel;

/**
 * @description 管理锁屏界面的多媒体展示
 */
public class MediaSessionManager {
    private static final String TAG = "MediaSessionManager";

    /**
     * Actions advertised with each playback state, telling controllers which buttons to offer.
     */
    private static final long MEDIA_SESSION_ACTIONS =
            PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    /**
     * The holder class is initialised on the first get call, giving one lazily built instance
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static MediaSessionManager instance = new MediaSessionManager();
    }

    public static MediaSessionManager get() {
        return SingletonHolder.instance;
    }

    /**
     * 播放服务
     */
    private AudioPlayer playService;
    /**
     * 媒体会话
     */
    private MediaSessionCompat mediaSession;
    private Context context;

    private MediaSessionManager() {
    }


    public void init(AudioPlayer playService, Context context) {
        this.playService = playService;
        this.context = context;
        setupMediaSession();
    }

    private void setupMediaSession() {
        mediaSession = new MediaSessionCompat(context, TAG);
        // These flags let the session receive media buttons and transport controls, which arrive
        // in callback.
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        );
        // callback is an instance field initialiser, so it already exists when the constructor
        // finishes and is non-null here.
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
    }


    public void updatePlaybackState() {

        // Anything but playing is reported as paused; the position comes from the player's
        // MediaPlayer in milliseconds at normal speed.
        int state =
                playService.isPlaying() == true ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;

        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setActions(MEDIA_SESSION_ACTIONS)
                        .setState(state, playService.mediaPlayer.getCurrentPosition(), 1.0f)
                        .build());
    }

    public void updateMetaData(AudioModel audioModel, Bitmap albumArt) {

        if (audioModel == null) {
            return;
        }

        // Duration is multiplied by 1000 into the milliseconds the metadata key expects, e.g. 125
        // becomes 125000.
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audioModel.getWorkTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audioModel.getUserName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioModel.getAudioDuration() * 1000)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        // Track count is added only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            metaData.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, playService.getAudioList().size());
        }
        mediaSession.setMetadata(metaData.build());

    }

    public void release() {
        // Clearing the callback first stops further transport events from reaching the player
        // while the session shuts down.
        mediaSession.setCallback(null);
        mediaSession.setActive(false);
        mediaSession.release();
    }

    /**
     * Media Session Callback：在该内部可获取各个按键事件的监听
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // Play and pause both call playAndPause, which toggles, and each command here is
            // dropped when the player's audio list is null or empty.
            if (playService.getAudioList() == null || playService.getAudioList().size() == 0)
                return;
            playService.playAndPause();
        }

        @Override
        public void onPause() {
            if (playService.getAudioList() == null || playService.getAudioList().size() == 0)
                return;
            playService.playAndPause();
        }

        @Override
        public void onSkipToNext() {
            if (playService.getAudioList() == null || playService.getAudioList().size() == 0)
                return;
            playService.next();
        }

        @Override
        public void onSkipToPrevious() {
            if (playService.getAudioList() == null || playService.getAudioList().size() == 0)
                return;
            playService.last();
        }

        @Override
        public void onStop() {
            if (playService.getAudioList() == null || playService.getAudioList().size() == 0)
                return;
            playService.stop();
        }

        @Override
        public void onSeekTo(long pos) {
            // The session gives milliseconds; dividing by 1000 passes whole seconds, so 90500
            // becomes 90. Unlike the other commands this one has no list check.
            playService.seekTo((int) (pos / 1000));
        }
    };
}
