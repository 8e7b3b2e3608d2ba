/*
 * Drives the Me tab's settings screens: font choice, simplified or traditional script, list
 * layouts, the about page and recommending a work. Each test opens a screen through fromMe, clicks
 * its views, then checks a saved preference, the application's script value, the next started
 * intent, the latest dialog or a stored record. Static or saved state that a test changes
 * (fontMap, the script value, CATA_LAYOUT, TRANS_LAYOUT) is put back before the test ends, so
 * later tests start from defaults.
 */
package com.daltetec.com.xichuangzhu.settings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.AddRecmdActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontStyleActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontTypeActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static com.daltetec.com.xichuangzhu.vip.VipWalletTest.fromMe;
import static com.daltetec.com.xichuangzhu.vip.VipWalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** R1 fonts, R2 simplified/traditional, R3 layouts, R4 about, R5 recommending a work, from the Me tab. */
public class SettingsTest extends AppTestBase {

    @Test
    public void fontsFreeAppliesVipOnlyPays() throws Exception {
        // Pointer template filled with String.format, so each font's group field points back to
        // the group that holds it.
        String group = "{\"__type\":\"Pointer\",\"className\":\"FontGroup\",\"objectId\":\"%s\"}";
        // The "fonts" function returns two groups in this order: the first holds f1 with payKind
        // 0, the second holds f2 with payKind 1.
        AVCloud.setFunctionResult("fonts", new JSONArray("[{\"__type\":\"Object\",\"className\":\"FontGroup\",\"objectId\":"
                + "\"5c0b87a9303f39005f7233e5\",\"fonts\":[{\"__type\":\"Object\",\"className\":\"Font\",\"objectId\":\"f1\",\"name\":\"宋体\","
                + "\"payKind\":0,\"group\":" + String.format(group, "5c0b87a9303f39005f7233e5") + "}]},{\"__type\":\"Object\",\"className\":"
                + "\"FontGroup\",\"objectId\":\"g2\",\"fonts\":[{\"__type\":\"Object\",\"className\":\"Font\",\"objectId\":\"f2\",\"name\":"
                + "\"行书\",\"payKind\":1,\"group\":" + String.format(group, "g2") + "}]}]"));
        // The LinkedHashMap keeps the server order. The clicks below rely on row 0 being f1 and
        // row 1 being f2.
        TextFontDownloader.fontMap = new LinkedHashMap<>();
        // Each group is keyed by its own objectId, the same id its fonts' group pointers carry.
        for (FontGroup g : AVCloud.<List<FontGroup>>callFunction("fonts", null)) TextFontDownloader.fontMap.put(g.getObjectId(), g);
        try {
            SwitchFontStyleActivity fonts = fromMe(R.id.my_font, SwitchFontStyleActivity.class);
            ListView list = (ListView) fonts.findViewById(R.id.menuList);
            // performItemClick takes a view, a position and an id. A null view is enough here, and
            // choosing the free font saves its id under FONT_ID.
            list.performItemClick(null, 0, 0);
            assertEquals("f1", SharedParametersService.getStringValue(fonts, "FONT_ID"));
            list.performItemClick(null, 1, 1);
            // A font with payKind 1 opens FontPayDialog instead of being applied.
            assertTrue(ShadowDialog.getLatestDialog() instanceof FontPayDialog);
            // FONT_ID still holds f1, so a paid font is never stored before payment.
            assertEquals("f1", SharedParametersService.getStringValue(fonts, "FONT_ID"));
        } finally {
            // Runs even when an assertion fails, so no other test sees these groups.
            TextFontDownloader.fontMap = null;
        }
    }

