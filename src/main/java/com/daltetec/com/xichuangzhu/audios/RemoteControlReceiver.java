/*
 * Turns headset and media-button key broadcasts into play/pause, next and previous calls on the
 * shared AudioPlayer.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 处理耳机播放控制
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    public RemoteControlReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press sends a down and an up event; acting only on up runs one command per press.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        // Any other key code is ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                AudioPlayer.getInstance().playAndPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioPlayer.getInstance().next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioPlayer.getInstance().last();
                break;
        }
    }
}
