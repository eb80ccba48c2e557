/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.Projection (not served by any registry): converts between
 * map points and pixels of the map view for the current camera, with the Web Mercator projection and 256-pixel
 * tiles (world width 256 * 2^zoom px). The camera target sits at the view's centre; tilt and bearing are not
 * applied. */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale + map.viewWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale + map.viewHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double px, double py) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude) + (px - map.viewWidth() / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (py - map.viewHeight() / 2.0) / scale;
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at 180°W. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
