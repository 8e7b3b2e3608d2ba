/*
 * Robolectric tests drive the discover tab, an activity topic, post collections and the
 * notification list against classes and cloud function results seeded as JSON. They then check the
 * rendered text, the intents started and the cloud calls recorded. The static helpers build that
 * JSON, read the screen back and fetch the last call, and TopicGameTest imports them. Each test
 * seeds before it starts an activity, so the first load already finds its data, and logs in first
 * wherever the screen behaves differently for a guest.
 */
package com.daltetec.com.xichuangzhu.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.*;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.TopicItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** G1, G2, G6, G7: the discover tab, an activity topic, post collections, messages. */
public class DiscoverTest extends AppTestBase {
    /**
     * U is a user embedded inline as the author of posts and replies, while USERS is the same user
     * as a class row with the phone and password that logIn takes. Both use objectId u1, so the
     * logged-in user and the seeded authors are one account.
     */
    public static final String U = o("_User", "u1", "'username':'小明'");
    public static final String USERS = "'_User':[{'objectId':'u1','username':'小明','mobilePhoneNumber':'13800000000','password':'pw'}]";
    /**
     * POST carries U as author and selected false; tests look for its text on screen to prove that
     * a post list loaded.
     */
    static final String POST = o("Post", "p1", "'text':'春眠不觉晓','selected':false,'user':" + U);

    /** A LeanCloud object as a cloud function returns it; quotes written ' for brevity. */
    public static String o(String cls, String id, String fields) {
        // fields is spliced in raw after a comma, so it must hold at least one 'key':value pair.
        // Every object gets the same createdAt, which is why screens that sort by date keep the
        // seeded order.
        return "{'__type':'Object','className':'" + cls + "','objectId':'" + id + "','createdAt':'2018-01-01T00:00:00.000Z'," + fields + "}";
    }

    /**
     * Every single quote becomes a double quote before seeding, so o("Post","p1","'text':'x'")
     * turns into valid JSON, and seeded text can never contain a literal apostrophe.
     */
    public static void s(String json) {
        seed(json.replace('\'', '"'));
    }

    /** The last cloud call, its parameters sorted by name. */
    public static String lastCall() {
        // Reads the end of the recorded call list, so it throws when no cloud call has been made
        // yet. The TreeMap sorts parameters by key, which makes a printed form such as
        // "getUserJielongs {page=1, perPage=20, topicId=t2, userId=u1}" stable whatever order the
        // app used.
        AVCloud.Call c = AVCloud.calls().get(AVCloud.calls().size() - 1);
        return c.name + " " + new java.util.TreeMap<>((java.util.Map<String, Object>) c.params);
    }

    /**
     * Walks the view tree depth first and appends each shown TextView's text plus '|'. Hidden
     * views add nothing, and an empty TextView still adds its bar, which is why expected strings
     * can contain "||".
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Returns the first TopicItemView child of topic_con whose kind matches, or null when the tab
     * has no such section; the caller's findViewById then throws. Kinds 2 and 3 match Topic kinds,
     * while 100 is the section the assertions show listing quizzes.
     */
    static TopicItemView section(MainActivity main, int kind) {
        ViewGroup con = main.topicFr.getView().findViewById(R.id.topic_con);
        for (int i = 0; i < con.getChildCount(); i++)
            if (con.getChildAt(i) instanceof TopicItemView && ((TopicItemView) con.getChildAt(i)).getKind() == kind) return (TopicItemView) con.getChildAt(i);
        return null;
    }

