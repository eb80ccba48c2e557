/*
 * Receives a list of loaded locations and, given an error code, reports whether location is
 * enabled.
 */
package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;

import java.util.List;

public interface LocationCallback {
    void onLocationsLoaded(List<LocationsInfo> locations);
    boolean isLocationEnabled(int errorCode);
}
