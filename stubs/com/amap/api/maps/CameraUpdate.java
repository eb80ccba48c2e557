/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.CameraUpdate (not served by any registry): a camera change
 * made by CameraUpdateFactory; the map applies it to its current camera. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, from the current one. */
    abstract CameraPosition apply(CameraPosition current);
}
