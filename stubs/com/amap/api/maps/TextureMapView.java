/* Stand-in for the AMap 3D map SDK view com.amap.api.maps.TextureMapView (not served by any registry): the same as
 * the MapView stand-in (a FrameLayout layouts can name, getMap() and the lifecycle calls);
 * requestDisallowInterceptTouchEvent is the FrameLayout's own. */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapHostLayout {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
