package com.hihonor.parentcontrol.parent.subscriberindex;

import com.hihonor.parentcontrol.parent.scan.ScanCallback;

/**
 * 在页面生命周期范围内支持订阅的类
 *
 */

public abstract class BaseEventBusListener implements  Subscriber, ScanCallback {
    /**
     * BaseActivity calls start() on pause and stop() on resume, so this listener is subscribed
     * only while its page is resumed.
     */
    @Override
    public void start() {
        if (isEventBusEnabled()) {
            EventBusHelper.unregisterSubscriber(this);
        }
    }

    @Override
    public void stop() {
        // registerSubscriber skips the call when the subscriber is already registered, so repeated
        // resumes never register it twice.
        if (isEventBusEnabled()) {
            EventBusHelper.registerSubscriber(this);
        }
    }

    /**
     * EventBus Enabled.
     *
     * @return @boolean
     */
    protected abstract boolean isEventBusEnabled();
}