    @Test
    public void traditionalAndLayoutsRestartMain() {
        // SwitchFontTypeActivity also serves my_note and my_cate below. The same buttons act
        // differently depending on which Me entry opened the screen.
        SwitchFontTypeActivity script = fromMe(R.id.my_fanjian, SwitchFontTypeActivity.class);
        script.findViewById(R.id.complex_font_btn).performClick();
        // In script mode the complex button sets the value to "2" and the simple button sets it to
        // "1".
        assertEquals("2", XichuangzhuApplication.getInstance().getFanjian());
        Intent restart = nextStarted(script);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The bitwise AND checks that CLEAR_TASK is among the flags, so the old task is dropped on
        // restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Switching back to simplified also restores the default for later tests.
        script.findViewById(R.id.simple_font_btn).performClick();
        assertEquals("1", XichuangzhuApplication.getInstance().getFanjian());
        SwitchFontTypeActivity note = fromMe(R.id.my_note, SwitchFontTypeActivity.class);
        note.findViewById(R.id.thirdtypeLine).performClick();
        // In note mode the third layout row saves TRANS_LAYOUT as 2.
        assertEquals(2, SharedParametersService.getIntValue(note, "TRANS_LAYOUT"));
        SwitchFontTypeActivity cate = fromMe(R.id.my_cate, SwitchFontTypeActivity.class);
        cate.findViewById(R.id.complex_font_btn).performClick();
        assertEquals(1, SharedParametersService.getIntValue(cate, "CATA_LAYOUT"));
        // In catalogue mode the same button saves CATA_LAYOUT as 1 and restarts with restartType
        // 100.
        assertEquals(100, nextStarted(cate).getIntExtra("restartType", 0));
        // Both layouts go back to 0, so other tests see the default layout.
        SharedParametersService.saveIntValue(cate, "CATA_LAYOUT", 0);
        SharedParametersService.saveIntValue(cate, "TRANS_LAYOUT", 0);
    }

    @Test
    public void aboutLinks() {
        AboutUsActivity about = fromMe(R.id.my_about, AboutUsActivity.class);
        about.findViewById(R.id.top_works).performClick();
        // The works entry opens its target with workId 10024.
        assertEquals(10024, nextStarted(about).getIntExtra("workId", 0));
        about.findViewById(R.id.my_private_btn).performClick();
        // The privacy entry passes a URL to the privacy.html file bundled in the app's assets.
        assertEquals("file:///android_asset/privacy.html", nextStarted(about).getStringExtra("url"));
    }

    @Test
    public void recommendWorkChecksAndSaves() {
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"张三\",\"mobilePhoneNumber\":\"13800000001\",\"password\":\"pw\"}]}}");
        // The recommendation screen is used with this seeded user signed in.
        logIn("13800000001", "pw");
        AddRecmdActivity recmd = fromMe(R.id.my_recmd, AddRecmdActivity.class);
        recmd.findViewById(R.id.recmd_btn).performClick();
        // Submitting with both fields empty reports the title first ("the work's title may not be
        // empty"). The title is checked before the author.
        assertEquals("作品标题不可为空", text(ShadowDialog.getLatestDialog(), R.id.tvMsg));
        ((TextView) recmd.findViewById(R.id.tv_recmd_title)).setText("元日");
        recmd.findViewById(R.id.recmd_btn).performClick();
        assertEquals("作者不可为空", text(ShadowDialog.getLatestDialog(), R.id.tvMsg));
        ((TextView) recmd.findViewById(R.id.tv_recmd_author)).setText("王安石");
        recmd.findViewById(R.id.recmd_btn).performClick();
        // Lets the background save and its callback run before checking that the screen closed.
        idle();
        assertTrue(recmd.isFinishing());
        final List<AVObject> saved = new ArrayList<>();
        // Reads back what the save stored. findInBackground delivers to the callback only when the
        // looper runs, hence the idle that follows.
        AVQuery.getQuery("RecommendWork").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, com.avos.avoscloud.AVException e) {
                saved.addAll(list);
            }
        });
        idle();
        // The seed defines no RecommendWork records, so the only record is the one just saved.
        assertEquals("王安石", saved.get(0).getString("author"));
    }
}
