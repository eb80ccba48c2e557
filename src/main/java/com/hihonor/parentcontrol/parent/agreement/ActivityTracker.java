/*
 * Tracks the app's activities by registering as an activity-lifecycle callback: it keeps a list of
 * created but not yet destroyed activities, the latest created, started or resumed activity, and a
 * count of started activities used for foreground checks. Pause and resume events are passed on to
 * the listeners in its two lists. Nothing is tracked until register is called with an Application.
 */
package com.hihonor.parentcontrol.parent.agreement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tool class to monitor application status.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Eager singleton; the private constructor leaves this as the only instance.
     */
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    private List<OnActivityResumedListener> resumeListeners = new ArrayList<>(0);

    private List<OnActivityPausedListener> pauseListeners = new ArrayList<>(0);

    /**
     * Activities in creation order; an entry leaves on destroy or in finishAllActivities.
     */
    private List<Activity> activities = new ArrayList<>(0);

    /**
     * Set on create, start and resume; cleared only when this exact activity is destroyed.
     */
    private Activity currentActivity;

    /**
     * Started minus stopped callbacks, e.g. A started, B started, A stopped gives 1, so the app
     * still counts as foreground.
     */
    private int startedCount = 0;

    private ActivityTracker() {
    }

    public void finishAllActivities() {
        // Removing through the iterator empties the list without a
        // ConcurrentModificationException; the later onActivityDestroyed then finds nothing to
        // remove.
        Iterator<Activity> iter = activities.iterator();
        while (iter.hasNext()) {
            Activity activity = iter.next();
            iter.remove();
            activity.finish();
        }
    }

    /**
     * register.
     *
     * @param application
     *                    application
     */
    public void register(Application application) {
        // A null application is silently ignored, so no callbacks arrive.
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Iterating a copy lets a listener add or remove listeners during the callback without
        // breaking the loop.
        List<OnActivityPausedListener> listeners = new ArrayList<>(pauseListeners);
        for (OnActivityPausedListener listener : listeners) {
            listener.onPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        // Copied for the same reason as in onActivityPaused; currentActivity is already updated
        // when listeners run.
        List<OnActivityResumedListener> listeners = new ArrayList<>(resumeListeners);
        for (OnActivityResumedListener listener : listeners) {
            listener.onResumed(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
