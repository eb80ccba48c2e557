/*
 * Process-wide registry that routes android.os.Message objects to named handlers by their what
 * value. A caller subscribes under a name with a handler and an array of message ids.
 * dispatchMessage then hands each message to every subscriber watching its id, and unsubscribe
 * drops a subscriber by name. All three methods read or change the shared subscriber list only
 * while holding its lock, so handlers run on the dispatching thread with that lock held.
 */
package com.hihonor.parentcontrol.parent.event;

import android.os.Message;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MessageManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MessageManager instance = null;
    /**
     * Names in this list are unique when compared case-insensitively, because subscribe enforces
     * that.
     */
    private final List<Subscriber> subscribers = new ArrayList<>();

    public interface MessageHandler {
        boolean handleMessage(Message message);
    }

    private static class Subscriber {
        protected MessageHandler handler;
        protected List<Integer> messageIds;
        protected String name;

        public Subscriber(String name, MessageHandler messageHandler, Integer[] messageIds) {
            this.name = name;
            this.handler = messageHandler;
            // Arrays.asList returns a fixed-size list backed by the caller's array, so later
            // writes to that array change which ids this subscriber receives.
            this.messageIds = Arrays.asList(messageIds);
        }
    }

    private MessageManager() {
    }

    /**
     * Checks once without the lock and again inside it, so only one instance is ever created and
     * later calls skip locking.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public boolean unsubscribe(String name) {
        if (name == null || TextUtils.isEmpty(name)) {
            Logger2.error("MessageManager", "subscribeMessages ->> get invalid parameters.");
            return false;
        }
        synchronized (this.subscribers) {
            Iterator<Subscriber> it = this.subscribers.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return false;
                }
                // Names match case-insensitively, so unsubscribe("foo") removes a subscriber
                // registered as "Foo"; at most one entry can match.
                if (name.equalsIgnoreCase(it.next().name)) {
                    Logger2.warn("MessageManager", "subscribeMessages ->> subscriber = " + name + " is already subscribed.");
                    it.remove();
                    return true;
                }
            }
        }
    }

    public boolean dispatchMessage(Message message) {
        if (message == null) {
            Logger2.error("MessageManager", "dispatchMessage ->> get invalid parameter.");
            return false;
        }
        synchronized (this.subscribers) {
            boolean dispatched = false;
            // Each subscriber gets the message at most once, because the inner loop stops at its
            // first matching id. With ids [3, 5, 5] and what = 5 the handler runs once, and its
            // boolean result is ignored.
            for (Subscriber subscriber : this.subscribers) {
                int size = subscriber.messageIds.size();
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    if (message.what == subscriber.messageIds.get(i).intValue() && subscriber.handler != null) {
                        subscriber.handler.handleMessage(message);
                        Logger2.debug("MessageManager", "dispatchMessage ->> dispatch message to " + subscriber.name + ", msg = " + subscriber.messageIds.get(i));
                        dispatched = true;
                        break;
                    }
                    i++;
                }
            }
            // True when at least one subscriber handled the message, false when none watched its
            // what value.
            return dispatched;
        }
    }

    public boolean subscribe(String name, MessageHandler messageHandler, Integer[] messageIds) {
        if (name == null || TextUtils.isEmpty(name) || messageHandler == null || messageIds == null) {
            Logger2.error("MessageManager", "subscribeMessages ->> get invalid parameters.");
            return false;
        }
        Logger2.debug("MessageManager", "subscribeMessages ->> subscriber = " + name + " begin. Watch msgs: " + Arrays.toString(messageIds));
        synchronized (this.subscribers) {
            for (Subscriber subscriber : this.subscribers) {
                // A name already present in any letter case makes the call return false and keeps
                // the existing handler.
                if (name.equalsIgnoreCase(subscriber.name)) {
                    Logger2.warn("MessageManager", "subscribeMessages ->> subscriber = " + name + " is already subscribed.");
                    return false;
                }
            }
            this.subscribers.add(new Subscriber(name, messageHandler, messageIds));
        }
        Logger2.debug("MessageManager", "subscribeMessages ->> subscriber = " + name + " end.");
        return true;
    }
}
