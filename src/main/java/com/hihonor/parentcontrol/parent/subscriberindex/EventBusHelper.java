package com.hihonor.parentcontrol.parent.subscriberindex;

import com.hihonor.parentcontrol.parent.event.BaseEvent;

import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.d_2;

/**
 * eventbus helper class.
 *
 */
public class EventBusHelper {

    /**
     * Initializes EventBus with the necessary configuration and EventBusIndex.
     */
    public static void initEventBus() {
        // f(false) and the EventBusIndex are set on defaultInstant before e() is called. The
        // c_2.d() calls in this class follow this setup.
        d_2 defaultInstant = c_2.b();
        defaultInstant.f(false);
        defaultInstant.a(new EventBusIndex());
        defaultInstant.e();
        c_2.d();
    }

    public static void registerSubscriber(Subscriber subscriber) {
        // s runs only when l(subscriber) returns false.
        if (!c_2.d().l(subscriber)) {
            c_2.d().s(subscriber);
        }
    }

    public static void unregisterSubscriber(Subscriber subscriber) {
        c_2.d().v(subscriber);
    }

    public static void post(BaseEvent event) {
        c_2.d().n(event);
    }

    public static void postSticky(BaseEvent event) {
        c_2.d().q(event);
    }

    public static void removeSticky(Class<? extends BaseEvent> clazz) {
        // When g returns null for clazz, nothing is removed.
        BaseEvent stickyEvent = c_2.d().g(clazz);
        if (stickyEvent != null) {
            // Better check that an event was actually posted before
            c_2.d().t(stickyEvent);
        }
    }

}
