/*
 * Event carrying the raw text of a received push message, which PushMessagePresenter parses with
 * Gson. The content is stored unchanged, and init does nothing.
 */
package com.hihonor.parentcontrol.parent.push.handler;

import com.hihonor.parentcontrol.parent.event.BaseEvent;

/**
 * 推送过来的消息包装类
 *
 */
public class PushMessageEvent extends BaseEvent {
    private String content;

    /**
     * 构造函数
     *
     * @param content
     */
    public PushMessageEvent(String content) {
        this.content = content;
        init();
    }

    /**
     * 获取content
     *
     * @return content
     */
    public String getContent() {
        return this.content;
    }

    private void init() {}
}
