/*
 * Robolectric UI tests drive the community feed through MainActivity's tab, the channel circle and
 * detail pages, the image browser and the post editor, all against a backend faked by seed. They
 * then check shown text, toasts, dialogs, started intents and the parameters of recorded cloud
 * calls. Each test seeds classes and cloud-function results as one JSON string, logs in as the
 * seeded user and clicks through its steps in order. Later steps read the latest dialog, toast or
 * started intent that earlier steps left behind. The static helpers texts, find and last walk a
 * view tree or the AVCloud call record.
 */
package com.daltetec.com.xichuangzhu.community;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentSelected;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.maning.imagebrowserlibrary.MNImageBrowserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTestBase {
    /**
     * Post template taking the objectId and then the text; each row points at user u1 unless a
     * test rewrites it. Tests edit the JSON with String.replace. Swapping u1 for u9 makes a post
     * someone else's, and removing the selected field gives a post without it. Replacing "}}",
     * which occurs only where the user pointer and the post close together, inserts an image field
     * at the end of the post.
     */
    public static final String POST = "{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"%s\",\"createdAt\":\"2018-01-01T00:00:00.000Z\",\"text\":\"%s\",\"selected\":false,\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}";

    /**
     * A bare key and array rather than a full object, so it is spliced into a "classes" map; it
     * holds the one account that logIn signs into and that authors POST rows by default.
     */
    public static final String USER = "\"_User\":[{\"objectId\":\"u1\",\"username\":\"诗人\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}]";

    /**
     * Collects the text of each shown TextView under v in depth-first pre-order, each followed by
     * '|', so a button holding just 已加入 yields "已加入|". Views hidden directly or through an
     * ancestor add nothing, and an EditText counts as a TextView.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Returns v itself or its first descendant of the given type in depth-first pre-order, or null
     * when there is none; the tests use it to reach the ListView inside a dialog's decor view.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Parameters of the latest call of the cloud function, or null. */
    static Map<?, ?> last(String name) {
        Map<?, ?> p = null;
        // Every recorded call is scanned and p is overwritten on each match, so the latest call
        // with that name wins; its params are cast to a Map.
        for (AVCloud.Call c : AVCloud.calls()) if (c.name.equals(name)) p = (Map<?, ?>) c.params;
        return p;
    }

    @Test
    public void featuredChannelAndFollowingFeeds() throws Exception {
        // A real 30x20 PNG in the cache dir, so p1's image field points at a file that exists when
        // the browser opens and saves it.
        java.io.File png = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String rows = "";
        // Eight extra featured posts, f2 to f9, authored by u9. Each is prefixed with a comma so
        // the string appends straight after p1, which leaves p1 as the only featured post
        // belonging to the logged-in user.
        for (int i = 2; i <= 9; i++) rows += "," + String.format(POST, "f" + i, "诗" + i).replace("u1", "u9");
        // Seeds one subscribed channel c1, a following feed of p2 and p3 (p3 with no selected
        // field), and a featured list of p1 carrying the image followed by f2 to f9.
        seed("{\"classes\":{" + USER + "},\"functions\":{"
                + "\"getMySubscribedChannels\":[{\"__type\":\"Object\",\"className\":\"SubscribeChannel\",\"objectId\":\"s1\",\"channel\":"
                + "{\"__type\":\"Object\",\"className\":\"Channel\",\"objectId\":\"c1\",\"name\":\"写字\"}}],"
                + "\"getUserFeeds2\":[" + String.format(POST, "p2", "春眠不觉晓") + "," + String.format(POST, "p3", "夜来风雨声").replace(",\"selected\":false", "") + "],"
                + "\"getSelectedPosts2\":[" + String.format(POST, "p1", "床前明月光").replace("}}", "},\"image\":{\"__type\":\"File\",\"url\":\"file://" + png.getPath() + "\"}}") + rows + "]}}");
        logIn("13800000000", "pw");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab2).performClick();
        idle();
        assertTrue(texts(main.findViewById(R.id.homePager)).contains("床前明月光"));
        // F4: a row opens the pager at that post, past the recommendation rows at 3 and 7
        ListView list = main.findViewById(R.id.attention_list_view);
        // With recommendation rows at 3 and 7, the rows run p1, f2, f3, rec, f4, f5, f6, rec, f7,
        // so adapter row 8 holds f7.
        list.getAdapter().getView(8, null, list).findViewById(R.id.my_chat).performClick();
        Intent vp = nextStarted(main);
        assertEquals(CommentListVpAct.class.getName(), vp.getComponent().getClassName());
        assertEquals("f7", ((LikePost) vp.getParcelableExtra("post")).getObjectId());
        // The position counts posts only: p1 is 0 and f2 to f7 are 1 to 6, so f7 is 6.
        assertEquals(6, vp.getIntExtra("position", -1));
        // F9: the image opens full screen and saves to the gallery; saving the original is for members only
        main.findViewById(R.id.one_img).performClick();
        Activity browser = start(MNImageBrowserActivity.class, nextStarted(main));
        browser.findViewById(R.id.iv_more).performClick();
        // The more menu is a dialog whose options sit in a ListView, found by type.
        ListView more = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        idle();
        // Item 1 saves the image. Item 2 asks for the original, which this user is refused, and
        // the membership page opens instead.
        more.performItemClick(null, 1, 1);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        more.performItemClick(null, 2, 2);
        assertEquals("请先开通会员", ShadowToast.getTextOfLatestToast());
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Closes the browser so the following steps act on main again.
        browser.finish();
        // F7: the own post's menu edits it; an empty text is refused
        main.findViewById(R.id.img_menu).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        EditPostActivity edit = start(EditPostActivity.class, nextStarted(main));
        ((EditText) edit.findViewById(R.id.comment_content)).setText(" ");
        edit.findViewById(R.id.submit_comment).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("内容不可为空"));
        ((EditText) edit.findViewById(R.id.comment_content)).setText("床前看月光");
        edit.findViewById(R.id.submit_comment).performClick();
        idle();
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // The editor hands the updated post back in its result intent, and the new text is read
        // through getQuote.
        assertEquals("床前看月光", ((LikePost) shadowOf(edit).getResultIntent().getParcelableExtra("post")).getQuote());
        // F1: channel page 1 loads its own posts; re-tapping 精选 filters page 0 (语音)
        LinearLayout tabs = (LinearLayout) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals("c1", last("getChannelPosts2").get("channelId"));
        // The first tap returns to tab 0; the second tap on the already-selected tab opens its
        // filter menu.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(0).performClick();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, 1, 1);
        idle();
        // The filter sends one fixed channel id as the channelIds list.
        assertEquals(Arrays.asList("56ebd9e57db2a20052ff4c96"), last("getSelectedPosts2").get("channelIds"));
        // F2: the 关注 header tab shows getUserFeeds2, also a post that has no "selected" field
        assertEquals("关注", ((TextView) main.findViewById(R.id.channel)).getText().toString());
        // Tapping the header tab switches to the followed feed served by getUserFeeds2.
        main.findViewById(R.id.channel).performClick();
        idle();
        assertTrue(texts(main.findViewById(R.id.homePager)).contains("春眠不觉晓"));
        assertTrue(texts(main.findViewById(R.id.homePager)).contains("夜来风雨声"));
        // Back on the featured page, the subscription icon opens the channel circle.
        main.findViewById(R.id.selected).performClick();
        main.findViewById(R.id.day_img_subsc).performClick();
        assertEquals(ChannelCircleActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // F1: with the subscriptions unreachable and none saved, the featured channel still shows
        AVCloud.setFunctionResult("getMySubscribedChannels", new AVException(1, "down"));
        main = start(MainActivity.class, null);
        main.findViewById(R.id.tab2).performClick();
        idle();
        assertTrue(texts(main.findViewById(R.id.homePager)).contains("床前明月光"));
        // F2: the topic pager's 关注 tab turns to the followed feed
        FragmentSelected topics = new FragmentSelected();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics).commitNow();
        topics.getView().findViewById(R.id.followed).performClick();
        idle();
        // The followed tab is pager item 1.
        assertEquals(1, topics.vp.getCurrentItem());
        assertTrue(texts(topics.vp).contains("春眠不觉晓"));
    }

    @Test
    public void joinLeaveAndOpenChannel() {
        // Seeds one channel kind and two channels: the first is not yet joined and open to
        // posting, and the second, c2, is already subscribed.
        seed("{\"classes\":{" + USER + "},\"functions\":{"
                + "\"getAllChannelKinds\":[{\"__type\":\"Object\",\"className\":\"ChannelKind\",\"objectId\":\"k1\",\"name\":\"书画\"}],"
                + "\"getChannels\":[{\"__type\":\"Object\",\"className\":\"Channel\",\"objectId\":\"56ebd9b4816dfa0052dc3618\",\"name\":\"写字\",\"allowPublish\":true},"
                + "{\"__type\":\"Object\",\"className\":\"Channel\",\"objectId\":\"c2\",\"name\":\"绘画\",\"subscribed\":true}]}}");
        logIn("13800000000", "pw");
        ChannelCircleActivity circle = start(ChannelCircleActivity.class, null);
        RecyclerView right = circle.findViewById(R.id.right_recyl);
        assertTrue(texts(circle.findViewById(R.id.left_recyl)).contains("书画"));
        // Row 0 is the unjoined channel; joining calls subscribeChannel and relabels its button.
        right.getChildAt(0).findViewById(R.id.chan_join).performClick();
        idle();
        assertEquals("56ebd9b4816dfa0052dc3618", last("subscribeChannel").get("channelId"));
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已加入|", texts(right.getChildAt(0).findViewById(R.id.chan_join)));
        // Row 1 is already joined, so tapping its button asks for confirmation, and only the
        // positive button unsubscribes.
        right.getChildAt(1).findViewById(R.id.chan_join).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出频道吗", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("c2", last("unsubscribeChannel").get("channelId"));
        // the channel page: newest posts of this channel, and its create button opens the writer
        right.getChildAt(0).performClick();
        ChannelDetailActivity detail = start(ChannelDetailActivity.class, nextStarted(circle));
        assertEquals("写字", ((TextView) detail.findViewById(R.id.ch_name)).getText());
        assertEquals("56ebd9b4816dfa0052dc3618", last("getChannelPosts2").get("channelId"));
        detail.findViewById(R.id.ch_add).performClick();
        Intent write = nextStarted(detail);
        assertEquals(NormalWriteActivity.class.getName(), write.getComponent().getClassName());
        // The writer is started with needImg set.
        assertTrue(write.getBooleanExtra("needImg", false));
    }
}
