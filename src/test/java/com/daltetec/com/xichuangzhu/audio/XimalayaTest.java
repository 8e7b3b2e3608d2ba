/*
 * Covers the Ximalaya audio pages: the album list with its recommendations and tags, and a tag's
 * album page. It also covers the track list with its login and membership gates, playback through
 * XmPlayerManager, the notification's pause button, the player's next button and albums that must
 * be bought. Before each test freshPlayer closes XmlyPlayer, clears Constant.xtAlbumID and loads
 * CommonRequest with one priced album and two tracks of album 101. Cloud functions answer with
 * XTAlbum JSON built by album, and row turns visible text into the list row that takes the click.
 */
package com.daltetec.com.xichuangzhu.audio;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.mlaya.AlbumMoreActivity;
import com.daltetec.com.xichuangzhu.mlaya.MyPlayerReceiver;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayer;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayerActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A 3000dp-tall screen lets the lists lay out all their rows, so row can reach any of them by
 * text.
 */
@Config(qualifiers = "h3000dp")
public class XimalayaTest extends AppTestBase {

    /**
     * more is pasted right after the title field, so it must be empty or start with a comma; title
     * is not escaped, so a quote in it would break the JSON.
     */
    static String album(String id, int kind, int xmId, String title, String more) {
        return "{\"__type\":\"Object\",\"className\":\"XTAlbum\",\"objectId\":\"" + id + "\",\"kind\":" + kind + ",\"xmId\":" + xmId
                + ",\"title\":\"" + title + "\"" + more + "}";
    }

    static final String USER = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"li\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}]}}";

