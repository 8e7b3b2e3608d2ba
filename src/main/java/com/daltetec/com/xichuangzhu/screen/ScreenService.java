/*
 * A service that does no work of its own, plus a nested receiver that holds the lock-screen
 * behaviour. On SCREEN_OFF the receiver notes whether audio is playing. On the next USER_PRESENT
 * it opens AudioPlayActivity once if audio was playing.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;

/**
 * Lock-screen player. Only LockScreenReceiver is used; MainActivity registers it for SCREEN_OFF
 * and USER_PRESENT.
 */
public class ScreenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * When the screen goes off while a post's audio plays, the player is brought up as soon as the
     * user unlocks.
     */
    public static class LockScreenReceiver extends BroadcastReceiver {

        /**
         * Kept per receiver instance, so the SCREEN_OFF and USER_PRESENT broadcasts must reach the
         * same registered instance for the flag to carry over.
         */
        private boolean showPlayer;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Recomputed at every screen-off, so audio paused before locking leaves the flag
                // false.
                showPlayer = AudioPlayer.playState == AudioPlayer.PLAY_START;
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && showPlayer) {
                // Cleared first, so a later unlock with no new playing screen-off does not open
                // the player again.
                showPlayer = false;
                // A receiver's context is not an activity, so NEW_TASK is needed to start one from
                // it.
                context.startActivity(new Intent(context, AudioPlayActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
