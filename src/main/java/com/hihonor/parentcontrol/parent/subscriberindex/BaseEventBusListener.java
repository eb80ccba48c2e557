package com.hihonor.parentcontrol.parent.subscriberindex;

import com.hihonor.parentcontrol.parent.scan.ScanCallback;

/**
 * 在页面生命周期范围内支持订阅的类
 *
 */

public abstract class BaseEventBusListener implements  Subscriber, ScanCallback {
    /**
     * start() subscribes and stop() unsubscribes. BaseActivity calls start() on resume and stop()
     * on pause, so a page's listener is subscribed only while its page is resumed.
     */
    @Override
    public void start() {
        // registerSubscriber skips the call when the subscriber is already registered, so repeated
        // resumes never register it twice.
        if (isEventBusEnabled()) {
            EventBusHelper.registerSubscriber(this);
        }
    }

    @Override
    public void stop() {
        if (isEventBusEnabled()) {
            EventBusHelper.unregisterSubscriber(this);
        }
    }

    /**
     * EventBus Enabled.
     *
     * @return @boolean
     */
    protected abstract boolean isEventBusEnabled();
}
