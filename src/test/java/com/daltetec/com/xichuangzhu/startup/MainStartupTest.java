/*
 * Checks MainActivity's start-up work. The privacy dialog is shown once and then suppressed by a
 * saved flag, and an alert explains the storage permission. The unread badge is the sum of two
 * server counts, and broadcasts on com.main.receiver update it later. The font tag list is filled
 * from the server. Cloud results and the last-read date are set before the activity that uses them
 * is started.
 */
package com.daltetec.com.xichuangzhu.startup;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A3: the main screen's start-up tasks. */
public class MainStartupTest extends AppTestBase {

    /**
     * Scans every dialog shown so far and keeps the last one of the type that is still showing, or
     * null if there is none.
     */
    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = d;
        return found;
    }

    @Test
    public void privacyIsAskedOnceAndARefusedStoragePermissionIsExplained() {
        MainActivity main = start(MainActivity.class, null);
        // 900 ms lets the delayed start-up dialogs appear.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        Dialog alert = shown(android.app.AlertDialog.class);
        assertNotNull(findText(alert.getWindow().getDecorView(), "请开启手机存储权限，否则将导致某些功能不可用。"));
        Dialog privacy = shown(PrivacyDialog.class);
        // Tapping 同意 ("agree") saves PRIVACY_SHOW as true.
        findText(privacy.getWindow().getDecorView(), "同意").performClick();
        assertTrue(SharedParametersService.getBooleanValue(main, "PRIVACY_SHOW"));

        // Dismissed so shown() cannot find this old dialog still showing on the second start.
        privacy.dismiss();
        start(MainActivity.class, null);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        // With PRIVACY_SHOW saved, the second start shows no privacy dialog.
        assertNull(shown(PrivacyDialog.class));
    }

    @Test
    public void unreadCountBadgeAndFontGroupsComeFromTheServer() throws Exception {
        MainActivity first = start(MainActivity.class, null);
        // The first activity only serves as a context for saving the epoch as the last read date.
        SharedPreferenceUtils.save(first, new Date(0), SharedPreferenceUtils.Key_MSG_READ_DATE);
        AVCloud.setFunctionResult("getUnreadNotificationsAndMessagesCount",
                new JSONObject("{\"unreadNotificationsCount\":3,\"unreadMessagesCount\":2}"));
        AVCloud.setFunctionResult("getAllFontGroupTags", new JSONArray(
                "[{\"__type\":\"Object\",\"className\":\"FontGroupTag\",\"objectId\":\"t1\",\"name\":\"楷书\"}]"));
        // The results are set above, so this second start's cloud calls get them.
        MainActivity main = start(MainActivity.class, null);
        TextView badge = (TextView) main.findViewById(R.id.my_msg_count);
        // 3 notifications plus 2 messages gives 5.
        assertEquals("5", badge.getText().toString());
        // The saved epoch date is sent as the ISO timestamp in the count request.
        assertEquals("1970-01-01T00:00:00Z", lastParams("getUnreadNotificationsAndMessagesCount"));
        // "全部" ("all") comes before the server's one tag.
        assertEquals(Arrays.asList("全部", "楷书"), TextFontDownloader.tagList);

        // code 1: one more notification; code 4: the chat's unread count
        main.sendBroadcast(new Intent("com.main.receiver").putExtra("code", 1));
        idle();
        // Code 1 raises notifications from 3 to 4, so the badge goes from 5 to 6.
        assertEquals("6", badge.getText().toString());
        main.sendBroadcast(new Intent("com.main.receiver").putExtra("code", 4).putExtra("unread", 0));
        idle();
        // Code 4 replaces the message count 2 with the unread value 0, leaving 4 notifications, so
        // the badge shows 4.
        assertEquals("4", badge.getText().toString());
    }

    /**
     * Returns lastReadNotificationsAt from the params of the latest recorded call with that name,
     * or null if there was no such call. The params are read as a Map.
     */
    private static Object lastParams(String name) {
        Object found = null;
        for (AVCloud.Call c : AVCloud.calls()) if (name.equals(c.name)) found = ((java.util.Map<?, ?>) c.params).get("lastReadNotificationsAt");
        return found;
    }
}
