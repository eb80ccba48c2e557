/* Stand-in for the AMap (Gaode) 3D map SDK class com.amap.api.maps.AMap (not served by any registry; no map tiles
 * can be had, nothing is drawn). It keeps what the app gives it: markers, circles, the camera, the UI settings, the
 * info window adapter and the listeners, so a test can read what the map shows (getMarkers(), getCircles(),
 * getCameraPosition(); the open info window is a child view of the MapView). Camera changes take effect at once;
 * OnCameraChangeListener and CancelableCallback.onFinish are then called asynchronously on the main looper (a
 * change made before the previous one reported cancels it: onCancel). Touches on the MapView reach
 * OnMapTouchListener; a drag pans the camera (onCameraChange while moving, onCameraChangeFinish on release); a tap
 * on a marker calls OnMarkerClickListener (false or no listener: its info window opens), elsewhere OnMapClickListener;
 * a click on the open info window calls OnInfoWindowClickListener. The camera starts at (0, 0), zoom 10; zoom is kept
 * within 3..20. */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapHostLayout view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Host host = new Host();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private int cameraChange;
    private CancelableCallback pendingCallback;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindowMarker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    AMap(MapHostLayout view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, host);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    /** Stand-in reader: the markers on the map, in the order added. */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in reader: the circles on the map, in the order added. */
    public final List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public final void clear() {
        host.hideInfoWindow(infoWindowMarker);
        markers.clear();
        circles.clear();
        view.invalidate();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    public final void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    int viewWidth() {
        return view.getWidth();
    }

    int viewHeight() {
        return view.getHeight();
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    void restoreCamera(CameraPosition saved) {
        camera = saved;
    }

    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        if (update == null) {
            return;
        }
        final CancelableCallback previous = pendingCallback;
        if (previous != null) {
            mainHandler.post(previous::onCancel);
        }
        CameraPosition next = update.apply(camera);
        LatLng target = next.target != null ? next.target : camera.target;
        float zoom = Float.isNaN(next.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(target, zoom, next.tilt, next.bearing);
        pendingCallback = callback;
        final int change = ++cameraChange;
        final CameraPosition reported = camera;
        view.requestLayout();
        mainHandler.post(() -> {
            if (change != cameraChange) {
                return;
            }
            pendingCallback = null;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(reported);
                cameraChangeListener.onCameraChangeFinish(reported);
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    /** Every touch on the map view, after the view has handled it. */
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** Touches no child (info window) took: drag pans, tap clicks a marker or the map. */
    boolean onGesture(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(x - downX, y - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    LatLng target = projection.fromScreen(viewWidth() / 2.0 - (x - lastX),
                            viewHeight() / 2.0 - (y - lastY));
                    camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
                    lastX = x;
                    lastY = y;
                    view.requestLayout();
                    final CameraPosition moving = camera;
                    mainHandler.post(() -> {
                        if (cameraChangeListener != null) {
                            cameraChangeListener.onCameraChange(moving);
                        }
                    });
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    final CameraPosition finished = camera;
                    mainHandler.post(() -> {
                        if (cameraChangeListener != null) {
                            cameraChangeListener.onCameraChangeFinish(finished);
                        }
                    });
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            android.graphics.Point p = marker.isVisible() ? projection.toScreenLocation(marker.getPosition()) : null;
            // The icon stands above its anchor point (bottom centre).
            if (p != null && Math.abs(x - p.x) <= 24 * density && y - p.y <= 8 * density && p.y - y <= 48 * density) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    private final class Host implements OverlayHost {
        @Override
        public void remove(Object overlay) {
            if (overlay == infoWindowMarker) {
                hideInfoWindow(infoWindowMarker);
            }
            markers.remove(overlay);
            circles.remove(overlay);
            view.invalidate();
        }

        @Override
        public Projection getProjection() {
            return projection;
        }

        @Override
        public void showInfoWindow(final Marker marker) {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (window == null && marker.getTitle() != null) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                window = title;
            }
            if (window == null) {
                return;
            }
            infoWindowMarker = marker;
            window.setOnClickListener(v -> {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            view.showInfoWindowView(window);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != null && marker == infoWindowMarker) {
                infoWindowMarker = null;
                view.showInfoWindowView(null);
            }
        }
    }
}
