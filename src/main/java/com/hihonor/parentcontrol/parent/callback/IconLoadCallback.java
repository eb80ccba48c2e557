/*
 * Receives a loaded Drawable, an integer error code, or a finish signal.
 */
package com.hihonor.parentcontrol.parent.callback;

import android.graphics.drawable.Drawable;

public interface IconLoadCallback {
    void onIconLoaded(Drawable drawable);

    void onError(int errorCode);

    void onFinish();
}
