/*
 * Covers the tag flow: a tag's posts page and its jump to the tag square, then the square used as
 * a picker from the writer (hot tags, search by name, creating a missing tag), ending with the
 * created tag returned as the square's result. Cloud function replies are seeded per function
 * name, and last reads the parameters each function was called with.
 */
package com.daltetec.com.xichuangzhu.community;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.topic.CreateTagActivity;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.daltetec.com.xichuangzhu.community.FeedTest.USER;
import static com.daltetec.com.xichuangzhu.community.FeedTest.last;
import static com.daltetec.com.xichuangzhu.community.FeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagTest extends AppTestBase {
    /**
     * Tag object template filled as objectId, then name. postCount is always 2.
     */
    static final String TAG = "{\"__type\":\"Object\",\"className\":\"PostTag\",\"objectId\":\"%s\",\"name\":\"%s\",\"postCount\":2}";

    @Test
    public void tagPostsSquareSearchAndCreate() {
        // Tag t1 exists with creator u1. The hot-tags and search functions both answer with t1,
        // and createPostTag answers with a new tag t2 named "中秋月".
        seed("{\"classes\":{" + USER + ",\"PostTag\":[{\"objectId\":\"t1\",\"name\":\"中秋\",\"creator\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}]},\"functions\":{\"getHotPostTags\":[" + String.format(TAG, "t1", "中秋") + "],"
                + "\"searchPostTagsByName\":[" + String.format(TAG, "t1", "中秋") + "],"
                + "\"createPostTag\":" + String.format(TAG, "t2", "中秋月") + "}}");
        logIn("13800000000", "pw");
        // Only the id is set on this tag, yet the posts request is made with tagId t1.
        PostTag tag = (PostTag) AVObject.createWithoutData("PostTag", "t1");
        TagPostsActivity posts = start(TagPostsActivity.class, new Intent().putExtra("postTag", tag));
        assertEquals("t1", last("getLatestPostsByTag").get("tagId"));
        assertEquals("诗人发起", ((TextView) posts.findViewById(R.id.tag_user)).getText().toString());
        posts.findViewById(R.id.channel_sq).performClick();
        assertEquals(TagSquareActivity.class.getName(), nextStarted(posts).getComponent().getClassName());
        // the picker as the writer opens it: hot tags, search, create a missing one
        TagSquareActivity square = start(TagSquareActivity.class, new Intent().putExtra("from", "create"));
        assertTrue(texts(square.findViewById(R.id.vpLine)).contains("# 中秋"));
        ((EditText) square.findViewById(R.id.search_edit)).setText("中秋月");
        // Setting the search text fires searchPostTagsByName with that text; idle lets the call go
        // out before it is checked.
        idle();
        assertEquals("中秋月", last("searchPostTagsByName").get("name"));
        square.findViewById(R.id.create_text).performClick();
        Intent toCreate = nextStarted(square);
        // The create screen's title field is filled in from the search text carried in the
        // square's intent.
        CreateTagActivity create = start(CreateTagActivity.class, new Intent(toCreate));
        assertEquals("中秋月", ((EditText) create.findViewById(R.id.tag_title)).getText().toString());
        ((EditText) create.findViewById(R.id.tag_title)).setText("  ");
        create.findViewById(R.id.tag_confirm).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.tag_title)).setText("中秋月");
        ((EditText) create.findViewById(R.id.tag_desc)).setText("赏月");
        create.findViewById(R.id.tag_confirm).performClick();
        idle();
        assertEquals("赏月", last("createPostTag").get("desc"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The create screen's result is fed back to the square. The square puts the new tag t2
        // into its own result and finishes, handing the tag on to its caller.
        Intent made = shadowOf(create).getResultIntent();
        shadowOf(square).receiveResult(toCreate, Activity.RESULT_OK, made);
        assertEquals("t2", ((PostTag) shadowOf(square).getResultIntent().getParcelableExtra("postTag")).getObjectId());
        assertTrue(square.isFinishing());
    }
}
