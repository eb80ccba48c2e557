/* Stand-in for the AMap 3D map SDK view com.amap.api.maps.MapView (not served by any registry): a FrameLayout that
 * layouts can name; getMap() gives the AMap stand-in, which keeps markers, circles and the camera (see AMap). The
 * lifecycle calls onCreate/onResume/onPause/onDestroy/onSaveInstanceState(Bundle) are kept in MapHostLayout. */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends MapHostLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
