/*
 * Event carrying a push token. PushTokenPresenter receives it and passes a non-empty token to
 * AccountLoginClient.onGetToken.
 */
package com.hihonor.parentcontrol.parent.push.handler;

import com.hihonor.parentcontrol.parent.event.BaseEvent;

/**
 * 推送token的事件包装类
 *
 */
public class PushTokenEvent extends BaseEvent {
    private String token;

    /**
     * 构造函数
     *
     * @param token token
     */
    public PushTokenEvent(String token) {
        this.token = token;
    }

    /**
     * 获取token
     *
     * @return String
     */
    public String getToken() {
        return this.token;
    }
}
