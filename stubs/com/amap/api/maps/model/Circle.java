/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Circle (not served by any registry): a circle on the
 * map; keeps its options, centre and radius (metres) so a test can read what the map shows. */
package com.amap.api.maps.model;

public final class Circle {
    private final CircleOptions options;
    private final OverlayHost host;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, OverlayHost host) {
        this.options = options == null ? new CircleOptions() : options;
        this.host = host;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        host.remove(this);
    }
}
