/*
 * Raises the music stream volume, plays a sound resource, and puts the volume back once playback
 * reports progress 0. startVolumeMute takes transient exclusive audio focus and, when neither a
 * wired headset nor Bluetooth A2DP is on, saves the current volume under "CurrentVolume" in the
 * default shared preferences before setting it to 12. restoreVolume reads that value back, removes
 * the key and abandons the focus request kept in a static field. The preference key and the static
 * request are the state the two paths share, so a restore only changes the volume after a raise
 * has stored it.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.preference.PreferenceManager;

/**
 * 音量提高助手
 */
public class AudioVolumeHelper {
    /**
     * Request from the latest requestAudioFocusAndMute call; restoreVolume abandons it and resets
     * it to null, so a second restore does not abandon it again.
     */
    private static AudioFocusRequest audioFocusRequest = null;
    /**
     * Replaced on each startVolumeMute call; the listener reads this field when it fires, so it
     * acts on whichever player is stored at that moment.
     */
    private static MediaPlayPresenter volumeMonitor = null;

    /**
     * 还原音量并释放音频焦点
     *
     * @param context 上下文
     */
    public static void restoreVolume(Context context) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = context.getApplicationContext().getSystemService(AudioManager.class);
        // Restores only when no headset output is active, the same condition under which
        // requestAudioFocusAndMute saved the volume; otherwise the saved value stays in
        // preferences for a later call.
        if (!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn()) {
            int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            final String currentVolume = "CurrentVolume";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(currentVolume)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        preferences.getInt(currentVolume, originVolume), AudioManager.FLAG_PLAY_SOUND);
                // Removing the key makes the restore one-shot: a second call finds no key and
                // leaves the volume unchanged. commit writes synchronously.
                preferences
                        .edit()
                        .remove(currentVolume)
                        .commit();
            }
        }

        // Focus is released whether or not the volume was restored.
        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
    }

    /**
     * 提高音量并播放音频，播放结束后还原音量
     *
     * @param context  上下文
     * @param isMuting 为 true 时请求音频焦点并播放
     * @param resId 音视频
     */
    public static void startVolumeMute(final Context context, Boolean isMuting, int resId) {
        if (context == null) {
            return;
        }
        // isMuting is unboxed here, so it must not be null.
        if (isMuting) {
            // Focus and volume are set before startRing so the sound plays at the raised level.
            requestAudioFocusAndMute(context);
            // 播放音频，播放结束后还原音量
            volumeMonitor = new MediaPlayPresenter();
            volumeMonitor.startRing(context, resId);
            // Progress 0 marks the end of playback; the volume is restored and the listeners are
            // cleared so this runs only once.
            volumeMonitor.addListener(new MediaPlayListener() {
                @Override
                public void onStateChanged(int progress) {
                    if (progress == 0) {
                        AudioVolumeHelper.restoreVolume(context);
                        volumeMonitor.clearListeners();
                    }
                }
            });
        }
    }

    private static void requestAudioFocusAndMute(Context context) {
        if (context == null) {
            return;
        }
        // Describes media music on STREAM_MUSIC, the same stream whose volume is changed below.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

        AudioManager audioManager = context.getApplicationContext().getSystemService(AudioManager.class);
        audioFocusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                        .setAudioAttributes(audioAttributes)
                        .build();
        audioManager.requestAudioFocus(audioFocusRequest);
        // Read before the change, so the saved value is the level before the raise.
        int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 插入耳机时不调整音量
        if (!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn()) {
            // Example: at volume 5, the stream is set to 12 and 5 is stored; restoreVolume later
            // sets 5 again. FLAG_PLAY_SOUND plays the volume-change sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, AudioManager.FLAG_PLAY_SOUND);
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putInt("CurrentVolume", originVolume).commit();
        }
    }
}