    @Test
    public void discoverTabShowsSectionsOpensThemAndFallsBackToCache() {
        // The same File pointer is appended to both seeded items as their cover.
        String cover = ",'cover':{'__type':'File','url':'http://x/c.png'}";
        s("{'functions':{'getTopicsByKind':[" + o("Topic", "t2", "'kind':2,'title':'春日接龙','itemsCount':12" + cover) + "],"
                + "'getQuizs':[" + o("Quiz", "q1", "'title':'唐诗测验','usersCount':7" + cover) + "]}}");
        // index 2 opens MainActivity on the discover tab; the controller is kept so the test can
        // destroy the activity and reopen it.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup();
        idle();
        MainActivity main = ctl.get();
        // itemsCount 12 must render as "12内容" and usersCount 7 as "7人参与".
        assertTrue(texts(section(main, 2)).contains("12内容"));
        assertTrue(texts(section(main, 100)).contains("7人参与"));
        ((ViewGroup) section(main, 2).findViewById(R.id.topic_line)).getChildAt(0).performClick();
        // The first child of topic_line is the one seeded topic, t2, and it must open the game
        // screen with the topic as a parcelable extra.
        Intent game = nextStarted(main);
        assertEquals(TopicGameDetActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("t2", ((TopicModel) game.getParcelableExtra("topic")).getObjectId());
        ((ViewGroup) section(main, 100).findViewById(R.id.topic_line)).getChildAt(0).performClick();
        assertEquals(RankListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Section 3 has nothing seeded, but its "more" row still opens TopicSubActivity with kind
        // 3.
        section(main, 3).findViewById(R.id.to_Line).performClick();
        Intent more = nextStarted(main);
        assertEquals(TopicSubActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getIntExtra("kind", 0));
        // count is preset to 2 so the assertions can show that tapping msg_line resets it to 0,
        // stores a read date and opens the list with type 0.
        main.count = 2;
        main.topicFr.getView().findViewById(R.id.msg_line).performClick();
        assertEquals(0, nextStarted(main).getIntExtra("type", -1));
        assertEquals(0, main.count);
        assertNotNull(SharedPreferenceUtils.get(main, SharedPreferenceUtils.Key_MSG_READ_DATE));
        // leaving saves each section under topic_<kind>; a failed load shows the saved one
        ctl.destroy();
        // Only getTopicsByKind fails, with an AVException, so any topic shown after reopening must
        // come from what the destroyed activity stored.
        AVCloud.setFunctionResult("getTopicsByKind", new AVException(1, "offline"));
        main = start(MainActivity.class, new Intent().putExtra("index", 2));
        assertTrue(texts(section(main, 2)).contains("12内容"));
    }

    @Test
    public void activityTopicCollectsAndLinksTheNewPost() {
        // Topic t1 has kind 1 and points at channel c9. checkLikeTopic false makes the collect
        // icon start off, and likeTopic true lets the tap switch it on.
        s("{'classes':{" + USERS + ",'Topic':[" + o("Topic", "t1", "'kind':1,'title':'征集春诗','itemsCount':3,'desc':'写春天',"
                + "'channel':{'__type':'Pointer','className':'Channel','objectId':'c9'}") + "]},"
                + "'functions':{'getLatestTopicPosts':[" + POST + "],'checkLikeTopic':false,'likeTopic':true}}");
        // Logging in before start means the first load already runs as u1.
        logIn("13800000000", "pw");
        TopicDetailActivity a = start(TopicDetailActivity.class, new Intent().putExtra("topicId", "t1"));
        String shown = texts(a.getWindow().getDecorView());
        // The kind 1 topic renders the label "征集" before its title, followed by its desc and the
        // seeded post.
        assertTrue(shown, shown.contains("征集|征集春诗|") && shown.contains("写春天") && shown.contains("春眠不觉晓"));
        a.findViewById(R.id.button_two).performClick();
        idle();
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.collection_on, shadowOf(((android.widget.ImageView) a.findViewById(R.id.button_two)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.writing_topic).performClick();
        // The writer is opened with the topic's channel id, c9, as an extra.
        Intent write = nextStarted(a);
        assertEquals(NormalWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("c9", write.getStringExtra("channelId"));
        Constant.staticPostID = "p9"; // what the writer leaves after saving
        // Delivering RESULT_OK for the writer intent is what makes the activity link the saved
        // post to the topic.
        shadowOf(a).receiveResult(write, Activity.RESULT_OK, null);
        idle();
        // The link is second to last because another cloud call follows it; its postId is the one
        // left in Constant.staticPostID.
        AVCloud.Call link = AVCloud.calls().get(AVCloud.calls().size() - 2);
        assertEquals("addPostToTopic", link.name);
        assertEquals("p9", ((java.util.Map) link.params).get("postId"));
    }

    @Test
    public void postCollectionListOpensCollectionAndLikesIt() {
        // allowSubmitPost is true and postsCount is 1; the list row must read name, author and "1
        // 创作".
        String pc = o("PostCollection", "pc1", "'name':'山水专辑','desc':'写山水','allowSubmitPost':true,'postsCount':1,'user':" + U);
        s("{'classes':{" + USERS + "},'functions':{'getSelectedPostCollections':[" + pc + "],'getPostCollectionPosts':[" + POST + "],"
                + "'checkLikePostCollection':false,'likePostCollection':true}}");
        logIn("13800000000", "pw");
        // Of the collection functions only getSelectedPostCollections is seeded, so the row shown
        // proves that type 0 loads from it.
        PostSubListActivity list = start(PostSubListActivity.class, new Intent().putExtra("type", 0));
        assertTrue(texts(list.getWindow().getDecorView()).contains("山水专辑|小明|1 创作|"));
        ((RecyclerView) list.findViewById(R.id.topic_rec_view)).getChildAt(0).performClick();
        // Built through a controller rather than start so the test can pause and resume it below.
        ActivityController<PostSubjectActivity> ctl = Robolectric.buildActivity(PostSubjectActivity.class, nextStarted(list)).setup();
        PostSubjectActivity p = ctl.get();
        idle();
        assertTrue(texts(p.getWindow().getDecorView()).contains("春眠不觉晓"));
        p.findViewById(R.id.post_coll).performClick();
        idle();
        assertEquals("likePostCollection", AVCloud.calls().get(AVCloud.calls().size() - 1).name);
        assertEquals(R.drawable.collection_on, shadowOf(((android.widget.ImageView) p.findViewById(R.id.post_coll)).getDrawable()).getCreatedFromResId());
        // a post published through "+" joins the collection on return, and the posts reload
        p.findViewById(R.id.day_img_add).performClick();
        // "+" opens a dialog, and its "原创" item starts NormalWriteActivity.
        findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "原创").performClick();
        assertEquals(NormalWriteActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        Constant.staticPostID = "np1"; // what the writer leaves after 发布成功
        // Pausing and resuming stands in for coming back from the writer. The resume sends
        // addPostToPostCollection and then getPostCollectionPosts, hence the indices 2 and 1 from
        // the end.
        ctl.pause().resume();
        idle();
        AVCloud.Call add = AVCloud.calls().get(AVCloud.calls().size() - 2);
        assertEquals("addPostToPostCollection {postCollectionId=pc1, postId=np1}", add.name + " " + new java.util.TreeMap<>((java.util.Map<String, Object>) add.params));
        assertEquals("getPostCollectionPosts", AVCloud.calls().get(AVCloud.calls().size() - 1).name);
    }

    @Test
    public void notificationsRouteByKindAndChatNeedsLogin() {
        // reply is TopicReply r1 by u1 inside topic t2 of kind 2, nested whole in the
        // notification.
        String reply = o("TopicReply", "r1", "'text':'床前明月光','user':" + U + ",'topic':" + o("Topic", "t2", "'kind':2,'title':'春日接龙'"));
        // n0 is a kind 1 notice with no user, and n1 is a kind 9 notice addressed to u1 that
        // carries the reply. A guest sees only n0; a logged-in u1 sees both.
        s("{'classes':{" + USERS + ",'UserNotification':[" + o("UserNotification", "n0", "'kind':1,'text':'系统公告','sender':" + U) + ","
                + o("UserNotification", "n1", "'kind':9,'user':{'__type':'Pointer','className':'_User','objectId':'u1'},'sender':" + U + ",'topicReply':" + reply) + "]}}");
        NotificationListAct guest = start(NotificationListAct.class, null);
        assertEquals(1, ((ListView) guest.findViewById(R.id.comment_list)).getCount());
        // As a guest, chat starts LoginActivity and the msg radio button stays checked.
        guest.findViewById(R.id.chat).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        assertEquals(R.id.msg, ((android.widget.RadioGroup) guest.findViewById(R.id.msg_radio_group)).getCheckedRadioButtonId());
        logIn("13800000000", "pw");
        NotificationListAct a = start(NotificationListAct.class, null);
        ListView lv = a.findViewById(R.id.comment_list);
        assertEquals(2, lv.getCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1); // newest first: equal dates keep store order
        Intent thread = nextStarted(a);
        // A kind 9 notice opens the reply's comment thread, tagged with "from" = "notify".
        assertEquals(TopicCommListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("notify", thread.getStringExtra("from"));
        a.findViewById(R.id.chat).performClick();
        // Once the user is logged in, chat shows the conversation panel instead.
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_conversation_line).getVisibility());
    }
}
