/*
 * Callback that ActivityTracker invokes with each activity it sees paused.
 */
package com.hihonor.parentcontrol.parent.agreement;

import android.app.Activity;

public interface OnActivityPausedListener {
    void onPaused(Activity activity);
}
