/*
 * Robolectric tests cover the study-plan screens: the my-plans and square pages, creating a plan,
 * turning a poem list into a plan, and checking in on a plan's work and sharing it. A @Before hook
 * seeds one user, one list and one plan and logs in. Each test then sets cloud-function results
 * through AVCloud.setFunctionResult before the step that calls them, and checks toasts, shown
 * text, started intents and recorded call parameters. The texts, last and rows helpers are
 * borrowed from the list tests.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.plan.fragment.PlanSquareFragment;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daltetec.com.xichuangzhu.lists.CollectionsTest.last;
import static com.daltetec.com.xichuangzhu.lists.CollectionsTest.texts;
import static com.daltetec.com.xichuangzhu.lists.PoetryListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlanTest extends AppTestBase {

    /**
     * One plan with 2 works, 1 of them studied; it is seeded as a StudyPlan row and also returned
     * as the reply to the plan-creating and check-in calls.
     */
    static final String PLAN = "{\"__type\":\"Object\",\"className\":\"StudyPlan\",\"objectId\":\"sp1\",\"name\":\"唐诗入门\",\"worksCount\":2,\"studiedWorksCount\":1,\"percentage\":50,\"studyDays\":3}";

    /**
     * Runs before each test, so every test starts logged in as u1 (studiedWorksCount 5), with the
     * empty list l1 and the plan sp1.
     */
    @Before
    public void user() {
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"读者\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\",\"studiedWorksCount\":5}],"
                + "\"List\":[{\"objectId\":\"l1\",\"name\":\"边塞诗\",\"worksCount\":0}],\"StudyPlan\":[" + PLAN + "]}}");
        logIn("13800000000", "pw");
    }

    @Test
    public void myPlansAndSquare() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.my_plan).performClick();
        Intent my = nextStarted(main);
        // The replies are set after the click but before the activity starts, so they are ready
        // when its pages fetch them.
        AVCloud.setFunctionResult("getStudyPlansByUser", new JSONArray("[" + PLAN + "]"));
        AVCloud.setFunctionResult("getHotCollectionsForStudyPlan", new JSONArray("[{\"__type\":\"Object\",\"className\":\"HotCollectionForStudyPlan\",\"objectId\":\"h1\",\"collection\":{\"__type\":\"Object\",\"className\":\"Collection\",\"objectId\":\"c1\",\"name\":\"唐诗选\",\"collectionId\":1,\"studyPlansCount\":12}}]"));
        AVCloud.setFunctionResult("getHotWorks", new JSONArray("[{\"__type\":\"Object\",\"className\":\"Work\",\"objectId\":\"w2\",\"workId\":2,\"title\":\"春晓\",\"authorName\":\"孟浩然\",\"dynasty\":\"唐\",\"content\":\"春眠不觉晓，处处闻啼鸟。\"}]"));
        MyPlanActivity act = start(MyPlanActivity.class, my);
        String shown = texts(act);
        // 已学 1/2 首 comes from studiedWorksCount 1 over worksCount 2, and 已学 5 首 comes from the
        // user's own count of 5.
        assertTrue(shown, shown.contains("唐诗入门") && shown.contains("已学 1/2 首") && shown.contains("已学 5 首"));
        ((ViewPager) act.findViewById(R.id.plan_vp)).setCurrentItem(1);
        idle();
        shown = texts(act);
        // 12 人学习 is the collection's studyPlansCount.
        assertTrue(shown, shown.contains("唐诗选") && shown.contains("12 人学习") && shown.contains("春晓"));
        ((RecyclerView) act.findViewById(R.id.plan_recy)).getChildAt(0).performClick();  // 热门计划 "more" row
        Intent more = nextStarted(act);
        assertEquals(SquareMoreActivity.class.getName(), more.getComponent().getClassName());
        // Type 0 is the value sent for the hot-collections list.
        assertEquals(0, more.getIntExtra("type", -1));
        assertTrue(texts(start(SquareMoreActivity.class, more)).contains("唐诗选"));
        // the square built again over the kept fragment shows each row once; a reply after it is gone is dropped
        Fragment square = null;
        // Picks the square fragment out of those added to the manager; if several matched, the
        // last one would be kept.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) if (f instanceof PlanSquareFragment) square = f;
        int rows = ((RecyclerView) square.getView().findViewById(R.id.plan_recy)).getAdapter().getItemCount();
        // Detaching and attaching rebuild the fragment's view, which loads again; the row count
        // must not grow from rows appended twice.
        act.getSupportFragmentManager().beginTransaction().detach(square).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(square).commitNow();
        idle();
        assertEquals(rows, ((RecyclerView) square.getView().findViewById(R.id.plan_recy)).getAdapter().getItemCount());
        // This attach starts another load, and remove takes the fragment away before idle delivers
        // the reply; the test passes if that late reply throws nothing.
        act.getSupportFragmentManager().beginTransaction().detach(square).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(square).commitNow();
        act.getSupportFragmentManager().beginTransaction().remove(square).commitNow();
        idle();
    }

    @Test
    public void createPlan() throws Exception {
        MyPlanActivity act = start(MyPlanActivity.class, null);
        act.findViewById(R.id.plan_add).performClick();
        Intent create = nextStarted(act);
        CreatePlanActivity cp = start(CreatePlanActivity.class, create);
        ((EditText) cp.findViewById(R.id.plan_title)).setText("  ");
        cp.findViewById(R.id.plan_confirm).performClick();
        assertEquals("请填写计划名", ShadowToast.getTextOfLatestToast());
        ((EditText) cp.findViewById(R.id.plan_title)).setText("宋词");
        // The failure's message is shown verbatim as the toast, and the membership page opens.
        AVCloud.setFunctionResult("createCustomStudyPlan", new AVException(2, "非会员最多创建 3 个计划"));
        cp.findViewById(R.id.plan_confirm).performClick();
        idle();
        assertEquals("非会员最多创建 3 个计划", ShadowToast.getTextOfLatestToast());
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(cp).getComponent().getClassName());
        // On the success reply the app toasts, sends the typed name and finishes the activity.
        AVCloud.setFunctionResult("createCustomStudyPlan", new JSONObject(PLAN.replace("唐诗入门", "宋词")));
        cp.findViewById(R.id.plan_confirm).performClick();
        idle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("宋词", last("createCustomStudyPlan").get("name"));
        assertTrue(cp.isFinishing());
    }

    @Test
    public void listToPlan() throws Exception {
        // Set before start, so the first add attempt fails.
        AVCloud.setFunctionResult("createStudyPlanFromList", new AVException(2, "非会员最多创建 3 个计划"));
        PoetryListActivity act = start(PoetryListActivity.class, new Intent().putExtra("poetryList",
                (PoetryList) rows("List", "l1").get(0)).putExtra("isMe", true));
        // Opening the list immediately asks for a plan built from l1.
        assertEquals("l1", last("getStudyPlanByList").get("listId"));
        // The first add fails with the preset error and opens the membership page instead.
        act.findViewById(R.id.addLine).performClick();
        idle();
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(act).getComponent().getClassName());
        AVCloud.setFunctionResult("createStudyPlanFromList", new JSONObject(PLAN));
        // Once the reply is a success, the same button adds the plan, and addedLine then leads to
        // the plan's detail.
        act.findViewById(R.id.addLine).performClick();
        idle();
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.addedLine).performClick();
        Intent detail = nextStarted(act);
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void checkInAndShare() throws Exception {
        // a failed load keeps the plan from showing as finished
        AVCloud.setFunctionResult("getUnstudiedWorksOfStudyPlan2", new AVException(1, "网络错误"));
        assertFalse(texts(start(PlanDetailActivity.class, new Intent().putExtra("studyPlan", rows("StudyPlan", "sp1").get(0)))).contains("已完成学习"));
        // One unstudied entry, pw1, wrapping the work w1.
        AVCloud.setFunctionResult("getUnstudiedWorksOfStudyPlan2", new JSONArray("[{\"__type\":\"Object\",\"className\":\"StudyPlanWork\",\"objectId\":\"pw1\",\"studied\":false,"
                + "\"work\":{\"__type\":\"Object\",\"className\":\"Work\",\"objectId\":\"w1\",\"workId\":1,\"title\":\"静夜思\",\"authorName\":\"李白\",\"dynasty\":\"唐\",\"content\":\"床前明月光，疑是地上霜。\"}}]"));
        AVCloud.setFunctionResult("studyWorkOfStudyPlan", new JSONObject(PLAN));
        PlanDetailActivity act = start(PlanDetailActivity.class, new Intent().putExtra("studyPlan", rows("StudyPlan", "sp1").get(0)));
        assertTrue(texts(act).contains("静夜思"));
        // The check-in button opens a dialog, and that dialog's button sends the check-in.
        act.findViewById(R.id.work_daka).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.daka_btn).performClick();
        idle();
        // The call names the plan entry pw1, not the work w1.
        assertEquals("pw1", last("studyWorkOfStudyPlan").get("studyPlanWorkId"));
        assertTrue(texts(act).contains("已打卡"));
        // The latest dialog is now the success dialog, and its own button opens the share page.
        android.app.Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("打卡成功！"));
        done.findViewById(R.id.daka_btn).performClick();
        Intent share = nextStarted(act);
        assertEquals(PlanShareActivity.class.getName(), share.getComponent().getClassName());
        PlanShareActivity sh = start(PlanShareActivity.class, share);
        String shown = texts(sh);
        // 举头望明月 is not in the seeded content, so the share page's poem text does not come from
        // that field alone.
        assertTrue(shown, shown.contains("李白 《静夜思》") && shown.contains("举头望明月"));
    }
}
