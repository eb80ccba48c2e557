/* Stand-in internal (no such type in the AMap SDK): the view behind the MapView and TextureMapView stand-ins. It owns
 * the AMap stand-in, hands it the touches, shows the open info window as its child above the marker, and keeps the
 * camera across onSaveInstanceState(Bundle)/onCreate(Bundle). */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

abstract class MapHostLayout extends FrameLayout {
    private static final String KEY_CAMERA = "com.amap.api.maps.camera";

    private AMap map;
    private View infoWindowView;
    private boolean resumed;

    MapHostLayout(Context context) {
        super(context);
    }

    MapHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (saved != null && saved.length == 5) {
            getMap().restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]),
                    (float) saved[2], (float) saved[3], (float) saved[4]));
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null) {
            CameraPosition c = map.getCameraPosition();
            outState.putDoubleArray(KEY_CAMERA,
                    new double[] {c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
        }
    }

    /** Stand-in reader: between onResume and onPause. */
    public boolean isResumed() {
        return resumed;
    }

    void showInfoWindowView(View window) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        infoWindowView = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map == null ? null : map.infoWindowMarker();
        if (infoWindowView != null && marker != null) {
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            if (p != null) {
                infoWindowView.setX(p.x - infoWindowView.getWidth() / 2f);
                infoWindowView.setY(p.y - infoWindowView.getHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (map != null) {
            map.onTouch(event);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getMap().onGesture(event);
    }
}
