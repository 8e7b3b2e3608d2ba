/*
 * Process-wide audio player that wraps the SDK player manager and mirrors its state in a custom
 * ongoing notification. getInst creates the single instance from the application context. The
 * constructor builds the notification first, then configures the manager and registers a status
 * listener. doPlay records the track list and cover, stops the app's other AudioPlayer, and starts
 * playback, waiting for the service connection when needed. Status callbacks refresh both
 * notification layouts, whose buttons broadcast to MyPlayerReceiver, and close cancels the
 * notification and releases the SDK.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.List;

public class XmlyPlayer {
    /**
     * Static so the static controls below can act without an instance. It stays null until the
     * first instance is built.
     */
    private static XmPlayerManager playerManager;
    private static Context mContext;
    /**
     * List from the last doPlay, indexed by the manager's current index in changeRemotes.
     */
    private List<Track> trackList;
    /**
     * When non-null, this is used as the notification artwork for every track instead of each
     * track's own cover.
     */
    private String coverUrl;
    private static XmlyPlayer inst;
    private static NotificationManager manager;

    private RemoteViews remoteViews;
    private RemoteViews bigRemotes;
    private Notification notification;
    /**
     * One id is used for the notification handed to the SDK, for every refresh and for the cancel,
     * so each update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 2;
    /**
     * Called from onPlayStart when set.
     */
    DoPlayInterface listener;
    private final String CHANNEL_ID = "channel_02";
    private final String CHANNEL_NAME = "channel_audio_2";

    /**
     * mContext must be assigned before the constructor runs, because the constructor reads it. The
     * application context is kept rather than c itself, and c is ignored once the instance exists.
     */
    public static XmlyPlayer getInst(Context c) {
        if (inst == null) {
            mContext = c.getApplicationContext();
            inst = new XmlyPlayer();
        }
        return inst;
    }

    /**
     * setNotification must run first because the notification it builds is handed to the manager
     * on the following lines. After that, high bitrate is turned on, breakpoint resume is turned
     * off, and list-loop mode is set.
     */
    private XmlyPlayer() {
        setNotification();
        playerManager = XmPlayerManager.getInstance(mContext);
        playerManager.init();
        playerManager.setNotificationForNoCrash(NOTIFICATION_ID, notification);
        XmPlayerConfig.getInstance(mContext).setUseTrackHighBitrate(true);
        playerManager.setBreakpointResume(false);
        playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
        playerManager.addPlayerStatusListener(mPlayerStatusListener);

    }


    /**
     * Updates both layouts with the track at the manager's current index. With 3 tracks, index 2
     * refreshes the third track, while index 3 or a null list leaves the notification untouched.
     */
    private void changeRemotes() {
        if (trackList != null && playerManager.getCurrentIndex() < trackList.size()) {
            setRemoteViews(trackList.get(playerManager.getCurrentIndex()));
        }
    }

    /**
     * Only start, pause and switch refresh the notification. Start also calls the registered
     * DoPlayInterface before refreshing.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            if (listener != null) {
                listener.start();
            }
            changeRemotes();
        }

        @Override
        public void onPlayPause() {
            // Refreshing here swaps the play button icon, since isPlaying now reports false.
            changeRemotes();
        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {
            L.i("pre--");
        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            L.i("switch--");
            // A switch brings a new current index, so the title and cover are redrawn for the new
            // track.
            changeRemotes();

        }

        @Override
        public void onBufferingStart() {
            L.i("onBufferingStart--");
        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            L.i("onPlayProgress--" );

        }

        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };


    /**
     * Stopping AudioPlayer and cancelling its notification first keeps the two players from
     * playing or showing at the same time.
     */
    public void doPlay(List<Track> list, int position, String coverUrl) {
        this.trackList = list;
        this.coverUrl = coverUrl;
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().cancelNotify();
        // When the player service is not connected yet, playback waits in a connect listener that
        // plays the same list and position once the connection is made.
        if (playerManager.isConnected()) {
            playerManager.playList(list, position);
        } else {
            XmPlayerManager.getInstance(mContext).addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    XmPlayerManager.getInstance(mContext).playList(list, position);
                }
            });
        }
    }

    /**
     * Builds the notification once. Later refreshes only change the RemoteViews and post it again.
     */
    private void setNotification() {
        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.audio_notify_layout);
        bigRemotes = new RemoteViews(mContext.getPackageName(), R.layout.audio_notify_layout_big);
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0. The channel's sound is cleared so posting
        // again makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        // Tapping the body of either layout opens XmlyPlayerActivity.
        Intent intent = new Intent(mContext, XmlyPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, pendingIntent);
        bigRemotes.setOnClickPendingIntent(R.id.notice, pendingIntent);

        // The close, play/pause, next and previous buttons each send an explicit broadcast to
        // MyPlayerReceiver with their own action, set identically on both layouts.
        Intent closeIntent = new Intent();
        closeIntent.setAction(MyPlayerReceiver.XM_CLOSE);
        closeIntent.setComponent(new ComponentName(mContext, MyPlayerReceiver.class));
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(mContext, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_close, closePendingIntent);
        bigRemotes.setOnClickPendingIntent(R.id.widget_close, closePendingIntent);
        Intent playIntent = new Intent();
        playIntent.setAction(MyPlayerReceiver.XM_PAUSE_START);
        playIntent.setComponent(new ComponentName(mContext, MyPlayerReceiver.class));
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mContext, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_play, pendingIntent2);
        bigRemotes.setOnClickPendingIntent(R.id.widget_play, pendingIntent2);
        Intent nextIntent = new Intent();
        nextIntent.setAction(MyPlayerReceiver.XM_NEXT);
        nextIntent.setComponent(new ComponentName(mContext, MyPlayerReceiver.class));
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(mContext, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, pendingIntent3);
        bigRemotes.setOnClickPendingIntent(R.id.widget_next, pendingIntent3);
        Intent preIntent = new Intent();
        preIntent.setAction(MyPlayerReceiver.XM_PRE);
        preIntent.setComponent(new ComponentName(mContext, MyPlayerReceiver.class));
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(mContext, 3, preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_pre, pendingIntent4);
        bigRemotes.setOnClickPendingIntent(R.id.widget_pre, pendingIntent4);
        // The layouts are assigned directly to the built notification, and FLAG_ONGOING_EVENT
        // keeps it from being swiped away.
        notification = builder.build();
        notification.contentView = remoteViews;
        notification.bigContentView = bigRemotes;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.xcz_round;
    }

    /**
     * Refreshes the collapsed and expanded layouts for one track.
     */
    private void setRemoteViews(Track track) {
        setRemoteViewsSmall(track);
        setRemoteViewsBig(track);
    }

    private void setRemoteViewsSmall(final Track audioModel) {
        L.i("track===" + audioModel);
        // Returns early when the track is null or the notification parts are not set up.
        if (manager == null || remoteViews == null || audioModel == null) {
            return;
        }
        remoteViews.setTextViewText(R.id.widget_title, audioModel.getTrackTitle());
        remoteViews.setTextViewText(R.id.widget_artist, "诗影时间");
        // Shows the pause icon while playing and the play icon otherwise, so the button offers the
        // opposite action.
        if (XmPlayerManager.getInstance(mContext).isPlaying()) {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_pausegray);

        } else {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_playgray);
        }
        // The cover is loaded off the main thread at 200x200. coverUrl from doPlay takes priority
        // over the track's middle cover, and a null bitmap falls back to the app logo.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                final ImageSize targetSize = new ImageSize(200, 200);
                if (coverUrl != null) {
                    return ImageLoader.getInstance().loadImageSync(coverUrl, targetSize);
                } else {

                    return ImageLoader.getInstance().loadImageSync(audioModel.getCoverUrlMiddle(), targetSize);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.widget_album, bitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_album, R.drawable.xcz_logo_large);
                }
                try {
                    // Posting with the same id replaces the notification on screen. Any exception
                    // from notify is caught and dropped.
                    manager.notify(NOTIFICATION_ID, notification);
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    /**
     * Repeats the steps of setRemoteViewsSmall for the expanded layout, so each refresh loads the
     * cover twice and posts the notification twice.
     */
    private void setRemoteViewsBig(final Track audioModel) {
        L.i("track===" + audioModel);
        if (manager == null || remoteViews == null || audioModel == null) {
            return;
        }
        bigRemotes.setTextViewText(R.id.widget_title, audioModel.getTrackTitle());
        bigRemotes.setTextViewText(R.id.widget_artist, "诗影时间");
        if (XmPlayerManager.getInstance(mContext).isPlaying()) {
            bigRemotes.setImageViewResource(R.id.widget_play, R.drawable.audio_pausegray);

        } else {
            bigRemotes.setImageViewResource(R.id.widget_play, R.drawable.audio_playgray);
        }
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                final ImageSize targetSize = new ImageSize(200, 200);
                if (coverUrl != null) {
                    return ImageLoader.getInstance().loadImageSync(coverUrl, targetSize);
                } else {

                    return ImageLoader.getInstance().loadImageSync(audioModel.getCoverUrlMiddle(), targetSize);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    bigRemotes.setImageViewBitmap(R.id.widget_album, bitmap);

                } else {
                    bigRemotes.setImageViewResource(R.id.widget_album, R.drawable.xcz_logo_large);

                }
                try {
                    manager.notify(NOTIFICATION_ID, notification);
                } catch (Exception e) {

                }
            }
        }.execute();


    }

    /**
     * Does nothing when no instance has set up the notification manager.
     */
    private static void cancelNotify() {
        if (manager == null)
            return;
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Clears the singleton so the next getInst builds a new instance, then releases the SDK player
     * and request managers.
     */
    public static void close() {
        cancelNotify();
        inst = null;
        XmPlayerManager.release();
        CommonRequest.release();

    }

    /**
     * Pauses when playing and plays otherwise. Does nothing before any instance has been built.
     */
    public static void pasuseOrPlay() {
        if (playerManager == null) {
            return;
        }
        if (playerManager.isPlaying()) {
            playerManager.pause();

        } else {
            playerManager.play();
        }
    }

    /**
     * Does nothing before any instance has been built. Otherwise it moves to the next track, which
     * wraps around in list-loop mode.
     */
    public static void playNext() {
        if (playerManager == null) {
            return;
        }
        playerManager.playNext();

    }

    /**
     * Does nothing before any instance has been built. Otherwise it moves to the previous track.
     */
    public static void playPre() {
        if (playerManager == null) {
            return;
        }
        playerManager.playPre();
    }

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    public void setPlayListener(DoPlayInterface listener) {
        this.listener = listener;
    }

    /**
     * Callback fired each time the SDK reports that playback started.
     */
    public interface DoPlayInterface {
        void start();
    }


}
