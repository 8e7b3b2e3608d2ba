// Stand-in for Umeng analytics (MobclickAgent): the real 7.5.3 jar needs Umeng's common SDK, which no registry
// serves, so it does not load. Events and page visits are only logged; no analytics service is reached.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }

    /**
     * Empty; in Umeng it starts session timing.
     */
    public static void onResume(Context context) {}

    public static void onPause(Context context) {}
}
