package com.hihonor.parentcontrol.parent.presenter;

/**
 * 播放器监听
 */
public interface MediaPlayListener {
    /**
     * 监听消息
     *
     * @param state 播放的状态
     */
    void onStateChanged(int state);
}
