package com.hihonor.parentcontrol.parent.map;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class MapCameraFactory {
    /**
     * build camera position.
     *
     * @param bearing bearing
     * @param tilt tilt
     * @param zoomLevel zoom level
     * @param latLng latitude and longitude wrap
     * @return map camera position
     */
    private static CameraPosition buildCameraPosition(float bearing, float tilt, float zoomLevel, LatLng latLng) {
        return CameraPosition.builder()
                .bearing(bearing)
                .tilt(tilt)
                .zoom(zoomLevel)
                .target(latLng)
                .build();
    }

    /**
     * return CameraUpdate with latLng all.
     *
     * @param latLng latitude and longitude wrap
     * @return CameraUpdate
     */
    public static CameraUpdate latLngUpdate(LatLng latLng) {
        // Moves only the center. The current zoom, tilt and bearing are kept.
        return CameraUpdateFactory.changeLatLng(latLng);
    }

    /**
     * return CameraUpdate
     *
     * @param latLng latitude and longitude wrap
     * @param zoomLevel zoom level
     * @return CameraUpdate
     */
    public static CameraUpdate zoomUpdate(LatLng latLng, float zoomLevel) {
        // Returns null for a null target, so callers must check the result before passing it to
        // the map.
        if (latLng == null) {
            Logger2.error("MapCameraFactory", "latLng is null");
            return null;
        }
        // Bearing and tilt of 0 give a north-up, flat view, dropping any rotation or tilt the user
        // applied.
        return CameraUpdateFactory.newCameraPosition(buildCameraPosition(0, 0, zoomLevel, latLng));
    }
}
