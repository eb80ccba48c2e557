/* Stand-in internal (no such type in the AMap SDK): the link from a Marker or Circle back to the AMap stand-in that
 * drew it, for remove(), info windows and a marker pinned to screen pixels. */
package com.amap.api.maps.model;

import com.amap.api.maps.Projection;

public interface OverlayHost {
    void remove(Object overlay);

    Projection getProjection();

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);
}
