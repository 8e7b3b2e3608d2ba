/*
 * Exercises the poem detail screens: loading a work, paging through works, the text-selection
 * popup, collecting, display settings, errata, notes and audio recording. A work with id 1 loads
 * with nothing seeded, id 10024 needs a seeded Work record, and an objectId goes through the
 * getWorkById cloud function, so each test seeds only what its path needs. Small static helpers
 * cover the repeated steps: first turns a background query into a return value, menu drives the
 * img_menu dialog, and clearPrefs wipes the default preferences after every test so settings
 * changed in one test are not seen by the next.
 */
package com.daltetec.com.xichuangzhu.reading;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.*;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PoetryDetailTest extends AppTestBase {
    /**
     * One Work record, workId 10024 with objectId w9. d1 also reuses its fields, minus the opening
     * brace, as a cloud-function reply.
     */
    static final String WORK = "{\"objectId\":\"w9\",\"workId\":10024,\"title\":\"关雎\",\"authorName\":\"佚名\",\"dynasty\":\"先秦\",\"content\":\"关关雎鸠，在河之洲。\"}";
    /**
     * A bare "_User" entry with no outer braces, meant to be spliced into a {"classes":{...}} seed
     * next to other classes.
     */
    static final String USER = "\"_User\":[{\"objectId\":\"u1\",\"username\":\"读者\",\"mobilePhoneNumber\":\"13800000001\",\"password\":\"pw\"}]";

    @After
    public void clearPrefs() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Rethrows JSONObject's checked JSONException as a RuntimeException, so a reply can be built
     * inline in tests that declare no throws.
     */
    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs getFirstInBackground and returns the result after idle. A one-element array is used
     * because the anonymous callback can only write through a final reference. The result stays
     * null if the callback never ran. QuotesTest calls this too, which is why it is public.
     */
    public static AVObject first(AVQuery<AVObject> q) {
        final AVObject[] o = new AVObject[1];
        q.getFirstInBackground(new com.avos.avoscloud.GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, com.avos.avoscloud.AVException e) {
                o[0] = object;
            }
        });
        idle();
        return o[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns false when no view shows the label, so callers can assert on the click instead of
     * hitting a null pointer.
     */
    static boolean click(View root, String label) {
        View v = findText(root, label);
        return v != null && v.performClick();
    }

    /**
     * Unlike QuotesTest.menu, this opens img_menu and fails the test at once if the row is
     * missing.
     */
    static void menu(Activity a, String row) {
        a.findViewById(R.id.img_menu).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row));
        idle();
    }

    static Intent detail(int workId) {
        return new Intent().putExtra("workId", workId);
    }

    /**
     * Three sources are checked in turn. workId 1 resolves with nothing seeded, including the
     * author description. 10024 appears only after its Work record is seeded.
     * PoetryDetSecActivity, given only an objectId, must call getWorkById and show what it
     * returns.
     */
    @Test
    public void d1ReadsWorkFromDatabaseThenServerThenCloudFunction() {
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        assertEquals("静夜思", text(a, R.id.work_title));
        assertTrue(text(a, R.id.work_content).startsWith("床前明月光"));
        assertEquals("李白，字太白，号青莲居士，唐代诗人。", text(a, R.id.author_desc));

        seed("{\"classes\":{\"Work\":[" + WORK + "]}}");
        a = start(PoetryDetailAct.class, detail(10024));
        assertEquals("关雎", text(a, R.id.work_title));

        // substring(1) drops WORK's opening brace, so its fields continue an object that already
        // starts with __type and className, the form of a Work object reply.
        AVCloud.setFunctionResult("getWorkById", json("{\"__type\":\"Object\",\"className\":\"Work\"," + WORK.substring(1)));
        PoetryDetSecActivity s = start(PoetryDetSecActivity.class, new Intent().putExtra("objectId", "w9"));
        assertEquals("getWorkById", AVCloud.calls().get(AVCloud.calls().size() - 1).name);
        assertNotNull(findText(s.findViewById(R.id.p_vp), "关雎"));
    }

    /**
     * The pager opens at position 1 (春晓) and is moved back to 0. note_writing then passes 静夜思, so
     * the button uses the page currently shown, not the starting one.
     */
    @Test
    public void d2SwipesThroughTheList() {
        Intent in = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList("1", "2"))).putExtra("position", 1);
        PoetryVpActivity a = start(PoetryVpActivity.class, in);
        assertNotNull(findText(a.findViewById(R.id.poetry_vp), "春晓"));
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.poetry_vp)).setCurrentItem(0);
        idle();
        a.findViewById(R.id.note_writing).performClick();
        assertEquals("静夜思", ((Works) nextStarted(a).getParcelableExtra(Works.class.getSimpleName())).getTitle());

        seed("{\"classes\":{\"Work\":[" + WORK + "]}}");
        in = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList("10024"))).putExtra("fromCollect", true);
        // The list now holds only the seeded workId 10024 with fromCollect set, and both the pager
        // and its Sec variant must show it.
        a = start(PoetryVpActivity.class, in);
        assertNotNull(findText(a.findViewById(R.id.poetry_vp), "关雎"));
        PoetryVpSecActivity s = start(PoetryVpSecActivity.class, in);
        assertNotNull(findText(s.getWindow().getDecorView(), "关雎"));
    }

    /**
     * Each long press on work_content selects 床 here. The popup content taken after the first long
     * press is reused for the later clicks.
     */
    @Test
    public void d3SelectsTextAndUsesTheMenu() {
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        View content = a.findViewById(R.id.work_content);
        assertTrue(content.performLongClick());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(click(menu, "搜索"));
        // 搜索 opens a web page for the selected character, passed in the url extra.
        assertEquals("http://hanyu.baidu.com/zici/s?wd=床", nextStarted(a).getStringExtra("url"));
        content.performLongClick();
        click(menu, "写笔记");
        Intent note = nextStarted(a);
        assertEquals(NormalWriteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("床", note.getStringExtra("content").toString());
        content.performLongClick();
        click(menu, "摘录");
        // 摘录 without a user leads to LoginActivity. After login, the same action saves an
        // OriginalWork holding the selection and the work's author, and opens QuotesAct with that
        // record's id.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        seed("{\"classes\":{" + USER + "}}");
        logIn("13800000001", "pw");
        content.performLongClick();
        click(menu, "摘录");
        idle();
        Intent card = nextStarted(a);
        assertEquals(QuotesAct.class.getName(), card.getComponent().getClassName());
        AVObject saved = first(new AVQuery<AVObject>("OriginalWork"));
        assertEquals(saved.getObjectId(), card.getStringExtra("quoteId"));
        assertEquals("床", saved.getString("content"));
        assertEquals("李白", saved.getString("author"));
    }

    /**
     * The menu label shows the collect state: 收藏 before collecting and 已收藏 after. Both rows send
     * likeWork or unlikeWork with the work's objectId w1, and the first press, made before login,
     * leads to LoginActivity.
     */
    @Test
    public void d4CollectsAndUncollectsAWork() {
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        menu(a, "收藏");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        seed("{\"classes\":{" + USER + "}}");
        logIn("13800000001", "pw");
        AVCloud.setFunctionResult("likeWork", json("{\"succeeded\":true,\"existed\":false}"));
        AVCloud.setFunctionResult("unlikeWork", json("{\"succeeded\":true}"));
        menu(a, "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        menu(a, "已收藏");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        List<AVCloud.Call> calls = AVCloud.calls();
        assertEquals("likeWork {workId=w1}", calls.get(calls.size() - 2).toString());
        assertEquals("unlikeWork {workId=w1}", calls.get(calls.size() - 1).toString());
        // A reply with existed true and succeeded false gives 已收藏 rather than 收藏成功.
        AVCloud.setFunctionResult("likeWork", json("{\"succeeded\":false,\"existed\":true}"));
        menu(a, "收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // the concise layout collects from its title bar
        start(PoetryDetSecActivity.class, detail(1)).findViewById(R.id.collect).performClick();
        idle();
        // The concise layout's collect button, in its title bar, must add a new likeWork call for
        // the same work.
        assertEquals("likeWork {workId=w1}", AVCloud.calls().get(AVCloud.calls().size() - 1).toString());
    }

    /**
     * A+ in the menu dialog enlarges the content text. 繁体 sets the app's fanjian value to "2", and
     * a newly started detail screen then shows the title in traditional characters. The background
     * picker saves its choice.
     */
    @Test
    public void d5ChangesSizeScriptAndBackground() {
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        TextView content = a.findViewById(R.id.work_content);
        float before = content.getTextSize();
        a.findViewById(R.id.img_menu).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A+");
        assertTrue(content.getTextSize() > before);
        ShadowDialog.getLatestDialog().dismiss();

        menu(a, "繁体");
        assertEquals("2", XichuangzhuApplication.getInstance().getFanjian());
        // The screen already open is not checked; a fresh one is started to read the traditional
        // title.
        a = start(PoetryDetailAct.class, detail(1));
        assertEquals("靜夜思", text(a, R.id.work_title));

        menu(a, "背景");
        Intent bg = nextStarted(a);
        PoetryBgActivity b = start(PoetryBgActivity.class, bg);
        assertEquals("靜夜思", text(b, R.id.p_title));
        // Background options are found by view tag. Tag 2 shows the preview titled 西江月, and
        // action_text saves 2 under both TRANS_LAYOUT and POETRYBG.
        b.findViewById(R.id.pbg_line).findViewWithTag(2).performClick();
        assertEquals("西江月", text(b, R.id.title_text));
        b.findViewById(R.id.action_text).performClick();
        assertEquals(2, com.daltetec.com.xichuangzhu.SharedParametersService.getIntValue(b, "TRANS_LAYOUT"));
        assertEquals(2, com.daltetec.com.xichuangzhu.SharedParametersService.getIntValue(b, "POETRYBG"));
    }

    /**
     * Three errata are seeded, two of them for workId 1. The list for work 1 must hold exactly
     * those two, with the earlier-created one first.
     */
    @Test
    public void d6ListsAndAddsCorrections() {
        seed("{\"classes\":{" + USER + ",\"WorkErrata\":["
                + "{\"objectId\":\"e1\",\"workId\":1,\"content\":\"旧的\",\"processing\":true,\"createdAt\":{\"__type\":\"Date\",\"iso\":\"2018-01-01T00:00:00.000Z\"}},"
                + "{\"objectId\":\"e2\",\"workId\":1,\"content\":\"新的\",\"processing\":false,\"passed\":true,\"createdAt\":{\"__type\":\"Date\",\"iso\":\"2019-01-01T00:00:00.000Z\"}},"
                + "{\"objectId\":\"e3\",\"workId\":2,\"content\":\"别的\"}]}}");
        logIn("13800000001", "pw");
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        menu(a, "勘误");
        WorkErrataListActivity list = start(WorkErrataListActivity.class, nextStarted(a));
        ListView lv = list.findViewById(R.id.list_view);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("旧的", ((AVObject) lv.getAdapter().getItem(0)).getString("content"));
        list.findViewById(R.id.action_text).performClick();
        AddWorkErrataActivity add = start(AddWorkErrataActivity.class, nextStarted(list));
        // Empty content is refused with a dialog. With text entered, submit saves a WorkErrata
        // tied to workId 1 and finishes the activity.
        add.findViewById(R.id.submit_btn).performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "勘误内容不可为空"));
        ((TextView) add.findViewById(R.id.tv_work_errata)).setText("疑是地上霜");
        add.findViewById(R.id.submit_btn).performClick();
        idle();
        assertTrue(add.isFinishing());
        AVObject saved = first(new AVQuery<AVObject>("WorkErrata").whereEqualTo("content", "疑是地上霜"));
        assertEquals(1, saved.getInt("workId"));
    }

    @Test
    public void d7OpensNotesAboutTheWork() {
        // getWorkPosts must reply with an array, but json only parses objects, so the array is
        // wrapped under key a and taken out again with opt.
        AVCloud.setFunctionResult("getWorkPosts", json("{\"a\":[{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"title\":\"月下读诗\",\"selected\":false,\"createdAt\":{\"__type\":\"Date\",\"iso\":\"2019-01-01T00:00:00.000Z\"}}]}").opt("a"));
        PoetryDetailAct a = start(PoetryDetailAct.class, detail(1));
        a.findViewById(R.id.note_writing).performClick();
        CommentKindsActivity c = start(CommentKindsActivity.class, nextStarted(a));
        assertEquals("getWorkPosts", AVCloud.calls().get(AVCloud.calls().size() - 1).name);
        // The params must mention the work's objectId w1.
        assertTrue(AVCloud.calls().get(AVCloud.calls().size() - 1).params.toString().contains("w1"));
        assertNotNull(findText(c.findViewById(R.id.fragment_day_vp), "月下读诗"));
    }

    /**
     * The concise layout's record button opens recording with a fixed channelId. Recording runs
     * only after both permissions are granted. Finishing before any recording gives a toast
     * instead of moving on, and after one tap on record_ctrl_icon, finishing opens
     * CommitAudioActivity with a positive duration.
     */
    @Test
    public void d8RecordsFromTheConciseLayout() {
        seed("{\"classes\":{" + USER + "}}");
        logIn("13800000001", "pw");
        PoetryDetSecActivity s = start(PoetryDetSecActivity.class, detail(1));
        s.findViewById(R.id.p_record).performClick();
        Intent rec = nextStarted(s);
        assertEquals("56ebd9e57db2a20052ff4c96", rec.getStringExtra("channelId"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordAudioActivity r = start(RecordAudioActivity.class, rec);
        assertEquals("静夜思", text(r, R.id.work_title));
        r.findViewById(R.id.finish_record).performClick();
        assertEquals("请先录音！", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        r.findViewById(R.id.finish_record).performClick();
        Intent commit = nextStarted(r);
        assertEquals(CommitAudioActivity.class.getName(), commit.getComponent().getClassName());
        assertTrue(commit.getLongExtra("duration", 0) > 0);
    }
}
