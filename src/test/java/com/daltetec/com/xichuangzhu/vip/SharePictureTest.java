/*
 * Drives the share-card screens: a poem card, a quote card opened from the main tab, the server
 * picture gallery with its contribute upload, the poem background setting and a random quote card.
 * Each test seeds the users JSON and logs in as a plain or a member account. It then clicks
 * through views and reads results from the latest toast, the next started intent and the recorded
 * cloud calls. A template page is selected on the ViewPager before the share row is clicked, so
 * the current page decides which checks run.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.vip.shareviews.PVerticalTemplate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.daltetec.com.xichuangzhu.vip.VipWalletTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** O1 poem card, O2 quote card, O3 background gallery and contributing, O4 random quote card. */
public class SharePictureTest extends AppTestBase {

    /**
     * There are two accounts: u1 has no membership, and u2 has a membershipExpiredAt far ahead, so
     * Utils.isVip treats u2 as a member. The tests switch between them by logging in.
     */
    private static final String USERS = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"张三\",\"mobilePhoneNumber\":"
            + "\"13800000001\",\"password\":\"pw\"},{\"objectId\":\"u2\",\"username\":\"会员\",\"mobilePhoneNumber\":\"13800000002\","
            + "\"password\":\"pw\",\"membershipExpiredAt\":{\"__type\":\"Date\",\"iso\":\"2099-01-01T00:00:00.000Z\"}}]}}";