    /**
     * Climbs from the view showing text up to the direct child of a RecyclerView, the row that
     * holds the click listener; text outside any RecyclerView ends the walk in an exception.
     */
    static View row(android.app.Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Before
    public void freshPlayer() throws Exception {
        XmlyPlayer.close();
        // the post-audio player is stopped (reset, seekTo 0) when Ximalaya plays: as on a device, no seek happens in idle state
        org.robolectric.Shadows.shadowOf(AudioPlayer.getInstance().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Constant.xtAlbumID is static and set when a track plays, so it is cleared to keep one
        // test's album out of the next.
        Constant.xtAlbumID = null;
        // Album 102 carries a 9.9 discounted price, shown as 购买专辑¥ 9.9 in the paid test; both
        // tracks belong to album 101, the xmId of al1.
        CommonRequest.setData(new JSONObject("{\"albums\":[{\"id\":102,\"priceTypeDetails\":\"[{\\\"discounted_price\\\":9.9}]\"}],"
                + "\"tracks\":[{\"dataId\":1,\"trackTitle\":\"静夜思\",\"duration\":60,\"playUrl64\":\"http://audio.test/t1.mp3\",\"announcer\":{\"nickname\":\"主播\"},\"album\":{\"albumId\":101,\"albumTitle\":\"唐诗\"}},"
                + "{\"dataId\":2,\"trackTitle\":\"春晓\",\"duration\":60,\"playUrl64\":\"http://audio.test/t2.mp3\",\"announcer\":{\"nickname\":\"主播\"},\"album\":{\"albumId\":101,\"albumTitle\":\"唐诗\"}}]}"));
        // Both track URLs get a 60000 ms length so ShadowMediaPlayer can play them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.test/t1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.test/t2.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void browseAlbumsAndPlayTracks() throws Exception {
        // fewer than three recommendations come back; the list shows those there are
        AVCloud.setFunctionResult("getPublicRecommendXTAlbums", new JSONArray("[" + album("r1", 1, 201, "推荐一", "") + ","
                + album("r3", 2, 203, "昆曲选", "") + "]"));
        // The tag 唐宋 lists al1 with xmId 101; getXTTracksByXMIds matches track 2 and gives it the
        // title 春晓（朗诵）, the text its row shows below.
        AVCloud.setFunctionResult("getXTAlbumTagsWithAlbums", new JSONArray("[{\"tag\":{\"__type\":\"Object\",\"className\":\"XTAlbumTag\",\"objectId\":\"t1\",\"name\":\"唐宋\"},"
                + "\"albums\":[" + album("al1", 1, 101, "唐诗", "") + "]}]"));
        AVCloud.setFunctionResult("getXTAlbumsByTag", new JSONArray("[" + album("al1", 1, 101, "唐诗", "") + "]"));
        AVCloud.setFunctionResult("getXTTracksByXMIds", new JSONArray("[{\"__type\":\"Object\",\"className\":\"XTTrack\",\"objectId\":\"x1\",\"xmId\":2,\"title\":\"春晓（朗诵）\"}]"));
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab3).performClick();
        idle();
        findText(main.getWindow().getDecorView(), "音频").performClick();
        XmLyAlbumListActivity list = start(XmLyAlbumListActivity.class, nextStarted(main));
        // 昆曲选 has kind 2 and answers with the 敬请期待 toast.
        row(list, "昆曲选").performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        row(list, "唐宋").performClick();
        AlbumMoreActivity more = start(AlbumMoreActivity.class, nextStarted(list));
        // The tag page is titled with the tag name plus 专栏.
        assertEquals("唐宋专栏", ((TextView) more.findViewById(R.id.title_text)).getText().toString());
        row(more, "唐诗").performClick();
        Intent next = nextStarted(more);
        assertEquals(XmlyTrackActivity.class.getName(), next.getComponent().getClassName());

        XmlyTrackActivity tracks = start(XmlyTrackActivity.class, next);
        row(tracks, "静夜思").performClick();
        // No one is logged in yet, so playing is refused; seeding and logging in then reuse the
        // same track screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        seed(USER);
        logIn("13800000000", "pw");
        row(tracks, "春晓（朗诵）").performClick();
        idle();
        XmPlayerManager xm = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(xm.isPlaying());
        assertEquals(0, xm.getCurrentIndex());
        // Playing records the XTAlbum objectId, not the Ximalaya album id.
        assertEquals("al1", Constant.xtAlbumID);

        // the notification's play/pause button, then the album player screen
        PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 2, new Intent(MyPlayerReceiver.XM_PAUSE_START)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MyPlayerReceiver.class)), PendingIntent.FLAG_UPDATE_CURRENT).send();
        // Request code 2 with XM_PAUSE_START aimed at MyPlayerReceiver pauses the track; idle
        // delivers the broadcast first.
        idle();
        assertFalse(xm.isPlaying());
        tracks.findViewById(R.id.voisePlayicon).performClick();
        XmlyPlayerActivity player = start(XmlyPlayerActivity.class, nextStarted(tracks));
        // The player screen shows the title of the track that was playing.
        assertEquals("春晓（朗诵）", ((TextView) player.findViewById(R.id.ap_title)).getText().toString());
        player.findViewById(R.id.apNext).performClick();
        idle();
        // apNext moves the playlist from index 0 to 1.
        assertEquals(1, xm.getCurrentIndex());
    }

    @Test
    public void paidAlbumsNeedPurchaseOrVip() throws Exception {
        seed(USER);
        // al2 is a paid Ximalaya album with xmId 102, so its price comes from the album data in
        // freshPlayer; al3 has payKind 1 and is for members only.
        seed("{\"classes\":{\"XTAlbum\":[{\"objectId\":\"al2\",\"kind\":1,\"xmId\":102,\"title\":\"付费\",\"isXMPaid\":true},"
                + "{\"objectId\":\"al3\",\"kind\":1,\"xmId\":101,\"title\":\"会员\",\"payKind\":1}]}}");
        logIn("13800000000", "pw");
        // Track screens open straight from an xtAlbumId extra here, skipping the album pages.
        XmlyTrackActivity paid = start(XmlyTrackActivity.class, new Intent().putExtra("xtAlbumId", "al2"));
        assertEquals("购买专辑¥ 9.9", ((TextView) paid.findViewById(R.id.payTxt)).getText().toString());
        paid.findViewById(R.id.gopay).performClick();
        idle();
        // Tapping buy must leave the buy button showing and record no recordXMLYBuy call.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.gopay).getVisibility());
        for (AVCloud.Call c : AVCloud.calls()) assertFalse(c.name.equals("recordXMLYBuy"));

        XmlyTrackActivity vipOnly = start(XmlyTrackActivity.class, new Intent().putExtra("xtAlbumId", "al3"));
        assertEquals("会员专享", ((TextView) vipOnly.findViewById(R.id.payTxt)).getText().toString());
        row(vipOnly, "静夜思").performClick();
        // A logged-in non-member is refused a member-only track, and the buy button leads to
        // VipIntroduceActivity instead.
        assertEquals("请先开通会员", ShadowToast.getTextOfLatestToast());
        vipOnly.findViewById(R.id.gopay).performClick();
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(vipOnly).getComponent().getClassName());
    }
}
