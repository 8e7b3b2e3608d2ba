/*
 * Plays a persisted playlist of AudioModel items through one shared MediaPlayer and mirrors the
 * current item in an ongoing notification. initPlayer, doPlay, next and last pick an item by
 * setting currPositon and url, then preparePlay prepares it on a worker thread; the onPrepared
 * callback starts playback, broadcasts, and refreshes the notification. The playlist and position
 * are stored under "AUDIO_PLAY_LIST" and "AUDIO_PLAY_POSITION" and restored when the singleton is
 * built. Player events go out as ACTION_OPT_* broadcasts, and the notification's buttons send
 * NOTIFY_* broadcasts to AudioNotifyReceiver.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayer;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    /**
     * Static and refreshed from XichuangzhuApplication.mContext on every getInstance call; the
     * constructor, the broadcasts and the notification all use it.
     */
    public static Context context;
    /**
     * Intent actions for player events. This class sends the added, prepared, buffering and error
     * actions through context.sendBroadcast.
     */
    public static final String ACTION_DESTROY_SCREEN = "ACTION_DESTROY_SCREEN";
    public static final String ACTION_OPT_MUSIC_COMMPLETE = "ACTION_OPT_MUSIC_COMMPLETE";
    public static final String ACTION_OPT_MUSIC_PREPARED = "ACTION_OPT_MUSIC_PREPARED";
    public static final String ACTION_OPT_MUSIC_BUFFERING = "ACTION_OPT_MUSIC_BUFFERING";
    public static final String ACTION_OPT_MUSIC_ERROR = "ACTION_OPT_MUSIC_ERROR";
    public static final String ACTION_OPT_MUSIC_PLAYORPAUSE = "ACTION_OPT_MUSIC_PLAYORPAUSE";
    public static final String ACTION_OPT_MUSIC_NEXT = "ACTION_OPT_MUSIC_NEXT";
    public static final String ACTION_OPT_MUSIC_LAST = "ACTION_OPT_MUSIC_LAST";
    public static final String ACTION_OPT_MUSIC_ADD = "ACTION_OPT_MUSIC_ADD";
    public static final String ACTION_OPT_MUSIC_SEEK_TO = "ACTION_OPT_MUSIC_SEEK_TO";
    /**
     * Actions for the notification's button PendingIntents, each addressed explicitly to
     * AudioNotifyReceiver.
     */
    public static final String NOTIFY_PLAYORPAUSE = "com.xcz.action.playorpause";
    public static final String NOTIFY_PRE = "com.xcz.action.pre";
    public static final String NOTIFY_NEXT = "com.xcz.action.next";
    public static final String NOTIFY_CLOSE = "com.xcz.action.cancel";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AudioPlayer ourInstance;
    public MediaPlayer mediaPlayer;
    private List<AudioModel> audioModelList;
    /**
     * Index into audioModelList of the selected item. getCurrAudio and notifyPosition check it
     * against the list size, because list edits made elsewhere can leave it out of range.
     */
    private int currPositon;
    public static final int PLAY_START = 0;
    public static final int PLAY_STOP = 1;
    public static final int PLAY_PAUSE = 2;
    /**
     * Static state set by play, pause and stop. playAndPause, initPlayer and onCompletion branch
     * on it rather than on mediaPlayer.isPlaying().
     */
    public static int playState = PLAY_STOP;
    /**
     * True when initPlayer got an item tagged "我的录音"; onCompletion then stops instead of
     * advancing. doPlay clears it.
     */
    private boolean isOneState = false;

    private NotificationManager manager;
    private RemoteViews remoteViews;
    private RemoteViews bigRemotes;
    /**
     * One ID is used both to post and to cancel, so every update replaces the same notification.
     */
    private final int NOTIFICATION_ID = 1;
    private Notification notification;
    /**
     * Used both for the channel created on API 26+ and for the builder, so the two must stay
     * equal.
     */
    private final String CHANNEL_ID = "channel_01";
    private final String CHANNEL_NAME = "channel_audio";
    /**
     * URL of the selected item. preparePlay's worker compares against it to drop stale requests.
     * It starts as "" so the equals calls on it never meet null.
     */
    private String url = "";
    /**
     * Shared timestamp for two throttles: error broadcasts (1000 ms) and auto-advance on
     * completion (500 ms).
     */
    private long lastTime = 0;

    /**
     * Sets context before the first construction, because the constructor reads it.
     */
    public static AudioPlayer getInstance() {
        context = XichuangzhuApplication.mContext;
        if (ourInstance == null) {
            ourInstance = new AudioPlayer();
        }
        return ourInstance;
    }

    /**
     * Attaches this object as every MediaPlayer listener and restores the saved list and position.
     * Any exception is swallowed, so fields after the failing step keep their defaults.
     */
    private AudioPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            currPositon = SharedParametersService.getIntValue(context, "AUDIO_PLAY_POSITION");
            audioModelList = (List<AudioModel>) SharedPreferenceUtils.get(context, "AUDIO_PLAY_LIST");
            if (audioModelList == null) {
                audioModelList = new ArrayList<>();
            }

            // A saved position past the list resets to 0 and leaves url as "". For example, a
            // position of 3 with a 2-item list gives currPositon 0.
            if (audioModelList != null && currPositon < audioModelList.size()) {
                url = audioModelList.get(currPositon).getAudioUrl();
            } else {
                currPositon = 0;
            }
            // Builds the notification without posting it; it first appears when setRemoteViews
            // runs after play or pause.
            setNotification();
        } catch (Exception e) {

        }

    }


    /**
     * Closes XmlyPlayer first, then makes sure the item is in the list and selected. A request for
     * the URL already playing does nothing. A paused item with the same URL is prepared again from
     * the start instead of resumed, because preparePlay resets the player.
     */
    public void initPlayer(AudioModel audioModel) {
        if (mediaPlayer == null) { // 播放器没初始化
            return;
        }
        XmlyPlayer.close();
        if ("我的录音".equals(audioModel.getTag())) {
            isOneState = true;
        } else {
            isOneState = false;
        }
        // Called only for its side effects: it sets currPositon and may insert the item. The
        // boolean result is not used here.
        checkExist(audioModel);
        if (url.equals(audioModel.getAudioUrl())) {
            if (playState == PLAY_START) {
                return;
            } else {
                //未播放状态
                preparePlay(url);
            }
        } else {
            url = audioModel.getAudioUrl();
            preparePlay(url);
        }

    }

    // 判断是否在list中
    private boolean checkExist(AudioModel audioModel) {
        if (audioModelList == null) {
            audioModelList = new ArrayList<>();
        }
        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel audioModel1 = audioModelList.get(i);
            if (audioModel.getAudioUrl().equals(audioModel1.getAudioUrl())) {
                if ("我的录音".equals(audioModel.getTag())) {
                    audioModel1.setAudioDuration(audioModel.getAudioDuration());
                    audioModel1.setWorkContent(audioModel.getWorkContent());
                    audioModel1.setWorkTitle(audioModel.getWorkTitle());
                    audioModel1.setWorkLayout(audioModel.getWorkLayout());
                    audioModel1.setWorkDynasty(audioModel.getWorkDynasty());
                    audioModel1.setWorkAuthor(audioModel.getWorkAuthor());
                }
                currPositon = i;
                return true;
            }
        }

        // Inserting at index 0 shifts every other item down by one. For example, [A, B] plus a new
        // C gives [C, A, B] with currPositon 0.
        audioModelList.add(0, audioModel);
        context.sendBroadcast(new Intent(ACTION_OPT_MUSIC_ADD));
        currPositon = 0;
        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(context, "AUDIO_PLAY_POSITION", currPositon);
        return false;
    }

    /**
     * Uses the same URL dedupe as checkExist but never changes the selection. It returns false for
     * a duplicate and true after inserting at the front and persisting the list.
     */
    public boolean addToList(AudioModel audioModel) {
        if (audioModelList == null) {
            audioModelList = new ArrayList<>();
        }
        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel audioModel1 = audioModelList.get(i);
            if (audioModel.getAudioUrl().equals(audioModel1.getAudioUrl())) {
                return false;
            }
        }
        audioModelList.add(0, audioModel);
        context.sendBroadcast(new Intent(ACTION_OPT_MUSIC_ADD));
        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        return true;
    }

    /**
     * Sets playState before start() so the notification refresh sees the new state. Expects the
     * player to be prepared or paused.
     */
    private void play() {
        playState = PLAY_START;
        mediaPlayer.start();
        setRemoteViews(getCurrAudio());

    }

    /**
     * Chooses by playState, so a player that is still preparing counts as not started and gets
     * play().
     */
    public void playAndPause() {
        if (playState == PLAY_START) {
            pause();
        } else {
            play();
        }
    }


    /**
     * Prepares synchronously on a new thread, so the caller never blocks. The lock on this
     * instance serializes the workers. Each worker gives up if url has changed since it was
     * queued, so two quick next() calls leave only the last URL prepared. On success the
     * MediaPlayer calls onPrepared.
     */
    private void preparePlay(final String url) {
        L.i("url--" + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (AudioPlayer.this) {
                        if (!url.equals(AudioPlayer.this.url)) {
                            return;
                        }
                        // reset() returns the player to the idle state, which setDataSource
                        // requires.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.i("err--md--");
                    // At most one error broadcast per second, so a burst of failures shows a
                    // single error.
                    if (System.currentTimeMillis() - lastTime > 1000) {
                        context.sendBroadcast(new Intent(ACTION_OPT_MUSIC_ERROR));
                        lastTime = System.currentTimeMillis();
                    }

                }
            }
        }).start();

    }

    /**
     * Updates the state and the notification icon after pausing.
     */
    public void pause() {
        playState = PLAY_PAUSE;
        mediaPlayer.pause();
        setRemoteViews(getCurrAudio());
    }

    /**
     * Sets PLAY_STOP, which makes onCompletion skip auto-advance.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.seekTo(0);
            playState = PLAY_STOP;
        }
    }

    /**
     * Wraps from the first item to the last through doPlay. Otherwise it steps back one, stops the
     * current track and prepares the previous URL.
     */
    public void last() {
        if (currPositon == 0) {
            doPlay(audioModelList.size() - 1);
            return;
        }
        if (currPositon - 1 > audioModelList.size() - 1) {
            return;
        }
        currPositon--;
        stop();
        url = audioModelList.get(currPositon).getAudioUrl();
        preparePlay(url);
    }

    /**
     * Wraps to the first item after the last. For example, with 3 items and currPositon 2, 3 > 2
     * gives doPlay(0).
     */
    public void next() {
        if (currPositon + 1 > audioModelList.size() - 1) {
            doPlay(0);
            return;
        }
        currPositon++;
        stop();
        url = audioModelList.get(currPositon).getAudioUrl();
        preparePlay(url);
    }

    /**
     * Clears isOneState so that playing through the playlist turns auto-advance back on. Stopping
     * before switching url halts the old track while the new one prepares.
     */
    public void doPlay(int position) {
        if (currPositon > audioModelList.size() - 1) {
            return;
        }
        isOneState = false;
        currPositon = position;
        stop();
        url = audioModelList.get(currPositon).getAudioUrl();
        preparePlay(url);
    }

    /**
     * Runs when the background prepare finishes. It starts playback, tells listeners the track is
     * ready, and refreshes the notification.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        L.i("au--pre");
        //prepared
        play();
        Intent preInt = new Intent(ACTION_OPT_MUSIC_PREPARED);
        context.sendBroadcast(preInt);
        setRemoteViews(getCurrAudio());
    }


    /**
     * With looping on, nothing is done here. A recording stops after one play. A stopped player
     * does not advance. Completions within 500 ms of the last advance are ignored, so one finish
     * moves only one track forward.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //complete
        if (isLooping()) {
            //没啥事
        } else {
            if (isOneState) {
                stop(); // 不继续
                return;
            }
            if (playState == PLAY_STOP) {
                return;
            }
            L.i("do--send");
            if (System.currentTimeMillis() - lastTime > 500) {
                next();
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Converts seconds to the milliseconds MediaPlayer expects; 90 gives 90000.
     */
    public void seekTo(int second) {
        mediaPlayer.seekTo(second * 1000);
    }

    /**
     * Whole seconds, truncated: 65432 ms gives 65.
     */
    public int getCurrentDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition() / 1000;
        } else {
            return 0;
        }
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration() / 1000;
        }
        return 0;
    }

    /**
     * Exceptions thrown by the player in an invalid state are swallowed and reported as not
     * playing.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean isLooping() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isLooping();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Flips the current looping flag.
     */
    public void setloop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(!mediaPlayer.isLooping());
        }
    }

    public void setloop(boolean isloop) {
        mediaPlayer.setLooping(isloop);
    }

    /**
     * Returns null for an empty list or an out-of-range index, and the notification refresh skips
     * null.
     */
    public AudioModel getCurrAudio() {
        if (audioModelList.size() == 0) return null;
        if (currPositon < audioModelList.size()) {
            return audioModelList.get(currPositon);
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers who change it change the playlist. They should call
     * notifyPosition afterward.
     */
    public List<AudioModel> getAudioList() {
        return audioModelList;
    }

    public int getCurrPosition() {
        return currPositon;
    }

    /**
     * Forwards each buffering percentage in the int extra "buffer".
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int buffer) {
        L.i("au--" + buffer);
        Intent intent = new Intent(ACTION_OPT_MUSIC_BUFFERING);
        intent.putExtra("buffer", buffer);
        context.sendBroadcast(intent);
    }

    /**
     * Finds url again after the list changed. If the URL appears more than once, the last match
     * wins. If it is missing, the old index is kept but clamped: currPositon 4 in a 2-item list
     * becomes 1.
     */
    public void notifyPosition() {
        if (audioModelList.size() == 0) return;
        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel audioModel = audioModelList.get(i);
            if (url.equals(audioModel.getAudioUrl())) {
                currPositon = i;
            }
        }
        if (currPositon >= audioModelList.size()) {
            currPositon = audioModelList.size() - 1;
        }

    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * and auto-advance.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        L.i("err--md--" + i + "==" + i1);
        context.sendBroadcast(new Intent(ACTION_OPT_MUSIC_ERROR));
        return true;
    }

    /**
     * Builds the small and big custom views and wires their click targets. The request codes and
     * actions keep each PendingIntent separate; "pre" and "next" share code 3 but differ by
     * action.
     */
    private void setNotification() {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.audio_notify_layout);
        bigRemotes = new RemoteViews(context.getPackageName(), R.layout.audio_notify_layout_big);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. The null sound keeps each update silent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);//设置通知出现时不发出声音
            manager.createNotificationChannel(notificationChannel);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        Intent notificationItent = new Intent(context, AudioPlayActivity.class);
        // Tapping the body of the notification opens AudioPlayActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, notificationItent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, pendingIntent);
        bigRemotes.setOnClickPendingIntent(R.id.notice, pendingIntent);


        Intent intentCancel = new Intent();
        intentCancel.setAction(NOTIFY_CLOSE);
        intentCancel.setComponent(new ComponentName(context, AudioNotifyReceiver.class));
        PendingIntent pendingNoticeCancel = PendingIntent.getBroadcast(context, 1, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_close, pendingNoticeCancel);
        bigRemotes.setOnClickPendingIntent(R.id.widget_close, pendingNoticeCancel);

        Intent intentPlay = new Intent();
        intentPlay.setAction(NOTIFY_PLAYORPAUSE);
        intentPlay.setComponent(new ComponentName(context, AudioNotifyReceiver.class));
        PendingIntent pendingNoticePlay = PendingIntent.getBroadcast(context, 2, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_play, pendingNoticePlay);
        bigRemotes.setOnClickPendingIntent(R.id.widget_play, pendingNoticePlay);

        Intent intentNext = new Intent();
        intentNext.setAction(NOTIFY_NEXT);
        intentNext.setComponent(new ComponentName(context, AudioNotifyReceiver.class));
        PendingIntent pendingNoticeNext = PendingIntent.getBroadcast(context, 3, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, pendingNoticeNext);
        bigRemotes.setOnClickPendingIntent(R.id.widget_next, pendingNoticeNext);

        Intent intentPre = new Intent();
        intentPre.setAction(NOTIFY_PRE);
        intentPre.setComponent(new ComponentName(context, AudioNotifyReceiver.class));
        PendingIntent pendingNoticePre = PendingIntent.getBroadcast(context, 3, intentPre, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_pre, pendingNoticePre);
        bigRemotes.setOnClickPendingIntent(R.id.widget_pre, pendingNoticePre);


        // The custom views are set straight on the built notification. FLAG_ONGOING_EVENT keeps
        // the user from swiping it away.
        notification = builder.build();
        notification.contentView = remoteViews;
        notification.bigContentView = bigRemotes;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.xcz_round; //一定要有这个，设置icon

    }

    /**
     * Both layouts must be refreshed, because the system picks one by expansion state.
     */
    private void setRemoteViews(AudioModel audioModel) {
        setRemoteViewsSmall(audioModel);
        setRemoteViewsBig(audioModel);
    }

    /**
     * Title, user name and the play/pause icon are set at once. The avatar loads off the main
     * thread at 200x200, with xcz_logo_large as the fallback. The notification is posted only when
     * that load finishes.
     */
    private void setRemoteViewsSmall(final AudioModel audioModel) {
        if (manager == null) return;
        if (remoteViews == null || audioModel == null) return;
        remoteViews.setTextViewText(R.id.widget_title, audioModel.getWorkTitle());
        remoteViews.setTextViewText(R.id.widget_artist, audioModel.getUserName());
        if (isPlaying()) {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_pausegray);
        } else {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_playgray);
        }
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                ImageSize imageSize = new ImageSize(200, 200);
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(audioModel.getUserAvatar(), imageSize);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.widget_album, bitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_album, R.drawable.xcz_logo_large);
                }
                try {
                    // Posting errors are swallowed, so a failed update leaves the previous
                    // notification shown.
                    manager.notify(NOTIFICATION_ID, notification);
                } catch (Exception e) {

                }
            }
        }.execute();

    }

    /**
     * Same steps as the small view, applied to the expanded layout. It posts the same notification
     * ID again.
     */
    private void setRemoteViewsBig(final AudioModel audioModel) {
        if (manager == null) return;
        if (remoteViews == null || audioModel == null) return;
        bigRemotes.setTextViewText(R.id.widget_title, audioModel.getWorkTitle());
        bigRemotes.setTextViewText(R.id.widget_artist, audioModel.getUserName());
        if (isPlaying()) {
            bigRemotes.setImageViewResource(R.id.widget_play, R.drawable.audio_pausegray);
        } else {
            bigRemotes.setImageViewResource(R.id.widget_play, R.drawable.audio_playgray);
        }
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                ImageSize imageSize = new ImageSize(200, 200);
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(audioModel.getUserAvatar(), imageSize);
                return bitmap;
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
     * Removes the notification but leaves playback running.
     */
    public void cancelNotify() {
        if (manager == null) return;
        manager.cancel(NOTIFICATION_ID);
    }
}
