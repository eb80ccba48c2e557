/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Marker (not served by any registry): a marker on
 * the map. Keeps its options, position, title and visibility. After setPositionByPixels(x, y) it stays at that
 * screen pixel while the map moves, and getPosition() answers the point under that pixel for the current camera
 * (as the real SDK does); setPosition(LatLng) pins it to a map point again. */
package com.amap.api.maps.model;

import android.graphics.Point;

public final class Marker {
    private final MarkerOptions options;
    private final OverlayHost host;
    private LatLng position;
    private final String title;
    private boolean visible = true;
    private Point pinnedPixel;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.options = options == null ? new MarkerOptions() : options;
        this.host = host;
        this.position = this.options.getPosition();
        this.title = this.options.getTitle();
    }

    /** Null for a marker added without a position and not yet placed. */
    public LatLng getPosition() {
        if (pinnedPixel != null) {
            return host.getProjection().fromScreenLocation(pinnedPixel);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pinnedPixel = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pinnedPixel = new Point(x, y);
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public void remove() {
        host.remove(this);
    }
}
