/*
 * Shows a student's location as a single bubble marker on an AMap map and keeps its
 * reverse-geocoded address in a shared LocationData. onCreate parses the latitude/longitude
 * arguments into that object, or schedules a timeout message when they are missing or unparseable.
 * requestLocationUpdate runs handleLocationMessage directly, which redraws the marker, animates
 * the camera and starts reverse geocoding. The geocoder result comes back through locationCallback
 * as a message on LocationMessageHandler, which merges the address into data. The map and marker
 * exist only after onCreateView, so the public map methods must not be called before it.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.map.MapCameraFactory;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.ui.activity.CreateGeofence;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;

public class RemoteLocationMapFragmentWithoutButton extends Fragment {
    private static final String TAG = "RemoteLocationMapFragmentWithoutButton";
    /**
     * Message codes for LocationMessageHandler; only 101 and 102 have their own switch branch, and
     * any other code reaching it is logged as unknown.
     */
    private static final int MSG_GET_LOCATION_BY_HAND = 100;

    private static final int MSG_GET_ADDRESS_DESCRIPTION = 101;

    private static final int MSG_GET_GEOFENCE_LOCATION = 102;

    private static final int MSG_LOCATION_TIME_OUT = 103;

    /**
     * Delay in milliseconds before the timeout message is delivered: 180000 ms is three minutes.
     */
    private static final int TIME_OUT_INTERVAL = 180000;

    /**
     * Only a geocoder result with this error code is merged into data; any other code is logged
     * and dropped.
     */
    private static final int ADDRESS_SUCCESS_CODE = 1000;

    /**
     * Zoom used by resetMapCenter; the larger BUILDING_ZOOM below is used after a new location is
     * drawn.
     */
    private static final float CITY_ZOOM = 13;

    private static final float BUILDING_ZOOM = 16;

    /**
     * Argument keys written by newInstanceWithArgs and read back in onCreate.
     */
    private static final String SRC_LONGITUDE = "longitude";

    private static final String SRC_LATITUDE = "latitude";

    private static final String ARG_STUDENT_ID = "studentId";

    /**
     * Icon type passed to LocationData.createMarkerIcon for both the default marker and each
     * redrawn marker.
     */
    private static final int ICON_BUBBLE = 1;

    /**
     * In dp; raises the pinned marker above the map's vertical centre in create mode.
     */
    private static final int SPACE_BETWEEN_MARKER_AND_GEOFENCE = 12;

    /**
     * Camera animation length in milliseconds for every animateCamera call.
     */
    private static final int DURATION_MOVE = 500;

    private Context context;

    /**
     * Boxed so they stay null until onCreate parses the arguments; addMarkerToMap unboxes them.
     */
    private Double longitude;

    private Double latitude;

    private String longitudeStr;

    private String latitudeStr;

    private AMap map;

    private MapView mapView;

    /**
     * The one marker on the map, replaced by each handleLocationMessage; its text is held in
     * infoText for the info-window adapter.
     */
    private Marker marker;
    private String infoText;

    /**
     * Current location; geocoded address fields are written into this same object in place.
     */
    private LocationData data;
    /**
     * True only when the hosting activity is a CreateGeofence in create mode, read in
     * onCreateView.
     */
    private boolean isCreate;

    /**
     * Created in onCreate and set to null in onDestroy, which is how late geocoder callbacks
     * detect the fragment is gone.
     */
    private LocationMessageHandler handler;
    private MapCenterListener mapCenterListener;

    private LocationAddressListener locationAddressListener;

    /**
     * Stays true unless both coordinate arguments parse, in which case no timeout is scheduled.
     */
    private boolean isWaitingLocation;

    public static RemoteLocationMapFragmentWithoutButton newInstance() {
        return new RemoteLocationMapFragmentWithoutButton();
    }

    /**
     * Both coordinates are kept as strings in the Bundle and only parsed in onCreate.
     */
    public static RemoteLocationMapFragmentWithoutButton newInstanceWithArgs(
            String studentId, String latitude, String longitude) {
        RemoteLocationMapFragmentWithoutButton fragment
                = new RemoteLocationMapFragmentWithoutButton();

        Bundle args = new Bundle();
        args.putString(ARG_STUDENT_ID, studentId);
        args.putString(SRC_LONGITUDE, longitude);
        args.putString(SRC_LATITUDE, latitude);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 移动地图到当前定位
     * @param marker marker
     */
    private void moveCameraToMarker(Marker marker){
        Logger2.debug(TAG, "refreshMark ->> begin.");
        // Zooms to 16 on the marker position over DURATION_MOVE milliseconds.
        CameraUpdate cameraUpdate
                = MapCameraFactory.zoomUpdate(marker.getPosition(), BUILDING_ZOOM);
        animateCamera(cameraUpdate);
    }

    public interface LocationAddressListener {
        void onLocationAddress(LocationData data);
    }

    /**
     * Inflates a fresh view each time AMap asks for the window, so it always shows the latest
     * infoText.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @SuppressLint("ResourceAsColor")
        @Override
        public View getInfoWindow(Marker mark) {
            View infoWindow =
                    getLayoutInflater().inflate(R.layout.view_map_infowindow, null);
            HwTextView hwTextInfo = infoWindow.findViewById(R.id.info_window);
            hwTextInfo.setText(infoText);
            // Caps the bubble at two thirds of the display width, e.g. 720 px on a 1080 px wide
            // screen.
            hwTextInfo.setMaxWidth(
                    requireActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Relies on map and marker created in onCreateView; a null or empty text hides the window,
     * anything else shows it.
     */
    public void setInfoWindowText(String text) {
        infoText = text;
        // set infoWindow
        map.setInfoWindowAdapter(infoWindowAdapter);
        if (text != null && text.length() != 0) {
            marker.showInfoWindow();
        } else {
            marker.hideInfoWindow();
        }
    }

    public interface MapCenterListener {
        void onMapCenterChanged(LatLng latLng);
    }

    /**
     * One new instance is registered for each of touch, click and camera change; only
     * onCameraChangeFinish does any work.
     */
    private class MapInteractionListener
            implements AMap.OnCameraChangeListener,
            AMap.OnMapLongClickListener,
            AMap.OnMapClickListener,
            AMap.OnMapTouchListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (cameraPosition != null) {
                // Reports the marker's position, not the camera target, once a camera move ends.
                mapCenterListener.onMapCenterChanged(marker.getPosition());
            }
        }

        @Override
        public void onMapClick(LatLng latLng) {

        }

        @Override
        public void onMapLongClick(LatLng latLng) {

        }

        @Override
        public void onTouch(MotionEvent motionEvent) {

        }
    }

    public void setMapCenterListener(MapCenterListener listener){
        mapCenterListener = listener;
    }

    /**
     * The layout listener stays registered, so the marker is re-pinned on every global layout pass
     * of the map view.
     */
    public void positionMarkerAtCenter() {
        mapView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int l = mapView.getLeft();
                        int t = mapView.getTop();
                        int r = mapView.getRight();
                        int b = mapView.getBottom();
                        int w = r - l;
                        int h;
                        // Example: with top 0 and bottom 800, h is 400; in create mode it becomes
                        // 400 minus the 12 dp spacing in pixels.
                        if (isCreate) {
                            h = t + (b - t) / 2;
                            h -= DisplayUtils.dp2px(context, SPACE_BETWEEN_MARKER_AND_GEOFENCE);
                        } else {
                            h = t + (b - t) / 2;
                        }
                        // Horizontal position is half the view width.
                        marker.setPositionByPixels(w / 2, h);
                    }
                });
    }

    /**
     * Only latitude, longitude, user name, user id and error code are copied into the new object,
     * so address fields of the input are not carried over.
     */
    public void requestLocationUpdate(LocationData locationData) {
        if (locationData != null) {
            Message message = handler.obtainMessage(MSG_GET_LOCATION_BY_HAND);
            message.obj = new LocationData(context,
                    locationData.getLatitude(),
                    locationData.getLongitude(),
                    locationData.getUserName(),
                    locationData.getUsrId(),
                    locationData.getErrorCode());
            // Handled synchronously on the caller's thread; the message is never sent through the
            // handler.
            handleLocationMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate ->> begin.");
        super.onCreate(savedInstanceState);

        // Read once here; later coordinate and marker code uses this context.
        context = getContext();
        handler = new LocationMessageHandler(this);

        Bundle arguments = getArguments();

        isWaitingLocation = true;
        if (arguments != null && arguments.containsKey(SRC_LONGITUDE)
                && arguments.containsKey(SRC_LATITUDE)) {
            //获取学生位置坐标
            longitudeStr = arguments.getString(SRC_LONGITUDE);
            latitudeStr = arguments.getString(SRC_LATITUDE);

            // Example: "116.4" and "39.9" build data and clear the waiting flag; if latitude
            // throws, longitude may stay parsed while data stays null.
            if (!TextUtils.isEmpty(longitudeStr) && !TextUtils.isEmpty(latitudeStr)) {
                try {
                    longitude = Double.parseDouble(longitudeStr);
                    latitude = Double.parseDouble(latitudeStr);
                    data = new LocationData(context, latitude, longitude, null, null, 0);
                    isWaitingLocation = false;
                } catch (NumberFormatException error) {
                    Logger2.error(TAG, "onCreate -> NumberFormatException");
                }
            }
        } else {
            Logger2.warn(TAG, "onCreate -> arguments error");
        }

        // Posted only while no usable coordinates arrived.
        if (isWaitingLocation) {
            handler.sendEmptyMessageDelayed(MSG_LOCATION_TIME_OUT, TIME_OUT_INTERVAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view when the inflater or container is null, in which case the map is never
        // set up.
        if (inflater == null || container == null) {
            Logger2.error(TAG, "onCreateView -> null para");
            return null;
        }
        Logger2.debug(TAG, "onCreateView ->> begin.");

        View root = inflater.inflate(R.layout.fragment_remote_location_map_without_button,
                container, false);

        // Must run before configureUiSettings and everything else that touches map or marker.
        initMapView(root, savedInstanceState);
        configureUiSettings();

        FragmentActivity activity = getActivity();
        if (activity instanceof CreateGeofence) {
            isCreate = ((CreateGeofence) activity).isCreateMode();
        }

        // Only create mode draws the argument location straight away.
        if (isCreate) {
            refreshLocationIfReady();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy ->> begin.");

        super.onDestroy();
        // MapView needs each lifecycle call forwarded, here and in onPause, onResume and
        // onSaveInstanceState.
        mapView.onDestroy();

        if (handler != null) {
            // Drops the pending timeout and any queued address message; nulling the field makes
            // locationCallback ignore later results.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG, "onPause ->> begin.");
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume ->> begin.");
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * 移动地图到当前定位
     */
    public void resetMapCenter(){
        if (marker != null) {
            Logger2.debug(TAG, "resetMapCenter");
            // Uses the wider city zoom, 13, unlike the 16 used after a new location.
            CameraUpdate cameraUpdate = MapCameraFactory.zoomUpdate(marker.getPosition(), CITY_ZOOM);
            animateCamera(cameraUpdate);
        }
    }

    /**
     * Does nothing until onCreate has built data from valid arguments.
     */
    private void refreshLocationIfReady() {
        if (data != null) {
            requestLocationUpdate(data);
        }
    }

    private void initMapView(View root, Bundle savedInstanceState) {
        mapView = root.findViewById(R.id.map_without_button);
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.setOnMapTouchListener(new MapInteractionListener());
        map.setOnMapClickListener(new MapInteractionListener());
        map.setOnCameraChangeListener(new MapInteractionListener());

        // The placeholder marker is created without a position.
        addDefaultMarker();
        resetMapCenter();
    }

    private void addDefaultMarker(){
        MarkerOptions markerOption = new MarkerOptions()
                .icon(LocationData.createMarkerIcon(context, ICON_BUBBLE, null))
                .draggable(false);
        marker = map.addMarker(markerOption);
    }

    private void configureUiSettings(){
        // Turns off tilt gestures.
        map.getUiSettings().setTiltGesturesEnabled(false);
        // 禁用旋转手势
        map.getUiSettings().setRotateGesturesEnabled(false);
        //禁止默认的地图my location
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // 禁用数字缩放按钮
        map.getUiSettings().setZoomControlsEnabled(false);
        // 显示比例尺控件
        map.getUiSettings().setScaleControlsEnabled(true);
        // 禁用指南针
        map.getUiSettings().setCompassEnabled(false);
        // 标志显示在右下角
        map.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
    }

    /**
     * The position is built from the latitude and longitude fields parsed in onCreate.
     */
    private Marker addMarkerToMap(LocationData data) {
        Logger2.debug(TAG, "addMarkerToMap ->> begin.");
        LatLng markerPosition = new LatLng(latitude, longitude);
        MarkerOptions markerOption = new MarkerOptions().position(markerPosition)
                .icon(LocationData.createMarkerIcon(context, ICON_BUBBLE, null))
                .draggable(false);
        if (markerOption != null) {
            if (marker != null) {
                // Clears everything on the map when a marker already exists, so at most one marker
                // is left.
                map.clear();
            }
            marker = map.addMarker(markerOption);
        }
        return marker;
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The result arrives asynchronously through locationCallback.
     */
    private void requestAddress(Context context, double latitude, double longitude) {
        AMapGeocoder aMapGeocoder = new AMapGeocoder();
        aMapGeocoder.reverseGeocode(context, latitude, longitude, locationCallback);
    }


    /**
     * Reads handler into a local once so a concurrent onDestroy cannot null it between the check
     * and the send.
     */
    private ResultCallback<LocationData> locationCallback = new ResultCallback<LocationData>() {
        @Override
        public void onResult(LocationData locationData) {
            LocationMessageHandler currentHandler = handler;
            if (currentHandler == null) {
                return;
            }
            Message message = currentHandler.obtainMessage(MSG_GET_ADDRESS_DESCRIPTION);
            message.obj = locationData;
            currentHandler.sendMessage(message);
        }
    };

    /**
     * Holds the fragment weakly so pending messages, such as the three-minute timeout, do not keep
     * it alive.
     */
    private static class LocationMessageHandler extends Handler {
        private final WeakReference<RemoteLocationMapFragmentWithoutButton> fragmentRef;

        public LocationMessageHandler(RemoteLocationMapFragmentWithoutButton fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteLocationMapFragmentWithoutButton fragment = this.fragmentRef.get();
            // Messages that arrive after the fragment is collected are logged and dropped.
            if (fragment == null) {
                Logger2.warn(TAG, "handleMessage ->> fragment is destroyed.");
                return;
            }
            switch (msg.what) {
                case MSG_GET_GEOFENCE_LOCATION:
                    fragment.handleUnusedMessage(msg);
                    break;
                case MSG_GET_ADDRESS_DESCRIPTION:
                    fragment.handleLocationAddressMessage(msg);
                    break;
                default:
                    Logger2.warn(TAG, "handleMessage ->> get unknow message: " + msg.what);
                    break;
            }
        }
    }

    private void handleUnusedMessage(Message msg){
    }

    private void handleLocationMessage(Message msg) {
        if (msg == null) {
            return;
        }

        Logger2.debug(TAG, "handleLocationMsg ->> begin.");

        // Falls back to an empty LocationData when obj is not a LocationData.
        LocationData locationData = new LocationData();
        if (msg.obj instanceof LocationData) {
            locationData = (LocationData) msg.obj;
        }
        if (locationData == null) {
            Logger2.warn(TAG, "handleLocationMsg ->> get null data.");
            return;
        }
        // Replaces data first so the later address result is merged into this new object.
        data = locationData;
        marker = addMarkerToMap(locationData);
        if(marker != null){
            moveCameraToMarker(marker);
        }
        // Geocoding uses the message's coordinates, which can differ from the marker's position
        // fields.
        requestAddress(context, locationData.getLatitude(), locationData.getLongitude());
    }

    /**
     * 使用定值更新更新Location Data的地址详情
     *
     * @param locationData 原locationData
     */
    private void updateLocationDataAddress(LocationData locationData) {
        Logger2.warn(TAG,"updateLocationDataAddress enter:");
        // Called only after the error code check, so data's error code always becomes 1000 here.
        data.setAddress(locationData.getAddress());
        data.setPlaceName(locationData.getPlaceName());
        data.setDescription(locationData.getDescription());
        data.setErrorCode(locationData.getErrorCode());
    }

    /**
     * 处理位置详情消息，增加简单的参数校验
     *
     * @param msg 消息
     */
    private void handleLocationAddressMessage(Message msg) {
        Logger2.debug(TAG, "handleOnLocationAddress ->> begin.");
        // Only locationCallback posts this message, so obj is a LocationData or null.
        LocationData locationData = (LocationData) msg.obj;
        if (locationData == null) {
            Logger2.warn(TAG, "handleOnLocationAddress ->> get null data.");
            return;
        }
        int errorCode = locationData.getErrorCode();
        // Example: a result with code 1001 is logged and data keeps its previous address.
        if (errorCode != ADDRESS_SUCCESS_CODE) {
            Logger2.warn(TAG, "handleOnLocationAddress ->> error code:" + errorCode);
            return;
        }

        // Without a current location there is nothing to merge into, so the result is ignored.
        if (data != null) {
            updateLocationDataAddress(locationData);
            if (locationAddressListener != null) {
                locationAddressListener.onLocationAddress(data);
            }
        }
    }

    /**
     * No-op callback; the animation needs no follow-up on finish or cancel.
     */
    private static class AnimationCallback implements AMap.CancelableCallback {
        @Override
        public void onFinish() {
            //empty for animateCamera
        }

        @Override
        public void onCancel() {
            //empty for animateCamera
        }
    }

    private void animateCamera(CameraUpdate update) {
        map.animateCamera(update, DURATION_MOVE, new AnimationCallback());
    }

}
