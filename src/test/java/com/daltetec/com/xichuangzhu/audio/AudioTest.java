/*
 * Exercises post audio playback under Robolectric: the feed's play button starts AudioPlayer and
 * shows the floating player. The player screen switches loop mode, likes the post and sends
 * non-members to VipIntroduceActivity. A member downloads a post, replays it from the download
 * list and controls it from notification buttons and headset keys. AudioPlayer and AudioLoadUtil
 * keep static state, so freshPlayer clears it by reflection before each test. Cloud answers are
 * set with AVCloud.setFunctionResult and read back with lastCall.
 */
package com.daltetec.com.xichuangzhu.audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.audios.AudioNotifyReceiver;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.VipVoiceActivity;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.audios.RemoteControlReceiver;
import com.daltetec.com.xichuangzhu.audios.FloatPlayView;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioTest extends AppTestBase {

    /**
     * One Post p1 by u1 whose audio URL gets media info in freshPlayer; the same JSON answers both
     * getSelectedPosts2 and getPostsByIds, so the feed and the player screen see the same post.
     */
    static final String POSTS = "[{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"content\":\"春晓\",\"createdAt\":\"2018-01-01T00:00:00.000Z\",\"duration\":30,"
            + "\"audio\":{\"__type\":\"File\",\"url\":\"http://audio.test/p1.mp3\"},"
            + "\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}]";

    @Before
    public void freshPlayer() throws Exception {
        // The singleton and the cached models are private statics nulled through reflection, so
        // renaming either field breaks every test here; playState is static too and is reset to
        // stopped.
        Field f = AudioPlayer.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        f.set(null, null);
        f = AudioLoadUtil.class.getDeclaredField("models");
        f.setAccessible(true);
        f.set(null, null);
        AudioPlayer.playState = AudioPlayer.PLAY_STOP;
        // ShadowMediaPlayer only plays a data source it has media info for; this gives p1's URL a
        // length of 30000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.test/p1.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /**
     * Later matches overwrite earlier ones, so the params of the most recent call are returned, or
     * null if the function was never called.
     */
    static java.util.Map<?, ?> lastCall(String name) {
        java.util.Map<?, ?> p = null;
        for (AVCloud.Call c : AVCloud.calls()) if (c.name.equals(name)) p = (java.util.Map<?, ?>) c.params;
        return p;
    }

    @Test
    public void postAudioPlaysWithFloatPlayer() throws Exception {
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"li\"}]}}");
        AVCloud.setFunctionResult("getSelectedPosts2", new JSONArray(POSTS));
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab2).performClick();
        idle();
        // play_progress on p1's row in the featured list starts that post's audio.
        main.findViewById(R.id.play_progress).performClick();
        idle();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals("p1", AudioPlayer.getInstance().getCurrAudio().getPostId());
        FloatPlayView floatView = null;
        // The floating player is added to the window manager rather than the activity's layout, so
        // it is found among the shadow window manager's views; if none is there floatView stays
        // null and the next line throws.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(main.getWindowManager())).getViews()) if (v instanceof FloatPlayView) floatView = (FloatPlayView) v;
        assertEquals(View.VISIBLE, floatView.getVisibility());
        floatView.performClick();
        Intent next = nextStarted(main);
        assertEquals(AudioPlayActivity.class.getName(), next.getComponent().getClassName());

        // the player screen: post from getPostsByIds, play mode, like, download for VIP only
        AVCloud.setFunctionResult("getPostsByIds", new JSONArray(POSTS));
        AVCloud.setFunctionResult("likePost", new org.json.JSONObject("{\"succeeded\":true}"));
        // u2 has no membership, so the like goes through but the download below is refused.
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u2\",\"username\":\"wang\",\"mobilePhoneNumber\":\"13900000000\",\"password\":\"pw\"}]}}");
        logIn("13900000000", "pw");
        AudioPlayActivity player = start(AudioPlayActivity.class, next);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ap_postLine).getVisibility());
        // One click of the mode button switches to single-track loop.
        player.findViewById(R.id.ap_model).performClick();
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        assertTrue(AudioPlayer.getInstance().isLooping());
        player.findViewById(R.id.ap_likeLine).performClick();
        idle();
        // The heart icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.heart_on, shadowOf(((ImageView) player.findViewById(R.id.ap_heart)).getDrawable()).getCreatedFromResId());
        assertEquals("p1", lastCall("likePost").get("postId"));
        player.findViewById(R.id.ap_downLine).performClick();
        assertEquals("请先开通会员", ShadowToast.getTextOfLatestToast());
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(player).getComponent().getClassName());
    }

    @Test
    public void vipDownloadsAndControlsFromNotification() throws Exception {
        // A local temp file serves as p2's audio, so the download copies a file instead of
        // fetching a URL; the provider gives every source, the downloaded copy included, 30000 ms
        // of media.
        File mp3 = File.createTempFile("post", ".mp3");
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        // lifetimeMembership true makes u1 a member, so the download is accepted.
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"li\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\",\"lifetimeMembership\":true}],"
                + "\"Post\":[{\"objectId\":\"p2\",\"duration\":30,\"audio\":{\"__type\":\"File\",\"url\":\"" + mp3.toURI() + "\"},"
                + "\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"},\"work\":{\"__type\":\"Pointer\",\"className\":\"Work\",\"objectId\":\"w1\"}}]}}");
        logIn("13800000000", "pw");
        final LikePost[] got = new LikePost[1];
        // The post is read with work included; the anonymous callback can only hand it out through
        // the final array, and idle lets the fetch complete.
        AVQuery.getQuery(LikePost.class).include("work").getInBackground("p2", new GetCallback<LikePost>() {
            @Override
            public void done(LikePost p, AVException e) {
                got[0] = p;
            }
        });
        idle();
        LikePost post = got[0];
        AVCloud.setFunctionResult("getPostsByIds", Arrays.asList(post));
        // The player is given p2 directly, so AudioPlayActivity can start with no intent and show
        // the current audio, whose post comes back from getPostsByIds.
        AudioPlayer.getInstance().initPlayer(AudioModel.toAudioModel(post));
        AudioPlayActivity player = start(AudioPlayActivity.class, null);
        player.findViewById(R.id.ap_downLine).performClick();
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        // isLoadedUrl returns an empty string until p2 has a local file, so the loop idles up to
        // 20 times while the download runs.
        for (int i = 0; i < 20 && AudioLoadUtil.getInstance().isLoadedUrl("p2").isEmpty(); i++) idle();

        VipVoiceActivity voices = start(VipVoiceActivity.class, null);
        assertEquals(View.GONE, voices.findViewById(R.id.empty).getVisibility());
        voices.findViewById(R.id.listen_icon).performClick();
        idle();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // Playing from the download list uses the local path isLoadedUrl gives, not the remote
        // URL.
        assertEquals(AudioLoadUtil.getInstance().isLoadedUrl("p2"), AudioPlayer.getInstance().getCurrAudio().getAudioUrl());

        // the notification's buttons: play/pause, then close
        Context app = RuntimeEnvironment.getApplication();
        // Request code 2 with the play/pause action pauses playback while the notification stays
        // up.
        notifyButton(app, 2, AudioPlayer.NOTIFY_PLAYORPAUSE);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // the headset's keys: play/pause, and next starts the list again
        headsetKey(app, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        headsetKey(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        // After the hook resumed and play/pause paused, next starts playback again.
        headsetKey(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // The close action stops the player outright and removes the notification.
        notifyButton(app, 1, AudioPlayer.NOTIFY_CLOSE);
        assertEquals(AudioPlayer.PLAY_STOP, AudioPlayer.playState);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Sends only the key-up event, as an explicit ACTION_MEDIA_BUTTON broadcast to
     * RemoteControlReceiver; idle delivers it before the caller checks the player.
     */
    private static void headsetKey(Context app, int code) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, RemoteControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
        idle();
    }

    /**
     * Builds a broadcast PendingIntent with the given request code and action aimed at
     * AudioNotifyReceiver and sends it as a notification button press would; idle lets the
     * receiver run.
     */
    private static void notifyButton(Context app, int code, String action) throws Exception {
        PendingIntent.getBroadcast(app, code, new Intent(action).setComponent(new ComponentName(app, AudioNotifyReceiver.class)),
                PendingIntent.FLAG_UPDATE_CURRENT).send();
        idle();
    }
}
