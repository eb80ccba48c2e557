/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.CameraUpdateFactory (not served by any registry): the
 * camera changes the app asks for. newLatLngBounds centres the box and picks the largest zoom at which it fits the
 * given width and height less the padding on each side (Web Mercator, as Projection). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double spanX = Math.abs(east - west) * 256.0;
                double spanY = Math.abs(south - north) * 256.0;
                double fitW = Math.max(1, width - 2 * padding);
                double fitH = Math.max(1, height - 2 * padding);
                double scale = Math.min(spanX > 0 ? fitW / spanX : Double.MAX_VALUE,
                        spanY > 0 ? fitH / spanY : Double.MAX_VALUE);
                float zoom = (float) (Math.log(scale) / Math.log(2));
                LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2),
                        (west + east) / 2 * 360.0 - 180.0);
                return new CameraPosition(center, zoom, c.tilt, c.bearing);
            }
        };
    }
}
