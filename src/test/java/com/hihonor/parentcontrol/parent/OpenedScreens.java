package com.hihonor.parentcontrol.parent;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule for the activities a test opens: after the test it destroys those still alive and removes all sticky events,
 * so no screen or event outlives its test.
 */
public final class OpenedScreens extends ExternalResource {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Builds and sets up the activity (resumed and visible). */
    public <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** Builds and sets up the activity with that intent (resumed and visible). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /** Keeps a controller the test built itself, to destroy it after the test. */
    public <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Pauses, stops and destroys that screen now. */
    public void close(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                return;
            }
        }
        throw new AssertionError("not opened here: " + screen);
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
