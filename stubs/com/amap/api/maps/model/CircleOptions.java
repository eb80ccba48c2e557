/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.CircleOptions (not served by any registry): keeps
 * the colours and stroke width the app sets, chainable. */
package com.amap.api.maps.model;

public final class CircleOptions {
    private int fillColor = 0xFF000000;
    private int strokeColor = 0xFF000000;
    private float strokeWidth = 10f;

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
