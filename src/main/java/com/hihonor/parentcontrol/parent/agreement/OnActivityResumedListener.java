/*
 * Callback that ActivityTracker invokes with each activity it sees resumed.
 */
package com.hihonor.parentcontrol.parent.agreement;

import android.app.Activity;

public interface OnActivityResumedListener {
    void onResumed(Activity activity);
}
