/*
 * Exercises another user's home page and the actions it leads to: header counters and the posts
 * tab, follow and unfollow, report and block, and private and group chat. Every test seeds HOME,
 * where u1 is the viewer who logs in and u5 owns the page; the seed also holds a BlockUser row
 * from u1 to u5 and a _Follower row with user u1 and follower u5. Results are checked three ways:
 * by reading views, by the last call recorded in AVCloud.calls(), and by querying stored rows
 * after idle(). Helpers from LoginTest and ProfileTest do the clicks, pop-up menu choices and row
 * lookups.
 */
package com.daltetec.com.xichuangzhu.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.BlackListActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.FriendsDiscussActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.UserFollFansActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.activity.LCIMSettingActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import static com.daltetec.com.xichuangzhu.account.LoginTest.*;
import static com.daltetec.com.xichuangzhu.account.ProfileTest.menu;
import static org.junit.Assert.*;

public class HomePageTest extends AppTestBase {
    /**
     * u5's counts 3, 7, 4 and 1 are distinct, so the header check can tell the fields apart. The
     * UserChannelStatistic row gives channel c1 two posts for the filter menu. The functions part
     * fixes the results of getUserPosts2 and getUserRelationData, and followed false makes the
     * follow button start unfollowed.
     */
    private static final String HOME = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"李白\",\"mobilePhoneNumber\":\"13800000001\",\"password\":\"secret1\"},"
            + "{\"objectId\":\"u5\",\"username\":\"杜牧\",\"avatar\":{\"__type\":\"File\",\"url\":\"http://img/u5.jpg\"},\"chatEnabled\":true,\"postsCount\":2,\"receivedLikesCount\":7,\"followeesCount\":3,"
            + "\"followersCount\":4,\"publicListsCount\":1,\"gender\":2,\"province\":\"江苏\",\"city\":\"苏州\"}],"
            + "\"Channel\":[{\"objectId\":\"c1\",\"name\":\"诗词\"}],"
            + "\"UserChannelStatistic\":[{\"objectId\":\"s1\",\"postsCount\":2,\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u5\"},"
            + "\"channel\":{\"__type\":\"Pointer\",\"className\":\"Channel\",\"objectId\":\"c1\"}}],"
            + "\"BlockUser\":[{\"objectId\":\"b1\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"},"
            + "\"targetUser\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u5\"}}],"
            + "\"_Follower\":[{\"objectId\":\"f1\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"},"
            + "\"follower\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u5\"}}]},"
            + "\"functions\":{\"getUserPosts2\":[{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"createdAt\":\"2018-01-01T00:00:00.000Z\",\"content\":\"停车坐爱枫林晚\",\"selected\":false,"
            + "\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u5\"}}],\"getUserRelationData\":{\"blocked\":false,\"blockedBy\":false,\"followed\":false,\"followedBy\":true}}}";

    private static MyHomePageActivity openHome() {
        // stored() queries u5 from the store, so the seed must be loaded before openHome runs;
        // flag is passed as false.
        return start(MyHomePageActivity.class, new Intent().putExtra("user", stored("_User", "u5")).putExtra("flag", false));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The most recent cloud call as text, name then params, e.g. "reportUser {reason=0,
     * targetUserId=u5}". It throws when no call has been recorded.
     */
    private static String lastCall() {
        return AVCloud.calls().get(AVCloud.calls().size() - 1).toString();
    }

    /**
     * Unlike findText, this matches when the text only contains the string. The first hit in
     * depth-first order wins.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void userHomePage() {
        seed(HOME);
        logIn("13800000001", "secret1");
        MyHomePageActivity home = openHome();
        View header = home.findViewById(R.id.userheader);
        assertEquals("杜牧", text(home, R.id.title_text));
        // In order: attention_num, like_num, fans_num and poetry_num show the seed's
        // followeesCount 3, receivedLikesCount 7, followersCount 4 and publicListsCount 1.
        assertEquals("3 7 4 1", text(header, R.id.attention_num) + " " + text(header, R.id.like_num) + " "
                + text(header, R.id.fans_num) + " " + text(header, R.id.poetry_num));
        // Built from the seed's gender 2, province and city.
        assertEquals("女 · 江苏 苏州", text(header, R.id.user_region));
        header.findViewById(R.id.like_line).performClick();
        // Tapping the likes counter shows a toast containing the name and the count 7.
        assertEquals("杜牧共获赞7次", ShadowToast.getTextOfLatestToast());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.my_tab);
        // The first tab label carries postsCount 2.
        assertEquals("创作 2", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
        // Both loads go out when the page opens. The params echo the seed's ids, with paging at 15
        // per page from page 1.
        assertTrue(AVCloud.calls().toString().contains("getUserPosts2 {perPage=15, page=1, userId=u5}"));
        assertTrue(AVCloud.calls().toString().contains("getUserRelationData {targetUserId=u5, userId=u1}"));
        assertEquals("+ 关注", text(home, R.id.attention_txt));
        // re-tapping the posts tab filters them by channel
        tabs.getTabAt(0).select();
        idle();
        menu(1);
        assertEquals("诗词 2", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
        assertTrue(lastCall().contains("getUserPosts2") && lastCall().contains("channelId=c1"));
        header.findViewById(R.id.fans_line).performClick();
        Intent fans = nextStarted(home);
        assertEquals(UserFollFansActivity.class.getName(), fans.getComponent().getClassName());
        // The fans counter opens UserFollFansActivity with type 1.
        assertEquals(1, fans.getIntExtra("type", 0));
    }

    /**
     * Counts the stored _Follower rows whose user is u5; the callback's value is read after
     * idle().
     */
    private static int followers() {
        final int[] n = new int[1];
        new AVQuery<>("_Follower").whereEqualTo("user", AVObject.createWithoutData("_User", "u5")).countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                n[0] = i;
            }
        });
        idle();
        return n[0];
    }

    @Test
    public void followAndUnfollow() {
        seed(HOME);
        MyHomePageActivity home = openHome();
        // The click goes to the text's parent view, not to the text itself.
        View follow = (View) home.findViewById(R.id.attention_txt).getParent();
        follow.performClick();
        // With no one logged in, the follow tap opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        logIn("13800000001", "secret1");
        // A fresh page is opened after logging in, and the clicks go to that page.
        home = openHome();
        follow = (View) home.findViewById(R.id.attention_txt).getParent();
        follow.performClick();
        idle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", text(home, R.id.attention_txt));
        // Following writes exactly one _Follower row for u5. Unfollowing needs the dialog's
        // positive button, after which the count is back to 0.
        assertEquals(1, followers());
        follow.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, followers());
    }

    @Test
    public void reportBlockAndUnblock() throws Exception {
        seed(HOME);
        logIn("13800000001", "secret1");
        MyHomePageActivity home = openHome();
        // Opens the action menu, then picks from two menus in a row, menu(0) and then menu(5). The
        // resulting call is checked exactly, params included.
        click(home, R.id.button_one);
        menu(0);
        menu(5);
        assertEquals("reportUser {reason=0, targetUserId=u5}", lastCall());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        click(home, R.id.button_one);
        menu(1);
        // The same button and menu(1) now block u5.
        assertEquals("blockUser {targetUserId=u5, userId=u1}", lastCall());
        assertEquals("加入黑名单成功", ShadowToast.getTextOfLatestToast());
        click(home, R.id.button_one);
        // Once blocked, the menu offers the deleteblack string, and the same index unblocks.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.deleteblack)));
        menu(1);
        assertEquals("unblockUser {targetUserId=u5, userId=u1}", lastCall());
        assertEquals("移除黑名单成功", ShadowToast.getTextOfLatestToast());
        // the black list, and a swipe that unblocks
        BlackListActivity black = ProfileTest.fromMe(R.id.my_black, BlackListActivity.class);
        RecyclerView list = (RecyclerView) black.findViewById(R.id.black_list);
        assertNotNull(withText(list, "杜牧"));
        // The swipe callback is the private field callback. Calling its onSwiped on row 0 with
        // START replaces a real drag gesture.
        Field f = BlackListActivity.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(black)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertEquals("unblockUser {targetUserId=u5, userId=u1}", lastCall());
        assertEquals("移除黑名单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateAndGroupChat() {
        seed(HOME);
        logIn("13800000001", "secret1");
        // The chat client is opened as u1 before the page is shown; the callback ignores the
        // result.
        LCChatKit.getInstance().open("u1", new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        MyHomePageActivity home = openHome();
        click(home, R.id.button_two);
        Intent i = nextStarted(home);
        // button_two starts a private chat whose peer is u5.
        assertEquals("u5", i.getStringExtra(LCIMConstants.PEER_ID));
        LCIMConversationActivity chat = start(LCIMConversationActivity.class, i);
        // The settings entry is found by its visible text and starts LCIMSettingActivity.
        withText(chat.getWindow().getDecorView(), "设置").performClick();
        LCIMSettingActivity setting = start(LCIMSettingActivity.class, nextStarted(chat));
        assertEquals("杜牧", text(setting, R.id.user_name));
        click(setting, R.id.lcim_report);
        // Reporting from chat settings sends no reason, unlike the report from the home page menu.
        assertEquals("reportUser {targetUserId=u5}", lastCall());
        ((ToggleButton) setting.findViewById(R.id.black_togg)).setChecked(true);
        idle();
        assertEquals("blockUser {targetUserId=u5, userId=u1}", lastCall());
        ((ToggleButton) setting.findViewById(R.id.notify_togg)).setChecked(true);
        idle();
        String convId = setting.getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID);
        assertTrue(AVIMClient.getInstance("u1").getConversation(convId).get("mu").toString().contains("u1"));
        // group chat with a follower
        FriendsDiscussActivity friends = start(FriendsDiscussActivity.class, null);
        ListView lv = (ListView) friends.findViewById(R.id.attention_list_view);
        // Picking the first row raises the count in the action text to 1. Starting the chat then
        // creates a group named after both users, the viewer first.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("发起群聊(1)", text(friends, R.id.action_text));
        click(friends, R.id.action_text);
        String group = nextStarted(friends).getStringExtra(LCIMConstants.CONVERSATION_ID);
        assertEquals("李白,杜牧", AVIMClient.getInstance("u1").getConversation(group).get("name"));
    }
}
