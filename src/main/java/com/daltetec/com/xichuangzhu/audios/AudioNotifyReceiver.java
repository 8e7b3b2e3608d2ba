/*
 * Turns the notification's four action broadcasts into calls on the AudioPlayer singleton, and
 * ignores any other action. Play/pause and cancel also broadcast ACTION_OPT_MUSIC_PLAYORPAUSE so
 * listening screens can refresh. Cancel additionally sends com.main.receiver with code 3.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.utils.L;

public class AudioNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("action--" + intent.getAction());
        if ("com.xcz.action.next".equals(intent.getAction())) {
            AudioPlayer.getInstance().next();
        } else if ("com.xcz.action.playorpause".equals(intent.getAction())) {
            AudioPlayer.getInstance().playAndPause();
            //更新界面
            Intent it1 = new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE");
            context.sendBroadcast(it1);
        } else if ("com.xcz.action.cancel".equals(intent.getAction())) {
            // Cancel stops playback and removes the notification before telling the screens.
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().cancelNotify();
            //更新界面
            Intent it1 = new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE");
            context.sendBroadcast(it1);
            context.sendBroadcast(new Intent("com.main.receiver").putExtra("code",3));
        } else if ("com.xcz.action.pre".equals(intent.getAction())) {
            AudioPlayer.getInstance().last();
        }
    }
}
