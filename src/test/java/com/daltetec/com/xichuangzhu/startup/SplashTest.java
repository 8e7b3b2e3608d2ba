/*
 * Robolectric tests of SplashActivity cover a saved launch ad and its countdown, what a tap opens
 * for each ad kind, and the hand-off to MainActivity when the count ends. They also cover deep
 * links that choose MainActivity's starting tab. launchWithAd lets a MainActivity fetch and store
 * the ad, writes the image file where the splash reads it, and then starts the splash. deepLink
 * starts the splash with a view intent and runs the main looper.
 */
package com.daltetec.com.xichuangzhu.startup;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SplashActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1 launch with the saved splash ad, A2 the deep link to a tab. */
public class SplashTest extends AppTestBase {
    /**
     * The Robolectric application, used for permissions, shared preferences and as the context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen fetches the ad for the next launch; the next launch shows it with its countdown. */
    private SplashActivity launchWithAd(String ad) throws Exception {
        // The storage permission is granted before MainActivity runs and fetches the ad.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AVCloud.setFunctionResult("getLaunchImageForAndroid", new JSONObject(ad));
        start(MainActivity.class, null);
        // MainActivity stores the fetched ad model under this key, and its file name gives the
        // image path.
        AdversModel saved = (AdversModel) SharedPreferenceUtils.get(app, "ADVER_MODEL");
        // the image as its download leaves it
        FileOutputStream out = new FileOutputStream(FileUtils.getXczDbPath() + saved.getFileName());
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        app.getSharedPreferences("firstLogin", 0).edit().putInt("isup", 150).commit();
        return start(SplashActivity.class, null);
    }

    @Test
    public void savedAdCountsDownAndATapOpensItsPost() throws Exception {
        SplashActivity splash = launchWithAd("{\"kind\":0,\"imageUrl\":\"http://img.example/ads/a1.png\",\"postId\":\"p1\"}");
        TextView skip = (TextView) splash.findViewById(R.id.splash_skip);
        // The count starts at 3 and drops by one once a little over a second passes on the main
        // looper.
        assertEquals("跳过 3", skip.getText().toString());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("跳过 2", skip.getText().toString());

        // Ad kind 0 carries a postId, and a tap opens that post.
        splash.findViewById(R.id.splash).performClick();
        Intent post = nextStarted(splash);
        assertEquals(CommentListAct.class.getName(), post.getComponent().getClassName());
        assertEquals("p1", post.getStringExtra("postId"));
    }

    @Test
    public void theCountdownEndsInTheMainScreen() throws Exception {
        SplashActivity splash = launchWithAd("{\"kind\":2,\"imageUrl\":\"http://img.example/ads/a2.png\",\"url\":\"http://site.example\"}");
        // 4.1 seconds outlast the whole count, which starts MainActivity; the null that follows
        // shows it is not started a second time.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(nextStarted(splash));
    }

    @Test
    public void aShopAdLeavesNoSplashBehind() throws Exception {
        SplashActivity splash = launchWithAd("{\"kind\":3,\"imageUrl\":\"http://img.example/ads/a3.png\",\"url\":\"http://shop.example\"}");
        splash.findViewById(R.id.splash).performClick();
        // Kind 3 opens the market, and the splash finishes itself.
        assertEquals(MarketActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private SplashActivity deepLink(String index) {
        SplashActivity splash = start(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xcz://open?index=" + index)));
        // Runs posted work, then advances the main looper 200 ms so delayed work due by then also
        // runs.
        idle();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void deepLinkOpensTheMainScreenOnTheGivenTab() {
        Intent main = nextStarted(deepLink("3"));
        // The query's index arrives as an int extra and selects pager item 3.
        assertEquals(3, main.getIntExtra("index", -1));
        MainActivity activity = start(MainActivity.class, main);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.homePager)).getCurrentItem());

        // a value outside 0-4 falls back to the first tab
        activity = start(MainActivity.class, new Intent().putExtra("index", 7));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.homePager)).getCurrentItem());

        // a non-numeric index is dropped, and the version is still read for the label
        SplashActivity splash = deepLink("x");
        assertEquals("1.5.0", ((TextView) splash.findViewById(R.id.sp_version)).getText().toString());
        // The extra is still present, holding 0 rather than the -1 default.
        assertEquals(0, nextStarted(splash).getIntExtra("index", -1));
    }
}
