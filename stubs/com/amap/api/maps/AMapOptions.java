/* Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMapOptions (not served by any registry): the logo
 * position constant the app passes to UiSettings.setLogoPosition. */
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    private AMapOptions() {
    }
}
