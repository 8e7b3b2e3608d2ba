/*
 * Drives the post detail screens against seeded data: showing a post with its comments, opening
 * the likers and tippers lists, liking, collecting, reporting, sharing, writing a comment with an
 * @mention and a saved draft, upvoting, and the comment menu. Each test seeds fresh JSON, logs in
 * as u2, starts the activity, clicks views, and calls idle before asserting so queued background
 * work has finished. The helpers menu, shareMore, count and comments are static so other tests can
 * reuse them; WriteTest imports menu.
 */
package com.daltetec.com.xichuangzhu.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.AVQuery;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daltetec.com.xichuangzhu.community.FeedTest.find;
import static com.daltetec.com.xichuangzhu.community.FeedTest.last;
import static com.daltetec.com.xichuangzhu.community.FeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends AppTestBase {
    /**
     * u1 is the post's author. Only u2 has a phone and password, so logIn("13800000000", "pw")
     * makes u2 the current user, who is also the author of comment c1.
     */
    static final String USERS = "\"_User\":[{\"objectId\":\"u1\",\"username\":\"李白\"},{\"objectId\":\"u2\",\"username\":\"读者\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}]";
    /**
     * The post starts with likesCount 2. That is why the likers line reads "2 人赞过" and one like
     * raises the count to 3.
     */
    static final String POST = "\"Post\":[{\"objectId\":\"p1\",\"text\":\"床前明月光\",\"selected\":false,\"likesCount\":2,\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}]";
    /**
     * Canned success body, given as the reply of the cloud functions that only need to succeed.
     */
    static final String OK = "{\"succeeded\":true}";

    /**
     * Clicks the row at the given position in the ListView inside the most recent dialog, passing
     * the position as both position and id. The caller must first open the menu so the latest
     * dialog is the right one. The idle afterwards lets the click's handler and any background
     * call finish.
     */
    static void menu(int item) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, item, item);
        idle();
    }

    /**
     * Clicks the first view in the latest dialog whose text contains "更多". found.get(0) throws if
     * the sheet has no such view.
     */
    static void shareMore() {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        sheet.findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void openLikeCollectReportAndShare() {
        // Comment c1 is by u2 on p1. The functions block gives likePost and collectPost the OK
        // reply.
        seed("{\"classes\":{" + USERS + "," + POST + ",\"PostComment\":[{\"objectId\":\"c1\",\"content\":\"好诗\",\"hide\":false,"
                + "\"post\":{\"__type\":\"Pointer\",\"className\":\"Post\",\"objectId\":\"p1\"},\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u2\"}}]},"
                + "\"functions\":{\"likePost\":" + OK + ",\"collectPost\":" + OK + "}}");
        logIn("13800000000", "pw");
        CommentListAct act = start(CommentListAct.class, new Intent().putExtra("postId", "p1"));
        String shown = texts(act.getWindow().getDecorView());
        assertTrue(shown, shown.contains("床前明月光") && shown.contains("好诗"));
        // F4 the likers and tippers lines open their lists for the post
        findText(act.getWindow().getDecorView(), "2 人赞过").performClick();
        // Opening the likers list passes the post itself as a parcelable LikePost, not just its
        // id.
        Intent users = nextStarted(act);
        assertEquals(LikeUserListActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("p1", ((LikePost) users.getParcelableExtra("post")).getObjectId());
        findText(act.getWindow().getDecorView(), "0 人赞赏").performClick();
        // The tippers line carries type 2 in its intent.
        assertEquals(2, nextStarted(act).getIntExtra("type", 0));
        // F5 like
        act.findViewById(R.id.like_line).performClick();
        idle();
        assertEquals("p1", last("likePost").get("postId"));
        assertEquals("u2", last("likePost").get("userId"));
        // The count shown goes from the seeded 2 to 3 after the like call.
        assertEquals("3", ((TextView) act.findViewById(R.id.like_count)).getText().toString());
        // F7 menu: 收藏, then 举报 with a reason
        act.findViewById(R.id.img_more).performClick();
        menu(0);
        assertEquals("p1", last("collectPost").get("postId"));
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.img_more).performClick();
        // menu(1) opens the report option, which shows a second list of reasons. menu(2) then
        // picks the third reason, and that position 2 reaches reportPost as reason 3.
        menu(1);
        menu(2);
        assertEquals(3, last("reportPost").get("reason"));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // F8 share the link through the share sheet's 更多
        act.findViewById(R.id.img_share).performClick();
        // In the share sheet, item 0 shares the link. shareMore then opens a chooser whose intent
        // wraps the real send intent in EXTRA_INTENT.
        menu(0);
        shareMore();
        Intent sent = nextStarted(act).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(Utils.getShareUrl("p1")));
        // F8 share a picture of the post
        act.findViewById(R.id.img_share).performClick();
        // Item 1 shares a picture of the post, so the wrapped intent is typed image/jpeg instead
        // of carrying link text.
        menu(1);
        shareMore();
        sent = nextStarted(act).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", sent.getType());
    }

    /**
     * Turns the async count into a return value. The one-element array lets the anonymous callback
     * store its result, and idle lets that callback run before n[0] is read. If the callback has
     * not run, the result is 0.
     */
    static int count(String className) {
        final int[] n = new int[1];
        new AVQuery<AVObject>(className).countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                n[0] = i;
            }
        });
        idle();
        return n[0];
    }

    @Test
    public void commentReplyUpvoteAndDelete() {
        // addPostComment answers with an error object, so the submit fails and the test can check
        // the failure dialog and the draft prompt that follows.
        seed("{\"classes\":{" + USERS + "," + POST + ",\"PostComment\":[{\"objectId\":\"c1\",\"content\":\"好诗\",\"hide\":false,"
                + "\"post\":{\"__type\":\"Pointer\",\"className\":\"Post\",\"objectId\":\"p1\"},\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u2\"}}]},"
                + "\"functions\":{\"addPostComment\":{\"__type\":\"Error\",\"code\":1,\"error\":\"x\"}}}");
        AVUser me = logIn("13800000000", "pw");
        CommentListAct act = start(CommentListAct.class, new Intent().putExtra("postId", "p1"));
        act.findViewById(R.id.comm_write_line).performClick();
        AddCommentActivity add = start(AddCommentActivity.class, nextStarted(act));
        // Submitting with no text is refused with a dialog before any call is made.
        add.findViewById(R.id.submit_comment).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("内容不可为空"));
        ((EditText) add.findViewById(R.id.comment_content)).setText("好诗 ");
        add.findViewById(R.id.at_line).performClick();
        // The user picker's result hands back the logged-in user u2. That adds u2 to
        // includeUserIds and appends "@读者" to the text.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("user", me));
        add.findViewById(R.id.submit_comment).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交评论失败，请重试"));
        assertEquals(Arrays.asList("u2"), last("addPostComment").get("includeUserIds"));
        // The typed "好诗 " keeps its trailing space and the mention is appended after it: "好诗 " +
        // "@读者" gives "好诗 @读者".
        assertEquals("好诗 @读者", last("addPostComment").get("content"));
        // back offers to keep the draft, which the next comment screen shows again
        add.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要保存草稿吗？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        act.findViewById(R.id.comm_write_line).performClick();
        add = start(AddCommentActivity.class, nextStarted(act));
        assertEquals("好诗 @读者", ((EditText) add.findViewById(R.id.comment_content)).getText().toString());
        // upvote the own comment, then take it back
        ListView list = act.findViewById(R.id.comment_list);
        // The test takes list child 1 as the row of comment c1.
        View row = list.getChildAt(1);
        row.findViewById(R.id.upvotes_count).performClick();
        idle();
        // The upvote control toggles. The first click creates one UpvotePostComment row and the
        // second click removes it again.
        assertEquals(1, count("UpvotePostComment"));
        row.findViewById(R.id.upvotes_count).performClick();
        idle();
        assertEquals(0, count("UpvotePostComment"));
        // comment menu: reply, copy, delete own
        row.findViewById(R.id.img_menu).performClick();
        // In the comment menu, item 0 replies and opens a screen carrying the PostComment, item 1
        // copies the text, and item 3 deletes. Item 3 is reached here because c1 belongs to the
        // logged-in user.
        menu(0);
        assertEquals("c1", ((PostComment) nextStarted(act).getParcelableExtra("PostComment")).getObjectId());
        row.findViewById(R.id.img_menu).performClick();
        menu(1);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.img_menu).performClick();
        menu(3);
        // The delete removes c1 from storage, not only from the list.
        assertEquals(0, count("PostComment"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagerCommentDeleteRemovesThatComment() throws Exception {
        // Comment template filled as objectId, content, createdAt. c1 is given the later
        // createdAt, and it is listed first.
        String comment = "{\"objectId\":\"%s\",\"content\":\"%s\",\"hide\":false,\"createdAt\":\"%s\","
                + "\"post\":{\"__type\":\"Pointer\",\"className\":\"Post\",\"objectId\":\"p1\"},\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u2\"}}";
        seed("{\"classes\":{" + USERS + "," + POST + ",\"PostComment\":[" + String.format(comment, "c1", "第一条", "2018-01-02T00:00:00.000Z")
                + "," + String.format(comment, "c2", "第二条", "2018-01-01T00:00:00.000Z") + "]}}");
        logIn("13800000000", "pw");
        String p1 = "{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"text\":\"床前明月光\","
                + "\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}";
        // The pager is given one saved post under POST_LIST and is started at position 0 with the
        // same post as its extra.
        com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.save(org.robolectric.RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(p1)), "POST_LIST");
        CommentListVpAct act = start(CommentListVpAct.class, new Intent().putExtra("post", (LikePost) AVObject.parseAVObject(p1)).putExtra("position", 0));
        idle();
        ListView list = act.findViewById(R.id.comment_list);
        assertEquals("第一条|第二条|", comments(list));
        // the first comment's row menu deletes that comment, and it leaves the list
        shadowOf(list).performItemClick(1);
        menu(3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("PostComment"));
        // Only c2 remains in the adapter after the delete, so the list refreshes itself without
        // reloading the screen.
        assertEquals("第二条|", comments(list));
    }

    /**
     * Joins the content of every PostComment in the adapter, each followed by '|', and skips other
     * item types. An adapter with no comments gives "".
     */
    static String comments(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PostComment) sb.append(((PostComment) item).getCONTENT()).append('|');
        }
        return sb.toString();
    }
}
