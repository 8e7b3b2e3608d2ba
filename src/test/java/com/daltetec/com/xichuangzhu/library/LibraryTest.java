/*
 * Robolectric tests walk the library tab of MainActivity: the category grid and its more page, a
 * collection's works, quotes and posts tabs, the dynasty and genre filter, authors by dynasty with
 * like and unlike, and festival poems. Each step taps the clickable ancestor of a visible label,
 * then checks the intent started, a toast or the parameters of the last recorded cloud call. Cloud
 * answers are set per step with AVCloud.setFunctionResult, and users are seeded from QuotesTest
 * and FeedTest.
 */
package com.daltetec.com.xichuangzhu.library;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.poetry.FestivalPoetryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static com.daltetec.com.xichuangzhu.quotes.QuotesTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestBase {

    static View item(View root, String text) {
        // Climbs from the label to its nearest ancestor with a click listener, since rows put the
        // listener on a parent; it throws if the label is missing.
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void categoryGridMoreAndCollection() throws Exception {
        // index 3 opens MainActivity on the library tab.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 3));
        View lib = main.libraryFr.getView();
        idle();
        item(lib, "诗词选集").performClick();
        Intent more = nextStarted(main);
        assertEquals(CatagoryMoreActivity.class.getName(), more.getComponent().getClassName());
        // The "诗词选集" section opens its more page with kindId "1".
        assertEquals("1", more.getStringExtra("kindId"));
        CatagoryMoreActivity moreAct = start(CatagoryMoreActivity.class, more);
        item(moreAct.getWindow().getDecorView(), "宋词选").performClick();
        // Picking a collection passes it whole as a Serializable extra.
        assertEquals("宋词选", ((com.daltetec.com.xichuangzhu.model.Collections) nextStarted(moreAct).getSerializableExtra("Collections")).getName());

        // change flips the grid layout and stores CATA_LAYOUT as 1; idle lets the grid rebuild
        // before its labels are searched.
        lib.findViewById(R.id.change).performClick();
        assertEquals(1, SharedParametersService.getIntValue(main, "CATA_LAYOUT"));
        idle();
        item(lib, "唐詩選").performClick();
        CatagoryListAct list = start(CatagoryListAct.class, nextStarted(main));
        ListView lv = list.findViewById(R.id.eLvKindsList);
        assertEquals(5, lv.getAdapter().getCount());
        // Row 2 opens the pager at position 1 of a four-id work list, so adapter rows and pager
        // positions differ by one.
        shadowOf(lv).performItemClick(2);
        Intent vp = nextStarted(list);
        assertEquals(PoetryVpActivity.class.getName(), vp.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2", "3", "5"), vp.getStringArrayListExtra("workList"));
        assertEquals(1, vp.getIntExtra("position", -1));
        TabLayout tabs = list.findViewById(R.id.cate_tab);
        // Tab 1 shows quotes, and the same row then opens QuoteVpActivity.
        tabs.getTabAt(1).select();
        idle();
        shadowOf(lv).performItemClick(2);
        Intent q = nextStarted(list);
        assertEquals(QuoteVpActivity.class.getName(), q.getComponent().getClassName());
        tabs.getTabAt(2).select();
        idle();
        // With no posts returned, the posts tab shows "暂无数据".
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // One selected post is set as the answer, then the tab is selected again so it reloads.
        AVCloud.setFunctionResult("getCollectionPosts", new JSONArray("[{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"p1\",\"content\":\"好诗\",\"selected\":true,\"createdAt\":{\"__type\":\"Date\",\"iso\":\"2018-01-01T00:00:00.000Z\"}}]"));
        tabs.getTabAt(2).select();
        idle();
        // "精选" in the dialog reloads with selected = true, as the last call's params show, and the
        // list then holds two rows.
        menuItem("精选");
        idle();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(true, ((Map) last().params).get("selected"));
        // Row 1 is the returned post, opened with it as LikePost p1.
        shadowOf(lv).performItemClick(1);
        assertEquals("p1", ((LikePost) nextStarted(list).getParcelableExtra("LikePost")).getObjectId());
    }

    static AVCloud.Call last() {
        // Throws when no cloud call has been recorded.
        return AVCloud.calls().get(AVCloud.calls().size() - 1);
    }

    static void menuItem(String text) {
        // The menu is found as the parent of the label, and its first item containing the text is
        // clicked.
        ListView menu = (ListView) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).getParent();
        shadowOf(menu).clickFirstItemContainingText(text);
    }

    @Test
    public void filterWorks() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 3));
        View lib = main.libraryFr.getView();
        lib.findViewById(R.id.works_btn).performClick();
        idle();
        View filter = lib.findViewById(R.id.fw_filter);
        RecyclerView list = lib.findViewById(R.id.fw_recycle);
        // There are eight works unfiltered. Choosing 宋 then 词 narrows them to two and shows "宋 -
        // 词", and choosing 先秦 leaves none and shows a toast.
        assertEquals(8, list.getAdapter().getItemCount());
        item(filter, "宋").performClick();
        idle();
        item(filter, "词").performClick();
        idle();
        assertEquals("宋 - 词", ((TextView) lib.findViewById(R.id.fw_result)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(findText(list, "如梦令·常记溪亭日暮"));
        item(filter, "先秦").performClick();
        idle();
        assertEquals("未搜索到相关诗词", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void authorsByDynastyAndAuthorPage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 3));
        View lib = main.libraryFr.getView();
        // letter_btn shows the author list; a name row carries its authorId, here a2, and a
        // dynasty row opens that dynasty's authors.
        lib.findViewById(R.id.letter_btn).performClick();
        idle();
        View authors = lib.findViewById(R.id.letter_list_view);
        item(authors, "孟浩然").performClick();
        assertEquals("a2", nextStarted(main).getStringExtra("authorId"));
        item(authors, "唐").performClick();
        Intent dyn = nextStarted(main);
        assertEquals("唐", dyn.getStringExtra("dynasty"));
        // getAuthorsByDynasty answers author a7, the same id seeded below so its page can load.
        AVCloud.setFunctionResult("getAuthorsByDynasty", new JSONArray("[{\"__type\":\"Object\",\"className\":\"Author\",\"objectId\":\"a7\",\"name\":\"杜牧\"}]"));
        DynastyAuthorsActivity da = start(DynastyAuthorsActivity.class, dyn);
        item(da.getWindow().getDecorView(), "杜牧").performClick();
        Intent au = nextStarted(da);

        // Appends an Author table by replacing the "]}}" that ends USER, so this works only while
        // USER ends that way.
        seed(USER.replace("]}}", "], \"Author\":[{\"objectId\":\"a7\",\"name\":\"杜牧\",\"dynasty\":\"唐\",\"intro\":\"字牧之\"}]}}"));
        logIn("13800000000", "pw");
        // The author is not yet liked, so the tap likes it, shows "收藏成功" and sends authorId and
        // userId.
        AVCloud.setFunctionResult("checkLikeAuthor", new JSONObject("{\"liked\":false}"));
        AVCloud.setFunctionResult("likeAuthor", new JSONObject("{\"succeeded\":true}"));
        PoetryAuthorAct page = start(PoetryAuthorAct.class, au);
        assertEquals("杜牧", ((TextView) page.findViewById(R.id.author_and_title)).getText().toString());
        page.findViewById(R.id.collect).performClick();
        idle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("{authorId=a7, userId=u1}", new java.util.TreeMap((Map) last().params).toString());
        // The author now counts as liked and unlikeAuthor fails, so after the taps the toast
        // reports that cancelling failed.
        AVCloud.setFunctionResult("checkLikeAuthor", new JSONObject("{\"liked\":true}"));
        AVCloud.setFunctionResult("unlikeAuthor", new AVException(1, "down"));
        page.findViewById(R.id.collect).performClick();
        idle();
        page.findViewById(R.id.collect).performClick();
        idle();
        assertEquals("取消收藏失败", ShadowToast.getTextOfLatestToast());
        // img_menu opens a menu whose "百科" item starts BaiKeAct.
        page.findViewById(R.id.img_menu).performClick();
        idle();
        menuItem("百科");
        assertEquals(BaiKeAct.class.getName(), nextStarted(page).getComponent().getClassName());
        // Prints the recorded calls; nothing is asserted on them.
        System.out.println(AVCloud.calls());
    }

    @Test
    public void festivalPoems() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 3));
        View lib = main.libraryFr.getView();
        idle();
        // "节日" opens the festival list of three rows; row 1 opens the detail of 清明 with its works
        // passed as Serializable.
        item(lib, "节日").performClick();
        FestivalPoetryActivity fest = start(FestivalPoetryActivity.class, nextStarted(main));
        ListView lv = fest.findViewById(R.id.fes_post_lv);
        assertEquals(3, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(1);
        Intent detail = nextStarted(fest);
        assertEquals(PoetryDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("清明", ((CollectionWorks) detail.getSerializableExtra("Works")).getWork_title());

        // posts tab: visible posts about the festival works
        seed("{\"classes\":{" + com.daltetec.com.xichuangzhu.community.FeedTest.USER + ",\"Post\":["
                + String.format(com.daltetec.com.xichuangzhu.community.FeedTest.POST, "p8", "雨中读清明").replace("}}", "},\"workId\":8,\"hide\":false}") + ","
                + String.format(com.daltetec.com.xichuangzhu.community.FeedTest.POST, "p9", "别的诗").replace("}}", "},\"workId\":1,\"hide\":false}") + "]}}");
        // In the seed above, every "}}" in the formatted FeedTest.POST gets workId and hide
        // spliced in; post p8 on work 8 must show and p9 on work 1 must not. This start passes an
        // empty Intent.
        fest = start(FestivalPoetryActivity.class, new Intent());
        assertNotNull(findText(fest.getWindow().getDecorView(), "雨中读清明"));
        // findText gives null for text that is not on screen.
        assertEquals(null, findText(fest.getWindow().getDecorView(), "别的诗"));
    }
}
