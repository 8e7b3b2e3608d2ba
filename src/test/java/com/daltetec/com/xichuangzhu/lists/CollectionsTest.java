/*
 * Drives the collection screens in Robolectric: it clicks through from the Me tab, sets the reply
 * of each named cloud function with AVCloud.setFunctionResult before the screen that calls it
 * starts, and then checks on-screen text, toasts, launched intents and the params the app sent.
 * Each launched intent is caught with nextStarted and passed to start by hand, so the next screen
 * gets exactly the extras the app put in. texts flattens a view tree into one string so a test can
 * check both content and order, and last reads back the params of a cloud call. PoetryListTest,
 * PlanTest and QuizTest import both helpers. user() runs before each test, so every test starts
 * with user u1 seeded and logged in.
 */
package com.daltetec.com.xichuangzhu.lists;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteCollectionActivity;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;

import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionsTest extends AppTestBase {

    /**
     * Walks the tree depth-first in child order and appends the text of each shown TextView
     * followed by '|'. Buttons are TextViews, so their labels are included. For example, a layout
     * holding TextViews "a" and "b" gives "a|b|". Because the text comes out in tree order,
     * indexOf comparisons can check what comes first on screen.
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // isShown is false when the view or any ancestor is not visible, so hidden placeholders
        // never match an assertion.
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String texts(Activity a) {
        // Starting at the decor view covers the whole activity window, including its action bar.
        // Dialogs have their own windows, so callers pass a dialog's decor view directly.
        return texts(a.getWindow().getDecorView());
    }

    @Before
    public void user() {
        // seed maps each class name to its rows. This gives every test a _User row u1 whose phone
        // number and password match the logIn call that follows.
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"读者\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}]}}");
        logIn("13800000000", "pw");
    }

    @Test
    public void collectedQuotesFromMeTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.my_collect).performClick();
        // nextStarted returns the intent the activity launched. Asserting its component checks the
        // navigation without actually running the next screen.
        Intent hub = nextStarted(main);
        assertEquals(MyCollectionActivity.class.getName(), hub.getComponent().getClassName());
        MyCollectionActivity coll = start(MyCollectionActivity.class, hub);
        coll.findViewById(R.id.collect_ex).performClick();
        Intent quotes = nextStarted(coll);
        assertEquals(QuoteCollectionActivity.class.getName(), quotes.getComponent().getClassName());
        // The reply is set before QuoteCollectionActivity starts because that screen loads on
        // start. The reply lists quoteId 4 before quoteId 1.
        AVCloud.setFunctionResult("getLikedQuotes", new JSONArray("[{\"__type\":\"Object\",\"className\":\"LikeQuote\",\"objectId\":\"l1\",\"quoteId\":4},"
                + "{\"__type\":\"Object\",\"className\":\"LikeQuote\",\"objectId\":\"l2\",\"quoteId\":1}]"));
        QuoteCollectionActivity act = start(QuoteCollectionActivity.class, quotes);
        String shown = texts(act);
        // Both quote texts must appear in the same order as the reply. If the second text were
        // missing, its indexOf would be -1 and the order check would fail. The message argument is
        // the full screen text, so a failure shows what was displayed.
        assertTrue(shown, shown.indexOf("但愿人长久") >= 0 && shown.indexOf("但愿人长久") < shown.indexOf("举头望明月"));
    }

    @Test
    public void collectedWorksAuthorsAndLists() throws Exception {
        // Both replies are registered up front: the list load runs on start, and unlikeWork runs
        // later from the dialog.
        AVCloud.setFunctionResult("getLikedWorks2", new JSONArray("[{\"__type\":\"Object\",\"className\":\"Work\",\"objectId\":\"w1\",\"title\":\"静夜思\",\"authorName\":\"李白\",\"dynasty\":\"唐\",\"content\":\"床前明月光，疑是地上霜。\"}]"));
        AVCloud.setFunctionResult("unlikeWork", new JSONObject("{\"succeeded\":true}"));
        WorksCollectionActivity works = start(WorksCollectionActivity.class, null);
        assertTrue(texts(works).contains("静夜思"));
        RecyclerView rv = (RecyclerView) works.findViewById(R.id.fw_recycle);
        rv.getChildAt(0).performLongClick();
        // Long-pressing the first row opens an AlertDialog, and item 0 is the unlike action.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // idle runs the pending callbacks, so the toast and the adapter change exist before the
        // assertions below.
        idle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("w1", last("unlikeWork").get("workId"));
        // A count of 0 shows the row was removed from the adapter after the unlike succeeded.
        assertEquals(0, rv.getAdapter().getItemCount());

        AVCloud.setFunctionResult("getLikedAuthors", new JSONArray("[{\"__type\":\"Object\",\"className\":\"LikeAuthor\",\"objectId\":\"k1\",\"author\":{\"__type\":\"Object\",\"className\":\"Author\",\"objectId\":\"a4\",\"name\":\"苏轼\"}}]"));
        // The "type" extra picks what CollectReviewActivity shows: 3 here gives liked authors, and
        // 4 below gives liked lists.
        CollectReviewActivity authors = start(CollectReviewActivity.class, new Intent().putExtra("type", 3));
        assertTrue(texts(authors).contains("苏轼"));

        // Filling the LIKE template with KID→k2, LID→l1 and NAME→边塞诗 gives a LikeList k2 that
        // wraps the List l1.
        AVCloud.setFunctionResult("getLikedLists", new JSONArray("[" + LIKE.replace("KID", "k2").replace("LID", "l1").replace("NAME", "边塞诗") + "]"));
        CollectReviewActivity lists = start(CollectReviewActivity.class, new Intent().putExtra("type", 4));
        assertTrue(texts(lists).contains("边塞诗"));
        RecyclerView lrv = (RecyclerView) lists.findViewById(R.id.po_collect_recy);
        lrv.getChildAt(0).findViewById(R.id.pl_root).performClick();
        Intent open = nextStarted(lists);
        assertEquals(PoetryListActivity.class.getName(), open.getComponent().getClassName());
        // The opened list must be the nested List l1, not the LikeList k2 that wraps it.
        assertEquals("l1", ((PoetryList) open.getParcelableExtra("poetryList")).getObjectId());
    }

    /** The params of the last call of a cloud function. */
    public static java.util.Map<String, Object> last(String fn) {
        // Every recorded call is scanned and p is overwritten on each match, so the latest call
        // wins. If no call has that name, the method returns null, and a following get(...) throws
        // NullPointerException.
        Object p = null;
        for (AVCloud.Call c : AVCloud.calls()) if (c.name.equals(fn)) p = c.params;
        return (java.util.Map<String, Object>) p;
    }

    @Test
    public void removeAndReorderCollectedLists() throws Exception {
        // The store row for k3 starts at showOrder 5, so the final check can see the app rewrite
        // it.
        seed("{\"classes\":{\"LikeList\":[{\"objectId\":\"k3\",\"showOrder\":5}]}}");
        // Two liked lists arrive in this order: k2/l1 "边塞诗", then k3/l2 "田园诗".
        AVCloud.setFunctionResult("getLikedLists", new JSONArray("[" + LIKE.replace("KID", "k2").replace("LID", "l1").replace("NAME", "边塞诗") + ","
                + LIKE.replace("KID", "k3").replace("LID", "l2").replace("NAME", "田园诗") + "]"));
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.my_plist).performClick();
        MyPoetryListActivity act = start(MyPoetryListActivity.class, nextStarted(main));
        ((ViewPager) act.findViewById(R.id.plist_vp)).setCurrentItem(1);
        idle();
        assertTrue(texts(act).contains("收藏的诗单 2"));
        // plist_edit switches the rows into edit mode, which exposes del_btn.
        act.findViewById(R.id.plist_edit).performClick();
        idle();
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.po_collect_recy);
        // The failing reply comes first: "删除失败" is shown and the row stays, so the next click
        // still hits k2 in row 0.
        AVCloud.setFunctionResult("unlikeList", new JSONObject("{\"succeeded\":false}"));
        rv.getChildAt(0).findViewById(R.id.del_btn).performClick();
        idle();
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        AVCloud.setFunctionResult("unlikeList", new JSONObject("{\"succeeded\":true}"));
        rv.getChildAt(0).findViewById(R.id.del_btn).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The param is the listId l1 of the nested list, not the like's id k2.
        assertEquals("l1", last("unlikeList").get("listId"));
        assertTrue(texts(act).contains("收藏的诗单 1"));
        // Pressing plist_edit again leaves edit mode and saves the order. k3 is now the only row,
        // at position 0, so its showOrder goes from 5 to 0.
        act.findViewById(R.id.plist_edit).performClick();
        idle();
        assertEquals(0, PoetryListTest.rows("LikeList", "k3").get(0).getInt("showOrder"));
    }

    /**
     * Callers fill the KID, LID and NAME placeholders with String.replace. The replace is
     * case-sensitive, so "className" is left untouched. worksCount is always 3.
     */
    static final String LIKE = "{\"__type\":\"Object\",\"className\":\"LikeList\",\"objectId\":\"KID\",\"list\":{\"__type\":\"Object\",\"className\":\"List\",\"objectId\":\"LID\",\"name\":\"NAME\",\"worksCount\":3}}";
}
