/*
 * Receives each loaded AppIconInfo, an integer error code, or a finish signal.
 */
package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.AppIconInfo;

public interface AppIconCallback {
    void onAppIconLoaded(AppIconInfo appIconInfo);

    void onError(int errorCode);

    void onFinish();
}
