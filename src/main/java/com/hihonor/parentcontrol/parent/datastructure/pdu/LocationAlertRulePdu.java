/*
 * Strategy message for location alerts. Its constructor runs the StrategyPdu constructor and then
 * sets the type to "locationAlert", the JSON key of the payload.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.LocationAlertStrategyInfo;

public class LocationAlertRulePdu extends StrategyPdu {
    /**
     * Unlike the payload fields of the other strategy messages, this field has package access, so
     * classes in the same package can set it without the setter.
     */
    @Expose
    @SerializedName("locationAlert")
    LocationAlertStrategyInfo locationAlertStrategyInfo;

    public LocationAlertRulePdu() {
        super();
        mStrategyType = "locationAlert";
    }

    public LocationAlertStrategyInfo getLocationAlertStrategyInfo() {
        return locationAlertStrategyInfo;
    }

    public void setLocationAlertStrategyInfo(
            LocationAlertStrategyInfo locationAlertStrategyInfo) {
        this.locationAlertStrategyInfo = locationAlertStrategyInfo;
    }
}
