/*
 * Robolectric tests cover the topic games: the chain game's replies, ranks and one player's
 * history, replies sent from TopicCommentActivity with each server result code turned into a
 * dialog hint, and the comment thread under a reply. Each test seeds with DiscoverTest's helpers,
 * logs in, opens a screen, taps its write button and passes the started intent to submit. Results
 * are swapped between taps with AVCloud.setFunctionResult, so one open comment screen meets
 * several answers in turn.
 */
package com.daltetec.com.xichuangzhu.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daltetec.com.xichuangzhu.discover.DiscoverTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** G3, G4, G5: the chain / flying-flower games with ranks, submitting replies, a reply's comment thread. */
public class TopicGameTest extends AppTestBase {
    /**
     * REPLY nests topic t2 of kind 2. It serves as a latest reply, as a player's history and, once
     * parsed, as the reply whose thread is tested.
     */
    static final String REPLY = o("TopicReply", "r1", "'text':'床前明月光','user':" + U + ",'topic':" + o("Topic", "t2", "'kind':2,'title':'春日接龙'"));

    static String dialogText() {
        // Returns "" when no dialog has been shown, so a contains check fails instead of throwing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * The intent is taken from the previous screen, so the caller must first click whatever starts
     * TopicCommentActivity. idle lets the cloud answer arrive before the caller asserts.
     */
    static TopicCommentActivity submit(Activity from, String text) {
        TopicCommentActivity c = start(TopicCommentActivity.class, nextStarted(from));
        ((EditText) c.findViewById(R.id.comment_content)).setText(text);
        c.findViewById(R.id.submit_comment).performClick();
        idle();
        return c;
    }

    @Test
    public void chainGameRanksPlayerHistoryAndServerHints() throws Exception {
        // getJielongTopicLatestReply supplies id r1 and the character 光 to follow; the first
        // addJielongTopicReply3 answer is result 3 with the new character 霜.
        s("{'classes':{" + USERS + ",'Topic':[" + o("Topic", "t2", "'kind':2,'subKind':0,'title':'春日接龙','itemsCount':12,'desc':'d'") + "]},"
                + "'functions':{'getLatestTopicReplies2':[" + REPLY + "],'getUserJielongs':[" + REPLY + "],"
                + "'getJielongReplyRanks':[" + o("JielongRank", "k1", "'user':" + U + ",'repliesCount':9") + "],"
                + "'getJielongTopicLatestReply':{'id':'r1','tips':'光'},'addJielongTopicReply3':{'result':3,'tips':'霜'}}}");
        logIn("13800000000", "pw");
        TopicGameDetActivity game = start(TopicGameDetActivity.class, new Intent().putExtra("topicId", "t2"));
        ViewPager vp = game.findViewById(R.id.topic_vp);
        // Page 0 of the pager lists replies, and page 1 lists the ranks.
        assertTrue(texts(vp.getChildAt(0)).contains("小明||床前明月光|"));
        // substring(2) drops the rank number and its bar, so "1|小明|9|" becomes "小明|9|".
        assertEquals("小明|9|", texts(vp.getChildAt(1)).substring(2)); // rank 1
        ((RecyclerView) vp.getChildAt(1).findViewById(R.id.topic_rec_view)).getChildAt(0).performClick();
        // Tapping a rank row opens that player's history, fetched as page 1 with 20 per page.
        GameHistoryActivity history = start(GameHistoryActivity.class, nextStarted(game));
        assertTrue(texts(history.getWindow().getDecorView()).contains("小明|9 接龙|"));
        assertEquals("getUserJielongs {page=1, perPage=20, topicId=t2, userId=u1}", lastCall());

        game.findViewById(R.id.writing_topic).performClick();
        // Two spaces count as empty, so the hint dialog appears.
        TopicCommentActivity c = submit(game, "  ");
        assertTrue(dialogText().contains("内容不可为空"));
        // The title names the character to follow, taken from the latest reply.
        assertEquals("接「光」", ((android.widget.TextView) c.findViewById(R.id.title_text)).getText().toString());
        ((EditText) c.findViewById(R.id.comment_content)).setText("光阴似箭");
        c.findViewById(R.id.submit_comment).performClick();
        idle();
        // latestReplyId and tips come from getJielongTopicLatestReply, not from the typed text.
        assertEquals("addJielongTopicReply3 {latestReplyId=r1, reply=光阴似箭, tips=光, topicId=t2}", lastCall());
        // Result 3 shows the failure hint built from the returned tips.
        assertTrue(dialogText().contains("接龙失败,请接「霜」"));
        // hints is indexed by result code; the empty entries at 0, 2 and 3 are never checked by
        // the loop below.
        String[] hints = {"", "未匹配到相关古诗词", "", "", "接龙内容至少 5 个字", "此句在不久前被人接过啦", "接龙开头不允许截断诗句", "接龙结尾不允许截断诗句", "不允许接自己的接龙"};
        for (int code : new int[] {1, 4, 5, 6, 7, 8}) {
            // Each code is forced in turn while the same comment screen stays open.
            AVCloud.setFunctionResult("addJielongTopicReply3", new JSONObject("{\"result\":" + code + "}"));
            c.findViewById(R.id.submit_comment).performClick();
            idle();
            assertTrue(hints[code], dialogText().contains(hints[code]));
        }
        assertTrue(lastCall(), lastCall().contains("tips=霜")); // the retry follows the new character
        AVCloud.setFunctionResult("addJielongTopicReply3", new JSONObject("{\"result\":0}"));
        // Result 0 gives the success toast, sets RESULT_OK and finishes the screen.
        c.findViewById(R.id.submit_comment).performClick();
        idle();
        assertEquals("接龙成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }

    @Test
    public void flyingFlowerAndPlainTopicReplies() throws Exception {
        // t3 is a flying-flower topic with keyword 花, and t1 is a plain kind 1 topic.
        // addFeihuaTopicReply answers result 2, and addTopicReply answers an Error object.
        s("{'classes':{" + USERS + ",'Topic':[" + o("Topic", "t3", "'kind':3,'title':'飞花令','keyword':'花','desc':'d'") + ","
                + o("Topic", "t1", "'kind':1,'title':'征集','desc':'d'") + "]},'functions':{'addFeihuaTopicReply':{'result':2},"
                + "'addTopicReply':{'__type':'Error','code':1,'error':'x'}}}");
        logIn("13800000000", "pw");
        TopicGameDetActivity game = start(TopicGameDetActivity.class, new Intent().putExtra("topicId", "t3"));
        // Index 0 holds because opening a kind 3 game makes this the first recorded call, a
        // request for the player's own ranks.
        assertEquals("getMyFeihuaReplyRanks", AVCloud.calls().get(0).name);
        game.findViewById(R.id.writing_topic).performClick();
        TopicCommentActivity c = submit(game, "花间一壶酒");
        assertEquals("addFeihuaTopicReply {keyword=花, reply=花间一壶酒, topicId=t3}", lastCall());
        // The hint follows the server's result code even though the sent text does contain 花.
        assertTrue(dialogText().contains("飞花内容必须包含「花」字"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Dismissing the hint dialog finishes the comment screen.
        assertTrue(c.isFinishing());

        // The plain topic is parsed straight from JSON and passed as the "topic" extra, skipping
        // the game screen.
        Object plain = AVObject.parseAVObject(o("Topic", "t1", "'kind':1,'title':'征集'").replace('\'', '"'));
        c = start(TopicCommentActivity.class, new Intent().putExtra("topic", (android.os.Parcelable) plain));
        ((EditText) c.findViewById(R.id.comment_content)).setText("春风");
        c.findViewById(R.id.submit_comment).performClick();
        idle();
        assertEquals("addTopicReply {text=春风, topicId=t1}", lastCall());
        // The Error answer shows a retry dialog and leaves the screen open.
        assertTrue(dialogText().contains("提交评论失败，请重试"));
        assertFalse(c.isFinishing());
    }

    static ListView menu() {
        // Searches the latest dialog's views breadth first; the list grows while it is scanned,
        // and null comes back when the dialog holds no ListView.
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<android.view.View> all = new java.util.ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ListView) return (ListView) all.get(i);
            if (all.get(i) instanceof android.view.ViewGroup)
                for (int k = 0; k < ((android.view.ViewGroup) all.get(i)).getChildCount(); k++) all.add(((android.view.ViewGroup) all.get(i)).getChildAt(k));
        }
        return null;
    }

    @Test
    public void replyThreadShowsCommentsCopiesAndAnswersOne() throws Exception {
        // getTopicReplyComments returns one comment, m1, by u1.
        s("{'classes':{" + USERS + "},'functions':{'getTopicReplyComments':[" + o("TopicReplyComment", "m1", "'text':'好句','user':" + U) + "]}}");
        logIn("13800000000", "pw");
        TopicReply reply = (TopicReply) AVObject.parseAVObject(REPLY.replace('\'', '"'));
        TopicCommListActivity a = start(TopicCommListActivity.class, new Intent().putExtra("topicReply", reply));
        // The row shows the reply's text, its age, two zero counts and an empty field, then the
        // comment's author and text.
        assertTrue(texts(a.getWindow().getDecorView()).contains("床前明月光|9年前|0|0||小明|好句|"));
        a.findViewById(R.id.topic_itemroot).performClick();
        // Tapping the comment row opens a menu whose item 1 copies the comment to the clipboard.
        menu().performItemClick(null, 1, 1); // 复制
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好句", ((android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.topic_itemroot).performClick();
        // Item 0 replies; the comment screen then targets m1 and its author u1 within topic t2 and
        // reply r1.
        menu().performItemClick(null, 0, 0); // 回复
        TopicCommentActivity c = submit(a, "谢谢");
        assertEquals("addTopicReplyComment {targetCommentId=m1, targetUserId=u1, text=谢谢, topicId=t2, topicReplyId=r1}",
                lastCall());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }
}
