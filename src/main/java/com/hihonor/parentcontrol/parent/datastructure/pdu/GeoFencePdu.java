/*
 * Strategy message for a geofence. After the StrategyPdu constructor runs, the type is set to
 * "geoFence", matching the JSON key of its GeoFenceStrategyInfo payload. toString is not
 * overridden here, so the inherited one is used.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.GeoFenceStrategyInfo;

public class GeoFencePdu extends StrategyPdu {

    @Expose
    @SerializedName("geoFence")
    private GeoFenceStrategyInfo geoFenceStrategyInfo;

    public GeoFencePdu() {
        super();
        mStrategyType = "geoFence";
    }

    public GeoFenceStrategyInfo getGeoFenceStrategyInfo() {
        return geoFenceStrategyInfo;
    }

    public void setGeoFenceStrategyInfo(GeoFenceStrategyInfo geoFenceStrategyInfo) {
        this.geoFenceStrategyInfo = geoFenceStrategyInfo;
    }
}
