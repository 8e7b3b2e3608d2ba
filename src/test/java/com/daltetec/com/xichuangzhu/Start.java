/*
 * Drives the app from its launcher entry, as a device would, and records what ends up on screen.
 * launch resolves the manifest's launcher activity. follow runs an activity and jumps to whatever
 * it starts, again and again, until one stays. The test then walks the final window's view tree
 * for visible texts and draws the window into a PNG. follow calls itself, so a chain of redirects
 * becomes nested calls.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host: starts the launcher activity of the manifest, follows the app to its main screen,
 * prints the activity and its visible texts and saves a screenshot to target/screen.png.
 * Run: mvn -q test-compile exec:exec@start -Dseed=path/to/seed.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity shown = launch();
        System.out.println("Activity: " + shown.getClass().getName());
        StringBuilder texts = new StringBuilder();
        visibleTexts(shown.getWindow().getDecorView(), texts);
        System.out.println(texts);
        screenshot(shown, "target/screen.png");
    }

    /** Starts the launcher activity and follows each activity it starts, until one stays. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; an empty result throws at get(0).
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return follow(main);
    }

    /** Runs the given intent's activity and follows what it starts, until an activity stays. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        // The intent must name its component, which is why follow only recurses on started intents
        // whose component is set.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waits for a redirect for up to 50 rounds. Each round advances the main looper by 200 ms,
        // about 10 s of looper time in all, and also sleeps 20 ms of real time so background
        // threads can post back.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The first started activity with a component wins; the current activity is left
            // running and is not torn down.
            if (next != null && next.getComponent() != null) {
                return follow(next);
            }
        }
        return activity;
    }

    static void visibleTexts(View v, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree; empty TextViews add
        // nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480x800, the same size as the bitmap,
        // so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream(path);
        // PNG is lossless, so the quality value of 100 has no effect; the path is relative to the
        // working directory.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
