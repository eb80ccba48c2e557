/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.BitmapDescriptor (not served by any registry): the
 * marker image the app gave, or, for BitmapDescriptorFactory.defaultMarker(hue), no bitmap and the hue. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
