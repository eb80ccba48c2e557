package com.hihonor.parentcontrol.parent.subscriberindex;

/**
 * 支持Eventbus事件订阅标识接口
 *
 */

public interface Subscriber {
}
