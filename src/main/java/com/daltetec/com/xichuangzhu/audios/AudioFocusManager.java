/*
 * Reacts to audio focus changes on behalf of an AudioPlayer: it pauses on focus loss, resumes
 * after a transient pause, and halves the music stream volume while ducking. requestAudioFocus
 * registers this object as the focus listener and abandonAudioFocus removes it, so callbacks
 * arrive only between those two calls. Two fields carry state from a loss to the next gain:
 * whether a transient loss paused playback, and the volume saved before ducking.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{
    private AudioPlayer mPlayService;
    private AudioManager mAudioManager;
    /**
     * Set only when a transient loss actually paused playback, so a later gain restarts only what
     * the focus loss stopped.
     */
    private boolean isPausedByFocusLossTransient;
    /**
     * Volume saved before ducking; 0 means no duck is pending.
     */
    private int mVolumeWhenFocusLossTransientCanDuck;

    public AudioFocusManager(@NonNull AudioPlayer playService, Context context) {
        mPlayService = playService;
        mAudioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * 请求AudioFocus
     */
    public boolean requestAudioFocus(){
        // Asks for long-term focus on the music stream and returns true only when the request is
        // granted.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)==AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 放弃AudioFocus
     */
    public void abandonAudioFocus(){
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * AudioFocus改变时回调
     * @param focusChange The type of focus change.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
                // playAndPause is called only when the player is not playing and the pause came
                // from a transient loss.
                if (!willPlay() && isPausedByFocusLossTransient) {
                    mPlayService.playAndPause();
                }
                // Volume is restored only if it still equals the ducked value. A saved 9 was
                // lowered to 9 / 2 = 4, so a current 4 restores 9, while a user change to 6 is
                // kept.
                int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // 恢复音量
                if (mVolumeWhenFocusLossTransientCanDuck > 0
                        && curVolume == mVolumeWhenFocusLossTransientCanDuck / 2) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mVolumeWhenFocusLossTransientCanDuck, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                isPausedByFocusLossTransient = false;
                mVolumeWhenFocusLossTransientCanDuck = 0;
                break;
            case AudioManager.AUDIOFOCUS_LOSS://失去焦点
                if (willPlay())
                    mPlayService.pause();
                // A permanent loss also undoes a pending duck before clearing the saved volume.
                curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // 恢复音量
                if (mVolumeWhenFocusLossTransientCanDuck > 0
                        && curVolume == mVolumeWhenFocusLossTransientCanDuck / 2) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mVolumeWhenFocusLossTransientCanDuck, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                mVolumeWhenFocusLossTransientCanDuck = 0;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂性失去焦点——暂停播放
                if (willPlay() ) {
                    mPlayService.pause();
                    isPausedByFocusLossTransient = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {//瞬间丢失焦点 —— 不用暂停播放，降低音量
                curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Nothing is ducked while stopped or already at 0. A saved 1 ducks to 0 and is
                // still restored on gain, because 1 / 2 is also 0.
                if (willPlay() && curVolume > 0) {
                    mVolumeWhenFocusLossTransientCanDuck = curVolume;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeWhenFocusLossTransientCanDuck / 2,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            }

        }
    }

    /**
     * 是否正在播放
     *
     * @return true 正在播放，false：反之.
     */
    private boolean willPlay() {
        return mPlayService.isPlaying() ;
    }

}
