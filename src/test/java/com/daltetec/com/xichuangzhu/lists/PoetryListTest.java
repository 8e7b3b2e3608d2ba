/*
 * Tests the poetry-list screens: a visitor liking and opening a list, the owner editing,
 * reordering and deleting their list and its works, and adding a work to a list from the work
 * detail page. The seeded store holds list l1 owned by u1, work w3, and ListWork links lw0, lw1
 * and lw2 with showOrder values. rows reads objects back from the store so a test can check what
 * the app wrote. menu, find and withText locate views inside dialogs. Replies for cloud functions
 * are set before the screen or tap that uses them.
 */
package com.daltetec.com.xichuangzhu.lists;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.support.v7.app.AlertDialog;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.EditPoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.daltetec.com.xichuangzhu.lists.CollectionsTest.last;
import static com.daltetec.com.xichuangzhu.lists.CollectionsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PoetryListTest extends AppTestBase {

    /**
     * Cloud reply with two links: lw1 → w1 (workId 1) and lw2 → w2 (workId 2). Neither includes
     * lw0.
     */
    static final String WORKS = "[{\"__type\":\"Object\",\"className\":\"ListWork\",\"objectId\":\"lw1\",\"work\":{\"__type\":\"Object\",\"className\":\"Work\",\"objectId\":\"w1\",\"workId\":1,\"title\":\"静夜思\",\"authorName\":\"李白\",\"dynasty\":\"唐\",\"content\":\"床前明月光，疑是地上霜。\"}},"
            + "{\"__type\":\"Object\",\"className\":\"ListWork\",\"objectId\":\"lw2\",\"work\":{\"__type\":\"Object\",\"className\":\"Work\",\"objectId\":\"w2\",\"workId\":2,\"title\":\"春晓\",\"authorName\":\"孟浩然\",\"dynasty\":\"唐\",\"content\":\"春眠不觉晓，处处闻啼鸟。\"}}]";

    @Before
    public void user() {
        // lw0 exists only in the store. The delete check in manageMyList uses it to show that
        // deleting a row does not remove a hidden link.
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"读者\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}],"
                + "\"List\":[{\"objectId\":\"l1\",\"name\":\"边塞诗\",\"worksCount\":2,\"secret\":false,\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}],"
                + "\"Work\":[{\"objectId\":\"w3\",\"title\":\"登鹳雀楼\",\"authorName\":\"王之涣\",\"dynasty\":\"唐\",\"content\":\"白日依山尽，黄河入海流。\"}],"
                + "\"ListWork\":[{\"objectId\":\"lw0\",\"showOrder\":2},{\"objectId\":\"lw1\",\"showOrder\":1},{\"objectId\":\"lw2\",\"showOrder\":0}]}}");
        logIn("13800000000", "pw");
    }

    /**
     * Queries one class by objectId. The callback fills out, and idle() makes the background find
     * finish before the method returns. Without that idle the list would come back empty. When
     * nothing matches, the result is empty, and the deletion checks rely on that size of 0.
     */
    public static List<AVObject> rows(String cls, String id) {
        final List<AVObject> out = new ArrayList<>();
        AVQuery.getQuery(cls).whereEqualTo("objectId", id).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                out.addAll(list);
            }
        });
        idle();
        return out;
    }

    static PoetryList list(String id) {
        // get(0) throws IndexOutOfBoundsException if no List row has that id, for example after
        // the list is deleted.
        return (PoetryList) rows("List", id).get(0);
    }

    /**
     * The works reply must exist before start because the screen loads on creation. isMe chooses
     * between the owner view and the visitor view.
     */
    static PoetryListActivity open(boolean isMe) throws Exception {
        AVCloud.setFunctionResult("getListWorks2", new JSONArray(WORKS));
        return start(PoetryListActivity.class, new Intent().putExtra("poetryList", list("l1")).putExtra("isMe", isMe));
    }

    /**
     * Clicks the given position in the first ListView of the latest dialog, then idles. Judging by
     * what the tests check next, 0 opens the editor, 2 starts reordering and 3 deletes the list.
     */
    static void menu(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = find(d.getWindow().getDecorView(), ListView.class);
        lv.performItemClick(null, item, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first view that is an instance of type, subclasses
     * included, or null if there is none.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void viewAndCollectAnotherUsersList() throws Exception {
        // The list starts as not liked, so the first tap on imag_collect likes it.
        AVCloud.setFunctionResult("checkLikeList", new JSONObject("{\"liked\":false}"));
        AVCloud.setFunctionResult("likeList", new JSONObject("{\"succeeded\":true}"));
        PoetryListActivity act = open(false);
        String shown = texts(act);
        assertTrue(shown, shown.contains("边塞诗") && shown.contains("静夜思") && shown.contains("春晓"));
        assertEquals("l1", last("getListWorks2").get("listId"));
        act.findViewById(R.id.imag_collect).performClick();
        idle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The second tap unlikes. The third tap, now with a failing likeList reply, shows "收藏失败",
        // which proves the unlike put the screen back into the not-liked state.
        act.findViewById(R.id.imag_collect).performClick();
        idle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        AVCloud.setFunctionResult("likeList", new JSONObject("{\"succeeded\":false}"));
        act.findViewById(R.id.imag_collect).performClick();
        idle();
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.pl_recyl);
        // Child 2 opens the pager at position 1 with workList ["1","2"]. So the works start at
        // child 1, and position counts only works: child 1 is w1 and child 2 is w2.
        rv.getChildAt(2).findViewById(R.id.pl_root).performClick();
        Intent pager = nextStarted(act);
        assertEquals(PoetryVpActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", -1));
        // String.valueOf on the ArrayList of workIds gives "[1, 2]".
        assertEquals("[1, 2]", String.valueOf(pager.getStringArrayListExtra("workList")));
    }

    @Test
    public void manageMyList() throws Exception {
        // the first link's work is gone: it is not shown, and each row still stands for its own link
        AVCloud.setFunctionResult("getListWorks2", new JSONArray(WORKS.replace("[{", "[{\"__type\":\"Object\",\"className\":\"ListWork\",\"objectId\":\"lw0\"},{")));
        // start is called directly instead of open(), which would overwrite the altered reply with
        // plain WORKS.
        PoetryListActivity act = start(PoetryListActivity.class, new Intent().putExtra("poetryList", list("l1")).putExtra("isMe", true));
        act.findViewById(R.id.img_more).performClick();
        menu(0);
        Intent edit = nextStarted(act);
        assertEquals(EditPoetryListActivity.class.getName(), edit.getComponent().getClassName());
        EditPoetryListActivity ed = start(EditPoetryListActivity.class, edit);
        ((EditText) ed.findViewById(R.id.et_poe)).setText(" ");
        // A name of only a space is refused with a toast. The toast is checked without idle, so
        // the check happens synchronously, before any save.
        ed.findViewById(R.id.action_text).performClick();
        assertEquals("请填写诗单名", ShadowToast.getTextOfLatestToast());
        ((EditText) ed.findViewById(R.id.et_poe)).setText("唐人边塞");
        ed.findViewById(R.id.action_text).performClick();
        idle();
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // list("l1") reads the store, so this proves the new name was saved, not just shown.
        assertEquals("唐人边塞", list("l1").getName());

        // reorder: drag mode, then finish saves showOrder
        act.findViewById(R.id.img_more).performClick();
        // Menu item 2 enters drag mode, and pl_finish saves the order. With lw1 above lw2, the
        // expected values are 1 and 0, so the upper row gets the higher showOrder.
        menu(2);
        act.findViewById(R.id.pl_finish).performClick();
        idle();
        assertEquals(1, rows("ListWork", "lw1").get(0).getInt("showOrder"));
        assertEquals(0, rows("ListWork", "lw2").get(0).getInt("showOrder"));

        // long-press a work: delete it from the list
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.pl_recyl);
        // Child 1 is the first shown work row, and it must stand for lw1. The checks below show
        // lw1 deleted while the hidden lw0 link remains.
        rv.getChildAt(1).findViewById(R.id.pl_root).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("ListWork", "lw1").size());
        assertEquals(1, rows("ListWork", "lw0").size());

        act.findViewById(R.id.img_more).performClick();
        // menu() already idles, so the delete toast, the removed store row and finishing the
        // activity can all be checked right away.
        menu(3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("List", "l1").size());
        assertTrue(act.isFinishing());
    }

    /**
     * Matches the full text exactly after toString and returns the first match in depth-first
     * order. It returns null if no view matches, and the caller's click would then throw.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void addWorkToListOrCreateOne() throws Exception {
        // The work detail screen receives w3 from the store under the key Works.getSimpleName().
        PoetryDetailAct act = start(PoetryDetailAct.class, new Intent().putExtra(Works.class.getSimpleName(), (Works) rows("Work", "w3").get(0)));
        act.findViewById(R.id.img_menu).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入诗单").performClick();
        idle();
        // "加入诗单" reveals the list panel. Its first row is the user's own list l1.
        assertEquals(View.VISIBLE, act.findViewById(R.id.po_list_Rel).getVisibility());
        AVCloud.setFunctionResult("addWorkToList", new JSONObject("{\"succeeded\":true,\"existed\":false}"));
        View row = ((RecyclerView) act.findViewById(R.id.collect_recy)).getChildAt(0).findViewById(R.id.pl_root);
        assertTrue(texts(row).contains("边塞诗"));
        row.performClick();
        idle();
        assertEquals("加入诗单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("w3", last("addWorkToList").get("workId"));
        assertEquals("l1", last("addWorkToList").get("listId"));
        // The same row is tapped again, now with existed true, and must show "诗词已存在" instead of
        // the success toast.
        AVCloud.setFunctionResult("addWorkToList", new JSONObject("{\"succeeded\":true,\"existed\":true}"));
        row.performClick();
        idle();
        assertEquals("诗词已存在", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.po_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the create dialog with no name shows "请输入诗单名". The test then opens a fresh
        // dialog from po_create.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请输入诗单名", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.po_create).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_poe)).setText("登高");
        ((ToggleButton) dialog.findViewById(R.id.po_togg)).setChecked(true);
        AVCloud.setFunctionResult("createListWithWork", new JSONObject("{\"succeeded\":true}"));
        // With the toggle checked, the call must carry secret true as a boolean, plus the new name
        // and workId w3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("加入新诗单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登高", last("createListWithWork").get("name"));
        assertEquals(true, last("createListWithWork").get("secret"));
        assertEquals("w3", last("createListWithWork").get("workId"));
    }
}
