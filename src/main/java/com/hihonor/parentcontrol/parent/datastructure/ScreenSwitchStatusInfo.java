/*
 * Gson model for the screen switch strategy. It exposes one boolean under the key
 * screenSwitchStatus, which reads false when absent, on top of whatever BaseStrategyInfo provides.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScreenSwitchStatusInfo extends BaseStrategyInfo {
    @SerializedName("screenSwitchStatus")
    @Expose
    private boolean mScreenSwitchStatus;

    public boolean isScreenSwitchStatus() {
        return mScreenSwitchStatus;
    }

    public void setScreenSwitchStatus(boolean screenSwitchStatus) {
        this.mScreenSwitchStatus = screenSwitchStatus;
    }

    @Override
    public String toString() {
        return "ScreenSwitchStatusInfo{" + "mScreenSwitchStatus=" + mScreenSwitchStatus + '}';
    }
}
