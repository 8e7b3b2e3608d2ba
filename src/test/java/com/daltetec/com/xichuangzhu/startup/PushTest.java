/*
 * Delivers push payloads to the application through PushService.deliver and checks how each kind
 * is handled. SHOW_POST posts a notification whose tap intent opens CommentListAct for the post,
 * and it broadcasts code 1 on com.main.receiver. REDIRECT_URL starts BaiKeAct with the URL. Both
 * deliveries use one application instance, and idle runs the handling before the checks.
 */
package com.daltetec.com.xichuangzhu.startup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.PushService;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A4: a LeanCloud push handled by MyCustomReceiver, by kind. */
public class PushTest extends AppTestBase {
    /**
     * Used both as the delivery context and to read the notification and broadcast shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPostPushNotifiesAndOpensThePostAndAnUrlPushOpensThePage() throws Exception {
        // The action field carries the package name. kind selects the handling and the other
        // fields feed it.
        PushService.deliver(app, "{\"action\":\"com.daltetec.com.xichuangzhu\",\"kind\":\"SHOW_POST\",\"postId\":\"p9\","
                + "\"title\":\"新回复\",\"alert\":\"有人评论了你的帖子\"}");
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The post notification is looked up by id 2.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("有人评论了你的帖子", shadowOf(n).getContentText().toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CommentListAct.class.getName(), open.getComponent().getClassName());
        assertEquals("p9", open.getStringExtra("postId"));
        boolean badge = false;
        // Scans every broadcast for the main receiver's code 1, the code MainStartupTest shows
        // raising the badge by one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            badge |= "com.main.receiver".equals(i.getAction()) && i.getIntExtra("code", 0) == 1;
        }
        assertTrue(badge);

        PushService.deliver(app, "{\"action\":\"com.daltetec.com.xichuangzhu\",\"kind\":\"REDIRECT_URL\",\"url\":\"http://site.example/a\"}");
        idle();
        // The URL push is checked as a started activity, not as a notification.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BaiKeAct.class.getName(), page.getComponent().getClassName());
        assertEquals("http://site.example/a", page.getStringExtra("url"));
    }
}
