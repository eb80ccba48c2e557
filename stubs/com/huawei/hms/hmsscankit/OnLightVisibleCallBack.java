/* Stand-in for the Scan Kit interface OnLightVisibleCallBack (not served by any registry): whether the flash light
 * button should show. */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
