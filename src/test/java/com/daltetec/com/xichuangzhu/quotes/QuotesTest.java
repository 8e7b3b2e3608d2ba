/*
 * Drives the quote (excerpt) screens end to end under Robolectric. It covers the feed on the main
 * screen, the per-card menu, category filtering, writing and editing one's own quote, the quote
 * pager, and making a card from a post. Each test seeds records and canned cloud-function replies
 * first. It then clicks through the screens, takes each launched Intent with nextStarted, and
 * starts the next activity from that Intent, so screens are chained by hand. Cloud calls are
 * checked afterwards through AVCloud.calls, counted from the end because earlier steps in the same
 * test also add to that list.
 */
package com.daltetec.com.xichuangzhu.quotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptHistoryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuotesTest extends AppTestBase {
    /**
     * Seed with one _User record. Its phone number and password are the credentials the tests pass
     * to logIn, and its objectId u1 is the owner that saved records are checked against.
     */
    public static final String USER = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"wang\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\"}]}}";

    /**
     * Opens a card's img_more menu and clicks the row with the given text. The menu is found as
     * the latest dialog, so it must be the one this click just showed. idle then runs the work the
     * row queued, before the caller reads toasts or recorded calls.
     */
    static void menu(View page, String row) {
        page.findViewById(R.id.img_more).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        findText(d.getWindow().getDecorView(), row).performClick();
        idle();
    }

    /**
     * Logs in, checks that the feed starts unfiltered with the label 全部 and shows its front card,
     * then works the card menu and the browsing history using that same card.
     */
    @Test
    public void browseCollectReportAndHistory() throws Exception {
        seed(USER);
        logIn("13800000000", "pw");
        MainActivity main = start(MainActivity.class, null);
        View page = main.fragmentExcerpt.getView();
        assertEquals("全部", ((TextView) page.findViewById(R.id.excep_author)).getText().toString());
        // The first child of fr_flyLine is the FlyBackground holding the cards, and getTopReview
        // gives the card in front. Its quote, local id and work id are what every later assertion
        // in this test compares against.
        Review top = ((FlyBackground) ((ViewGroup) page.findViewById(R.id.fr_flyLine)).getChildAt(0)).getTopReview();
        assertNotNull(findText(page, top.getQuote()));
        assertTrue(top.getId() != 9);

        // A reply of succeeded true with existed false gives 收藏成功. The next menu call uses 取消收藏,
        // so the row label follows the collected state.
        AVCloud.setFunctionResult("likeQuote", new JSONObject("{\"succeeded\":true,\"existed\":false}"));
        menu(page, "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        menu(page, "取消收藏");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // addQuoteErrata is made to fail with an AVException, and the toast asserted after the
        // report is still the success text.
        AVCloud.setFunctionResult("addQuoteErrata", new AVException(1, "down"));
        menu(page, "勘误");
        assertEquals("提交勘误成功，工作人员正在处理", ShadowToast.getTextOfLatestToast());
        List<AVCloud.Call> calls = AVCloud.calls();
        // The three calls just made are the last three in the log. n-3 is likeQuote with the
        // card's local id as quoteLocalId, n-2 is unlikeQuote, and n-1 is the errata carrying the
        // quote text and its workId.
        int n = calls.size();
        assertEquals("likeQuote {quoteLocalId=" + top.getId() + "}", calls.get(n - 3).toString());
        assertEquals("unlikeQuote", calls.get(n - 2).name);
        assertEquals(top.getQuote(), ((Map) calls.get(n - 1).params).get("quote"));
        assertEquals(top.getWork_id(), ((Map) calls.get(n - 1).params).get("workId"));

        // The card shown above must have been recorded in the history, because clicking row 0
        // opens QuoteVpActivity with that quote first in reviewList.
        menu(page, "浏览记录");
        ExcerptHistoryActivity history = start(ExcerptHistoryActivity.class, nextStarted(main));
        ListView list = history.findViewById(R.id.list_view_quote);
        shadowOf(list).performItemClick(0);
        Intent vp = nextStarted(history);
        assertEquals(QuoteVpActivity.class.getName(), vp.getComponent().getClassName());
        assertEquals(top.getQuote(), ((List<Review>) vp.getSerializableExtra("reviewList")).get(0).getQuote());
    }

    /**
     * Each round trip builds the category picker from the Intent the main screen launched, pauses
     * the picker, and delivers RESULT_OK with that same Intent. This lets the main screen match
     * the result to its request and reload the feed.
     */
    @Test
    public void filterByThemeThenAuthor() {
        MainActivity main = start(MainActivity.class, null);
        View page = main.fragmentExcerpt.getView();
        page.findViewById(R.id.excep_authorRel).performClick();
        Intent in = nextStarted(main);
        ActivityController<ExcerptCategoryActivity> c = Robolectric.buildActivity(ExcerptCategoryActivity.class, in).setup();
        View root = c.get().getWindow().getDecorView();
        // Clicks land on each label's parent row. After this sequence, 苏轼 has no check mark and
        // the label later reads 节日, so the theme picks replace the author pick and 写景, clicked
        // twice, does not end up as the filter.
        for (String row : new String[]{"苏轼", "节日", "写景", "写景", "节日"}) ((View) findText(root, row).getParent()).performClick();
        idle();
        assertEquals("", ((TextView) ((ViewGroup) findText(root, "苏轼").getParent()).findViewById(R.id.ec_check)).getText().toString());
        c.get().findViewById(R.id.finish).performClick();
        c.pause();
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, null);
        idle();
        TextView label = page.findViewById(R.id.excep_author);
        assertEquals("节日", label.getText().toString());
        // A quote from the 节日 theme must now be on the page.
        assertNotNull(findText(page, "清明时节雨纷纷，路上行人欲断魂。"));

        // 全部 after a theme: the feed goes on with quotes from the whole database
        page.findViewById(R.id.excep_authorRel).performClick();
        in = nextStarted(main);
        c = Robolectric.buildActivity(ExcerptCategoryActivity.class, in).setup();
        c.get().findViewById(R.id.ca_all).performClick();
        c.get().findViewById(R.id.finish).performClick();
        c.pause();
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, null);
        idle();
        assertEquals("全部", label.getText().toString());
        // Any non-null author id passes, because the unfiltered feed is not expected to hold one
        // particular card.
        assertNotNull(((FlyBackground) ((ViewGroup) page.findViewById(R.id.fr_flyLine)).getChildAt(0)).getTopReview().getAuthor_id());

        // an author clears the themes; the cards are that author's
        page.findViewById(R.id.excep_authorRel).performClick();
        in = nextStarted(main);
        c = Robolectric.buildActivity(ExcerptCategoryActivity.class, in).setup();
        ((View) findText(c.get().getWindow().getDecorView(), "李白").getParent()).performClick();
        c.get().findViewById(R.id.finish).performClick();
        c.pause();
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, null);
        idle();
        assertEquals("李白", label.getText().toString());
        // The front card's author matching the label shows that the feed was reloaded for that
        // author, not just relabelled.
        assertEquals("李白", ((FlyBackground) ((ViewGroup) page.findViewById(R.id.fr_flyLine)).getChildAt(0)).getTopReview().getAuthor());
    }

    /**
     * Reads all OriginalWork records with a background query. The list is filled inside the
     * callback, so it is returned only after idle; without idle it would come back empty. It is
     * final so the anonymous callback can capture it.
     */
    static List<AVObject> originalWorks() {
        final List<AVObject> saved = new ArrayList<>();
        AVQuery.getQuery("OriginalWork").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                saved.addAll(list);
            }
        });
        idle();
        return saved;
    }

    /**
     * Adding a quote is checked in order: empty text gives a dialog, text without a user leads to
     * LoginActivity, and after login the quote is saved as an OriginalWork owned by u1 and its
     * card opens. The card is then edited and shared.
     */
    @Test
    public void writeOwnQuoteAndEditIt() throws Exception {
        AddQuoteActivity add = start(AddQuoteActivity.class, null);
        add.findViewById(R.id.add_quote_btn).performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文字不能为空"));
        ((EditText) add.findViewById(R.id.tv_quote_content)).setText("山中何所有，岭上多白云。");
        add.findViewById(R.id.add_quote_btn).performClick();
        // The test logs in and presses the button again on the same AddQuoteActivity, without
        // restarting it, so the typed text must still be there.
        assertEquals(LoginActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        seed(USER);
        logIn("13800000000", "pw");
        ((EditText) add.findViewById(R.id.tv_quote_title)).setText("答诏问");
        ((EditText) add.findViewById(R.id.tv_quote_author)).setText("陶弘景");
        add.findViewById(R.id.add_quote_btn).performClick();
        idle();
        List<AVObject> saved = originalWorks();
        assertEquals("山中何所有，岭上多白云。", saved.get(0).getString("content"));
        assertEquals("u1", saved.get(0).getAVUser("user").getObjectId());
        // The Intent launched after the save opens QuotesAct, the card for the record just saved.
        QuotesAct card = start(QuotesAct.class, nextStarted(add));
        assertEquals("陶弘景", ((TextView) card.findViewById(R.id.tv_top_author)).getText().toString());
        assertNotNull(findText(card.findViewById(R.id.ll_middleLayout), "岭上多白云"));
        card.findViewById(R.id.button_edit).performClick();
        Intent edit = nextStarted(card);
        // The editor starts from the Intent the card's edit button sent, so it works on the
        // existing record.
        AddQuoteActivity editor = start(AddQuoteActivity.class, edit);
        ((EditText) editor.findViewById(R.id.tv_quote_author)).setText("南朝梁·陶弘景");
        editor.findViewById(R.id.add_quote_btn).performClick();
        idle();
        // The card is handed result code 102 together with the editor's result Intent, and that is
        // what makes the card show the new author line.
        assertEquals(102, shadowOf(editor).getResultCode());
        shadowOf(card).receiveResult(edit, 102, shadowOf(editor).getResultIntent());
        assertEquals("南朝梁·陶弘景", ((TextView) card.findViewById(R.id.tv_top_author)).getText().toString());
        saved = originalWorks();
        // Still one record, so editing updates the saved OriginalWork instead of adding a second
        // one, and the earlier press before login saved nothing.
        assertEquals(1, saved.size());
        assertEquals("南朝梁·陶弘景", saved.get(0).getString("author"));

        // the share card keeps the title when another font is chosen
        card.findViewById(R.id.q_share).performClick();
        com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity share = start(com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity.class, nextStarted(card));
        View first = ((ViewPager) share.findViewById(R.id.share_vp)).getChildAt(0);
        assertNotNull(findText(first, "答诏问"));
        // fontMap is static and shared across the whole run. It gets a fresh map here and is set
        // back to null in finally, so the font group cannot reach other tests.
        com.daltetec.com.xichuangzhu.utils.TextFontDownloader.fontMap = new java.util.LinkedHashMap<>();
        try {
            // Builds a FontGroup from JSON with one font, id f1 named 宋体, whose group pointer
            // refers back to the same group. It is stored in fontMap under the group's own
            // objectId.
            com.daltetec.com.xichuangzhu.model.FontGroup g = (com.daltetec.com.xichuangzhu.model.FontGroup) AVObject.parseAVObject("{\"__type\":\"Object\",\"className\":\"FontGroup\","
                    + "\"objectId\":\"5c0b87a9303f39005f7233e5\",\"fonts\":[{\"__type\":\"Object\",\"className\":\"Font\",\"objectId\":\"f1\",\"name\":\"宋体\",\"payKind\":0,"
                    + "\"group\":{\"__type\":\"Pointer\",\"className\":\"FontGroup\",\"objectId\":\"5c0b87a9303f39005f7233e5\"}}]}");
            com.daltetec.com.xichuangzhu.utils.TextFontDownloader.fontMap.put(g.getObjectId(), g);
            share.findViewById(R.id.font_line).performClick();
            // The font list sits somewhere under android.R.id.content. The loop descends through
            // first children until it reaches a ListView, which assumes each level's first child
            // leads to it.
            View font = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            while (!(font instanceof ListView)) font = ((ViewGroup) font).getChildAt(0);
            ((ListView) font).performItemClick(null, 0, 0);
            // Picking row 0 stores f1 under FONT_ID, and the title text must still be on the first
            // page afterwards.
            assertEquals("f1", com.daltetec.com.xichuangzhu.SharedParametersService.getStringValue(share, "FONT_ID"));
            assertNotNull(findText(first, "答诏问"));
        } finally {
            com.daltetec.com.xichuangzhu.utils.TextFontDownloader.fontMap = null;
        }
    }

    /**
     * The pager opens at position 1, so collecting acts on the second quote, local id 4, not the
     * first. The exact call list also shows that the press made before login sent nothing.
     */
    @Test
    public void quotePagerCollectsThePageShown() throws Exception {
        ReViewDao dao = new ReViewDao(RuntimeEnvironment.getApplication());
        Intent in = new Intent().putExtra("reviewList", new ArrayList<>(Arrays.asList(dao.getQuote("1"), dao.getQuote("4")))).putExtra("position", 1);
        QuoteVpActivity vp = start(QuoteVpActivity.class, in);
        vp.findViewById(R.id.button_collect).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(vp).getComponent().getClassName());
        seed(USER);
        logIn("13800000000", "pw");
        // A reply of existed true with succeeded false counts as already collected. The toast
        // reads 已收藏, and the next press sends unlikeQuote.
        AVCloud.setFunctionResult("likeQuote", new JSONObject("{\"succeeded\":false,\"existed\":true}"));
        vp.findViewById(R.id.button_collect).performClick();
        idle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        vp.findViewById(R.id.button_collect).performClick();
        idle();
        assertEquals("[likeQuote {quoteLocalId=4}, unlikeQuote {quoteLocalId=4}]", AVCloud.calls().toString());
        ViewPager pager = vp.findViewById(R.id.quote_vp);
        // Walks up from the matched text to the pager's direct child, the page view that handles
        // the click. Clicking it opens PoetryDetailAct for workId 4.
        View page = findText(pager, "但愿人长久");
        while (page.getParent() != pager) page = (View) page.getParent();
        page.performClick();
        Intent detail = nextStarted(vp);
        assertEquals(PoetryDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("workId", 0));
    }

    /**
     * A post by u1 in LikePost.ORIGINAL_CHANNEL is opened. create_quote turns its text into a new
     * OriginalWork and opens QuotesAct with the post text as the Review and the new record's
     * objectId as quoteId.
     */
    @Test
    public void cardFromAnOriginalPost() {
        seed(USER);
        seed("{\"classes\":{\"Post\":[{\"objectId\":\"p1\",\"createdAt\":\"2018-01-01T00:00:00.000Z\",\"selected\":false,"
                + "\"title\":\"夜思\",\"text\":\"月光如水\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"},"
                + "\"channel\":{\"__type\":\"Pointer\",\"className\":\"Channel\",\"objectId\":\"" + com.daltetec.com.xichuangzhu.poetry.model.LikePost.ORIGINAL_CHANNEL + "\"}}]}}");
        logIn("13800000000", "pw");
        com.daltetec.com.xichuangzhu.poetry.CommentListAct post = start(com.daltetec.com.xichuangzhu.poetry.CommentListAct.class, new Intent().putExtra("postId", "p1"));
        post.findViewById(R.id.create_quote).performClick();
        idle();
        Intent card = nextStarted(post);
        assertEquals(QuotesAct.class.getName(), card.getComponent().getClassName());
        assertEquals("月光如水", ((Review) card.getSerializableExtra("QuotesAct")).getQuote());
        // No OriginalWork is seeded in this test, so the first one found is the record
        // create_quote just saved.
        assertEquals(com.daltetec.com.xichuangzhu.reading.PoetryDetailTest.first(AVQuery.getQuery("OriginalWork")).getObjectId(), card.getStringExtra("quoteId"));
    }
}
