/*
 * Receives an app list response together with its carrier id, or an integer error code.
 */
package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;

public interface AppListCallback {
    void onAppListLoaded(String carrierId, AppListResponsePdu appListInfo);

    void onError(int errorCode);
}
