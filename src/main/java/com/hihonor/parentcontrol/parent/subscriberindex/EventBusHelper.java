package com.hihonor.parentcontrol.parent.subscriberindex;

import com.hihonor.parentcontrol.parent.event.BaseEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;

/**
 * eventbus helper class.
 *
 */
public class EventBusHelper {

    /**
     * Initializes EventBus with the necessary configuration and EventBusIndex.
     */
    public static void initEventBus() {
        // logNoSubscriberMessages(false) and the EventBusIndex are set on defaultInstant before
        // installDefaultEventBus() is called. The EventBus.getDefault() calls in this class follow
        // this setup. The default bus can be installed only once per process: a later call (a
        // second Application in the same process, as in tests) keeps and reuses the installed one.
        EventBusBuilder defaultInstant = EventBus.builder();
        defaultInstant.logNoSubscriberMessages(false);
        defaultInstant.addIndex(new EventBusIndex());
        try {
            defaultInstant.installDefaultEventBus();
        } catch (EventBusException alreadyInstalled) {
            Logger2.debug("EventBusHelper", "default EventBus already installed, reusing it");
        }
        EventBus.getDefault();
    }

    public static void registerSubscriber(Subscriber subscriber) {
        // register runs only when isRegistered(subscriber) returns false.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterSubscriber(Subscriber subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(BaseEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void removeSticky(Class<? extends BaseEvent> clazz) {
        // When getStickyEvent returns null for clazz, nothing is removed.
        BaseEvent stickyEvent = EventBus.getDefault().getStickyEvent(clazz);
        if (stickyEvent != null) {
            // Better check that an event was actually posted before
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

}
