/*
 * Shows an AMap map with a single marker for picking a location. initMap creates the MapView,
 * attaches touch, click and camera listeners and adds the marker; configureUiSettings then limits
 * gestures and controls. The host places the marker by screen pixels through setMarkerPosition,
 * and it receives the marker's coordinates through OnLocationSelectedListener whenever a touch
 * moves on the map. The MapView lifecycle calls onCreate, onResume, onPause, onSaveInstanceState
 * and onDestroy are forwarded from the matching fragment callbacks.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 地图选点页面
 */
public class PoiLocationFragment extends Fragment {
    /**
     * Must be set through setListener before any touch move reaches onTouch, which calls it
     * directly.
     */
    private OnLocationSelectedListener listener;
    /**
     * map, mapView and marker stay null until onCreateView has run, so the getters return null
     * before then.
     */
    private AMap map;
    private MapView mapView;
    private Marker marker;

    /**
     * 地图加点事件回调接口
     */
    public interface OnLocationSelectedListener {
        /**
         * onLocationSelected
         *
         * @param latLng LatLng
         */
        void onLocationSelected(LatLng latLng);
    }

    /**
     * One class serves four AMap listener interfaces, but only onTouch does any work; initMap
     * registers three separate instances.
     */
    private class MapEventListener
            implements AMap.OnCameraChangeListener,
            AMap.OnMapLongClickListener,
            AMap.OnMapClickListener,
            AMap.OnMapTouchListener {
        MapEventListener() {}

        /**
         * onTouch
         *
         * @param motionEvent motionEvent
         */
        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (motionEvent != null) {
                int action = motionEvent.getAction();
                // Action 2 is MotionEvent.ACTION_MOVE, so the marker position is reported
                // repeatedly while a finger moves, and not on down or up.
                if (action == 2) {
                    listener.onLocationSelected(marker.getPosition());
                }
            }
        }

        @Override
        public void onMapClick(LatLng latLng) {}

        @Override
        public void onMapLongClick(LatLng latLng) {}

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {}

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {}
    }

    private void addMarker() {
        // 210.0f is the hue given to the default marker icon; draggable(false) stops the user from
        // dragging it, and setMarkerPosition moves it instead.
        marker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(210.0f))
                .draggable(false));
    }

    private void configureUiSettings() {
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setLogoPosition(2);
    }

    private void initMap(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.poi_map);
        // MapView.onCreate has to receive the saved state before getMap is used, and
        // onSaveInstanceState forwards the state this call reads back.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.setOnMapTouchListener(new MapEventListener());
        map.setOnMapClickListener(new MapEventListener());
        map.setOnCameraChangeListener(new MapEventListener());
        addMarker();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * getMapView
     *
     * @return MapView
     */
    public MapView getMapView() {
        return mapView;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * setListener
     *
     * @param onLocationSelectedListener onLocationSelectedListener
     */
    public void setListener(OnLocationSelectedListener onLocationSelectedListener) {
        listener = onLocationSelectedListener;
    }

    /**
     * dx and dy are screen pixel coordinates, not latitude and longitude; the marker exists only
     * after onCreateView.
     */
    public void setMarkerPosition(int dx, int dy) {
        marker.setPositionByPixels(dx, dy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("PoiLocationFragment", "onCreate ->> begin.");
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        View view = inflater.inflate(R.layout.fragment_poi_location, container, false);
        // initMap assigns map, so it must run before configureUiSettings dereferences it.
        initMap(view, savedInstanceState);
        configureUiSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        Logger2.debug("PoiLocationFragment", "onDestroy ->> begin.");
        // The MapView is destroyed before the fragment's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger2.debug("PoiLocationFragment", "onPause ->> begin.");
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        Logger2.debug("PoiLocationFragment", "onResume ->> begin.");
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