    /**
     * Selects a template page, clears toasts, then clicks the share row and returns the newest
     * toast text. It returns null when the click shows no toast, which the tests read as the share
     * going ahead.
     */
    private static String shareOn(Activity card, int page) {
        ((ViewPager) card.findViewById(R.id.share_vp)).setCurrentItem(page);
        ShadowToast.reset();
        card.findViewById(R.id.share_line).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView menu() {
        // Follows the first child of the latest dialog's content view, level by level, until it
        // reaches the ListView. Every level on that path must be a ViewGroup, or the cast throws.
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        while (!(root instanceof ListView)) root = (android.view.ViewGroup) root.getChildAt(0);
        return (ListView) root;
    }

    @Test
    public void poemCardChecksAndGalleryPicture() {
        Works work = new Works();
        work.setTitle("静夜思");
        work.setContent("床前明月光，疑是地上霜。");
        PoetryShareActivity card = start(PoetryShareActivity.class, new Intent().putExtra("works", work));
        // The poem card offers nine template pages and shows the poem's title somewhere inside the
        // pager.
        assertEquals(9, ((ViewPager) card.findViewById(R.id.share_vp)).getAdapter().getCount());
        assertNotNull(findText(card.findViewById(R.id.share_vp), "静夜思"));
        shareOn(card, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        seed(USERS);
        logIn("13800000001", "pw");
        // Each poem detail screen, opened with workId 1, must pass a Works whose title matches the
        // card's poem through the "works" extra.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PoetryDetailAct.class, PoetryDetSecActivity.class)) {
            Activity poem = start(screen, new Intent().putExtra("workId", 1));
            poem.findViewById(R.id.share).performClick();
            assertEquals("静夜思", ((Works) nextStarted(poem).getParcelableExtra("works")).getTitle());
        }
        // Page 2 needs membership: the plain account gets a toast and is sent to
        // VipIntroduceActivity.
        assertEquals("请先开通会员", shareOn(card, 2));
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        logIn("13800000002", "pw");
        assertEquals("请选择图片", shareOn(card, 2));
        // the template's picture button: 图库 opens the server gallery, its pick comes back to every template
        ViewPager vp = (ViewPager) card.findViewById(R.id.share_vp);
        // Clicks the picture button on each vertical template child currently attached, which
        // opens the source menu. Item 0 of that menu starts the gallery.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i) instanceof PVerticalTemplate) vp.getChildAt(i).findViewById(R.id.temp_bg).performClick();
        }
        menu().performItemClick(null, 0, 0);
        Intent gallery = nextStarted(card);
        assertEquals(ExcerptPictureActivity.class.getName(), gallery.getComponent().getClassName());
        // Feeding the gallery's result back with a url extra supplies the picture. Page 2 then
        // shares with no toast, and saving reports success.
        shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("url", "https://img.example/1.jpg"));
        assertEquals(null, shareOn(card, 2));
        card.findViewById(R.id.save_line).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quoteCardFromTheQuoteTab() {
        // Index 0 opens the main screen on its quote tab. The share icon there starts the quote
        // card with a serializable "review" extra, and that intent is passed straight on.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 0));
        main.findViewById(R.id.img_share_quote).performClick();
        Intent next = nextStarted(main);
        assertNotNull(next.getSerializableExtra("review"));
        ExcerptShareActivity card = start(ExcerptShareActivity.class, next);
        // The quote card has ten pages. Page 5 is member-only, while page 0 can still be saved by
        // the plain account.
        assertEquals(10, ((ViewPager) card.findViewById(R.id.share_vp)).getAdapter().getCount());
        seed(USERS);
        logIn("13800000001", "pw");
        assertEquals("请先开通会员", shareOn(card, 5));
        ((ViewPager) card.findViewById(R.id.share_vp)).setCurrentItem(0);
        card.findViewById(R.id.save_line).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the contribute path from a fresh gallery: menu item 1 starts a picture pick, and an
     * empty cached file comes back as the picked image. The extra idle calls let the upload
     * callbacks finish before the caller reads the toast.
     */
    private void contribute() throws Exception {
        ExcerptPictureActivity gallery = start(ExcerptPictureActivity.class, null);
        gallery.findViewById(R.id.ep_contri).performClick();
        menu().performItemClick(null, 1, 1);
        idle();
        Intent pick = nextStarted(gallery);
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.jpg");
        new FileOutputStream(img).close();
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle();
        idle();
    }

    @Test
    public void galleryPickContributeAndPoemBackground() throws Exception {
        seed(USERS);
        logIn("13800000001", "pw");
        // The gallery's cloud function answers with one ShareImage. Clicking it must return that
        // image file's url as the "url" result extra.
        AVCloud.setFunctionResult("getShareImages", new JSONArray("[{\"__type\":\"Object\",\"className\":\"ShareImage\","
                + "\"objectId\":\"i1\",\"image\":{\"__type\":\"File\",\"url\":\"https://img.example/s1.jpg\"}}]"));
        ExcerptPictureActivity gallery = start(ExcerptPictureActivity.class, null);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) gallery.findViewById(R.id.ep_recycle);
        list.getChildAt(0).performClick();
        assertEquals("https://img.example/s1.jpg", shadowOf(gallery).getResultIntent().getStringExtra("url"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contribute();   // no upload signature: the upload fails
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // Once the signature function answers, the same flow reaches recommendQuoteShareImage with
        // an id and reports success.
        AVCloud.setFunctionResult("getAliOSSSignature", "sig");
        contribute();
        assertNotNull(((Map) last("recommendQuoteShareImage").params).get("id"));
        assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
        // poem background: the choice is kept and switches the detail layout
        PoetryBgActivity bg = start(PoetryBgActivity.class, null);
        ((android.view.ViewGroup) bg.findViewById(R.id.pbg_line)).getChildAt(2).performClick();
        // Choosing the third background (child index 2) and confirming stores 2 under both
        // POETRYBG and TRANS_LAYOUT.
        bg.findViewById(R.id.action_text).performClick();
        assertEquals(2, SharedParametersService.getIntValue(bg, "POETRYBG"));
        assertEquals(2, SharedParametersService.getIntValue(bg, "TRANS_LAYOUT"));
    }

    @Test
    public void randomQuoteCard() throws Exception {
        seed(USERS);
        logIn("13800000001", "pw");
        // The random quote carries localId 3, which the collect click must send to likeQuote as
        // quoteLocalId. The card's caption joins the author and the title.
        AVCloud.setFunctionResult("getRandomQuoteForVivoCard", new JSONObject("{\"quote\":\"床前明月光\",\"localId\":3,"
                + "\"work\":{\"title\":\"静夜思\",\"author\":\"李白\",\"id\":\"w1\"}}"));
        AVCloud.setFunctionResult("likeQuote", new JSONObject("{\"succeeded\":true,\"existed\":false}"));
        ExpertGalleryActivity card = start(ExpertGalleryActivity.class, null);
        assertNotNull(findText(card.findViewById(R.id.pic_recycle), "李白 · 《静夜思》"));
        card.findViewById(R.id.ae_collect).performClick();
        idle();
        assertEquals(3, ((Map) last("likeQuote").params).get("quoteLocalId"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }
}
