package com.daltetec.com.xichuangzhu.audio;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.audios.FloatPlayView;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioTest extends AppTestBase {

    static final String POSTS = "[{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"content\":\"春晓\",\"createdAt\":\"2018-01-01T00:00:00.000Z\",\"duration\":30,"
            + "\"audio\":{\"__type\":\"File\",\"url\":\"http://audio.test/p1.mp3\"},"
            + "\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}]";

    @Before
    public void freshPlayer() throws Exception {
        Field f = AudioPlayer.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        f.set(null, null);
        AudioPlayer.playState = AudioPlayer.PLAY_STOP;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.test/p1.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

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
        main.findViewById(R.id.play_progress).performClick();
        idle();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals("p1", AudioPlayer.getInstance().getCurrAudio().getPostId());
        FloatPlayView floatView = null;
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(main.getWindowManager())).getViews()) if (v instanceof FloatPlayView) floatView = (FloatPlayView) v;
        assertEquals(View.VISIBLE, floatView.getVisibility());
        floatView.performClick();
        Intent next = nextStarted(main);
        assertEquals(AudioPlayActivity.class.getName(), next.getComponent().getClassName());

        // the player screen: post from getPostsByIds, play mode, like, download for VIP only
        AVCloud.setFunctionResult("getPostsByIds", new JSONArray(POSTS));
        AVCloud.setFunctionResult("likePost", new org.json.JSONObject("{\"succeeded\":true}"));
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u2\",\"username\":\"wang\",\"mobilePhoneNumber\":\"13900000000\",\"password\":\"pw\"}]}}");
        logIn("13900000000", "pw");
        AudioPlayActivity player = start(AudioPlayActivity.class, next);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ap_postLine).getVisibility());
        player.findViewById(R.id.ap_model).performClick();
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        assertTrue(AudioPlayer.getInstance().isLooping());
        player.findViewById(R.id.ap_likeLine).performClick();
        idle();
        assertEquals(R.drawable.heart_on, shadowOf(((ImageView) player.findViewById(R.id.ap_heart)).getDrawable()).getCreatedFromResId());
        assertEquals("p1", lastCall("likePost").get("postId"));
        player.findViewById(R.id.ap_downLine).performClick();
        assertEquals("请先开通会员", ShadowToast.getTextOfLatestToast());
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(player).getComponent().getClassName());
    }
}
