package com.hihonor.parentcontrol.parent.datastructure;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;

import java.util.List;

/**
 * Geofence entity class
 */
public class GeoFenceStrategyInfo extends BaseStrategyInfo {
    @Expose
    @SerializedName("geoFenceInfo")
    private List<GeofenceInfo> mGeoFenceInfoList;

    public List<GeofenceInfo> getGeoFenceInfoList() {
        return mGeoFenceInfoList;
    }

    /**
     * Check whether the instance object is valid
     *
     * @return True: valid; False: invalid
     */
    public boolean isValid() {
        // A null list and an empty list are both invalid here. AppLimitInfo, by contrast, lets a
        // null list pass.
        return mGeoFenceInfoList != null
            && !mGeoFenceInfoList.isEmpty();
    }

    public void setGeoFenceInfoList(List<GeofenceInfo> geoFenceInfoList) {
        mGeoFenceInfoList = geoFenceInfoList;
    }

    /**
     * Set geofence switch state
     *
     * @param context The context
     * @param geofenceList List of geofences
     * @param switchState The switch state
     */
    public void setGeoFenceSwitchState(Context context,
            List<GeofenceInfo> geofenceList, boolean switchState) {
        // Works on the list passed in, not on the stored list. A null list throws. Each geofence
        // is changed in place and saved one at a time, so a failure partway through leaves the
        // earlier ones already saved.
        for (GeofenceInfo geofence : geofenceList) {
            // The switch is stored as 1 for on and 0 for off.
            geofence.setAlertSwitch(switchState ? 1 : 0);
            GeofenceDbHelper.getInstance().saveGeofence(context, geofence);
        }
    }

    @Override
    public String toString() {
        return "GeoFenceStrategyInfo{"
                + "mGeoFenceInfoList=" + mGeoFenceInfoList
                + '}';
    }
}
