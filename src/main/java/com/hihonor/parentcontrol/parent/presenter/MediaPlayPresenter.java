package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 播放器，用于播放铃声
 */
public class MediaPlayPresenter {
    private static final String TAG = "MediaPlayPresenter";

    private MediaPlayer mediaPlayer;

    // 播放状态：0 停止，1001 播放中，1002 暂停
    private int playState;

    /**
     * Iterated directly in notifyStateChanged, so a listener must not add or remove listeners from
     * onStateChanged.
     */
    private List<MediaPlayListener> listeners = new LinkedList<>();

    /**
     * 通知状态发送变化
     *
     * @param state 状态
     */
    public void notifyStateChanged(int state) {
        for (MediaPlayListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * 播放铃声，播放中则暂停，暂停中则恢复
     *
     * @param context 上下文
     * @param resId   铃声
     */
    public synchronized void startRing(Context context, int resId) {
        // Repeated calls toggle: playing pauses, paused resumes, anything else rebuilds the player
        // from resId. The first two branches ignore resId. playState becomes 1001 before the async
        // prepare completes.
        if (playState == 1001 && mediaPlayer.isPlaying()) {
            pauseRing();
            playState = 1002;
            notifyStateChanged(playState);
        } else if (playState == 1002) {
            mediaPlayer.start();
            playState = 1001;
            notifyStateChanged(playState);
            Logger2.info(TAG, "mediaPlayer restart.");
        } else {
            // Releases any old player; prepareAudio then builds a new one.
            stopRing();
            prepareAudio(context, resId);
            if (mediaPlayer == null) {
                return;
            }
            playState = 1001;
            notifyStateChanged(playState);
            Logger2.info(TAG, "audio play success.");
        }
    }

    /**
     * 停止铃声
     */
    public void stopRing() {
        // Releases the player in any state, paused or completed included. Listeners are
        // not notified here.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                playState = 0;
                Logger2.info(TAG, "MediaPlayer has stop");
            }
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, "stopRing IllegalStateException.");
        }
    }

    /**
     * 暂停铃声
     */
    private void pauseRing() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                Logger2.info(TAG, "mMediaPlayer has pause.");
            }
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, "pauseRing IllegalStateException");
        }
    }

    /**
     * 准备资源
     *
     * @param context 上下文
     * @param resId   资源id
     */
    private void prepareAudio(Context context, int resId) {
        AssetFileDescriptor afd = null;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns the player to the idle state, where setDataSource is allowed
                // again.
                mediaPlayer.reset();
            }
            afd = context.getResources().openRawResourceFd(resId);
            if (afd == null) {
                Logger2.error(TAG, "audio is not exist.");
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Returns before the player is ready; playback starts from the onPrepared listener.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                Logger2.error(TAG, "set on error.");
                return false;
            });
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // The player is stopped but kept, so the next startRing takes the else branch and
            // stopRing releases it.
            mediaPlayer.setOnCompletionListener(player -> {
                player.stop();
                playState = 0;
                notifyStateChanged(playState);
            });
        } catch (IOException ioException) {
            Logger2.error(TAG, "IO exception occurs in openFD.");
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (IllegalStateException ise) {
            Logger2.error(TAG, "mediaPlayer state exception.");
            mediaPlayer.release();
            mediaPlayer = null;
        } finally {
            // The descriptor is closed on every path once setDataSource has used it.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException ioException) {
                Logger2.error(TAG, "IO exception occurs in openFD.");
            }
        }
    }

    /**
     * 移除监听
     *
     * @param listener 移除的监听
     */
    public void removeListener(MediaPlayListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 清除所有监听
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 添加监听
     *
     * @param listener 新增的监听
     */
    public void addListener(MediaPlayListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
