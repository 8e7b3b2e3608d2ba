/*
 * Shared base for Robolectric tests that drive real activities. start() builds and sets up an
 * activity, records its controller and drains pending work with idle(). seed and logIn feed the
 * AVOSCloud layer. After each test, resetServers tears down every recorded activity and resets
 * AVOSCloud, DBHelper and FileProvider's static cache, so no state carries over to the next test.
 * idle() is the sync point that helpers call after anything asynchronous, so callback results can
 * be read right after it returns.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.utils.DBHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's job tests: the stand-in servers and the database are fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Controllers of the activities opened through start(). The list is static because the helpers
     * are static, and it is emptied after every test.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED = new java.util.ArrayList<>();

    @After
    public void resetServers() {
        // activities started by start() are closed, so their timers and threads stop with the test
        for (org.robolectric.android.controller.ActivityController<?> c : STARTED) {
            try {
                // Any RuntimeException during teardown is swallowed, so the remaining controllers
                // are still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        STARTED.clear();
        AVOSCloud.reset();
        DBHelper.destroy();
        // FileProvider keeps each authority's roots, which lie in the data folder of the test that first asked
        try {
            // sCache is a private static field, so it needs reflection. If the field cannot be
            // found, the test fails with a RuntimeException instead of keeping stale roots.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs what is queued on the main looper, letting background work (AsyncTask, threads) finish and post back
     * first; waits at most five seconds for the AsyncTask pool to drain.
     */
    protected static void idle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        // && binds tighter than ||, so the loop always runs 5 rounds (about 150 ms of sleep).
        // After that it continues only while the AsyncTask pool has active or queued work and the
        // 5-second deadline has not passed.
        for (int round = 0; round < 5 || (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end; round++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Sleeping before each idle gives worker threads time to post their results to the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final drain, so callbacks posted by work that finished after the last round still run
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the LeanCloud part of a seed, e.g. {"classes": {...}, "functions": {...}}. */
    protected static void seed(String leancloudJson) {
        try {
            AVOSCloud.loadSeed(leancloudJson);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs up nothing: logs in a user that the seed holds, by phone and password, as LoginActivity does. */
    protected static AVUser logIn(String phone, String password) {
        // A one-element array lets the anonymous callback hand back a result that the method can
        // return.
        final AVUser[] user = new AVUser[1];
        AVUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser u, AVException e) {
                user[0] = u;
            }
        });
        // The callback runs only when idle() drains the looper. The result is null if the callback
        // gave no user or has not run.
        idle();
        return user[0];
    }

    /** Starts an activity with the intent, as the app would, and runs its start-up work. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent is allowed, and setClass always overwrites any component the caller set.
        if (intent == null) intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded so resetServers can pause, stop and destroy the activity after the test.
        STARTED.add(c);
        T activity = c.get();
        idle();
        return activity;
    }

    /** The first TextView under v that shows exactly this text, or null. */
    protected static TextView findText(View v, String text) {
        // Searches depth-first, children in index order, and matches only when the whole text is
        // equal.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next activity that the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
