/*
 * Shows one tracked location on an AMap map as a single marker, with an info window holding the
 * reverse-geocoded place name, and wires the navigate and create-geofence floating buttons. A
 * location arrives through showLocationOnMap, or through arguments parsed in onCreate and placed
 * once the view exists. handleLocationMessage adds the marker and starts a geocode; the geocode
 * callback may recenter the camera, then posts to FragmentHandler, where handleAddressMessage
 * merges the address into locationData and informs the listener. A click disables the navigate
 * button, and a delayed handler message enables it again three minutes later. onDestroy clears the
 * handler so that late results are dropped.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.ui.activity.SetGeofenceActivity;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.map.MapCameraFactory;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ImageDecodeUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.hwfloatingbutton.widget.HwFloatingButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * map showing fragment.
 */
public class RemoteLocationGeoMapFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = "RemoteLocationGeoMapFragment";

    /**
     * Three minutes: 1000 * 60 * 3 = 180000 ms, the wait before the navigate button is enabled
     * again.
     */
    private static final long DELAY_TIME = 1000 * 60 * 3;

    /**
     * Serves only as the what value of the message built in showLocationOnMap. That message is
     * handled directly rather than sent, and FragmentHandler has no case for it.
     */
    private static final int MSG_REFRESH_LOCATION = 100;

    private static final int MSG_ON_LOCATION_ADDRESS = 101;

    private static final int MSG_NEW_LOCATION = 102;

    private static final int MSG_ENABLE_NAVIGATE_BTN = 103;

    private static final String ARG_LONGITUDE = "longitude";

    private static final String ARG_LATITUDE = "latitude";

    /**
     * Captured in onCreate; used for the geocoder, drawables, preferences and event reports.
     */
    private Context context;

    private TextureMapView mapView;

    private AMap aMap;

    /**
     * The single marker for the shown location. addMarkerToMap removes the old one before adding a
     * new one, and the field stays null until a valid coordinate arrives.
     */
    private Marker selfMarker;

    private HwFloatingButton navigateButton;

    private HwFloatingButton locationReminderButton;

    private OnLocationUpdateListener locationListener;

    /**
     * Mirrors the navigate button's enabled state so it can be reapplied whenever the button is
     * rebound in initViews and onResume.
     */
    private boolean navigationDisabled;

    /**
     * Created in onCreate and set to null in onDestroy; the geocode callback checks it before
     * posting.
     */
    private FragmentHandler handler;

    private Double longitude;

    private Double latitude;

    private String longitudeArg;

    private String latitudeArg;

    /**
     * Two thirds of the display width in pixels, recomputed in onCreate and onResume.
     */
    private int infoWindowMaxWidth;

    /**
     * The location being shown; its address fields are filled in after a successful reverse
     * geocode.
     */
    private LocationData locationData;

    /**
     * Place name from the latest geocode result, read each time the info window is drawn.
     */
    private String address;

    /**
     * Supplies the whole info window: a fresh view whose text is the current address, capped at
     * infoWindowMaxWidth so a long name cannot exceed two thirds of the screen.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @SuppressLint("ResourceAsColor")
        @Override
        public View getInfoWindow(Marker marker) {
            View view = getLayoutInflater().inflate(R.layout.view_map_infowindow, null);

            HwTextView infoViewText = view.findViewById(R.id.info_window);
            infoViewText.setMaxWidth(infoWindowMaxWidth);
            infoViewText.setText(address);
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Becomes true on the first translateButtons call; the host reads it through
     * isButtonsTranslated.
     */
    private Boolean buttonsTranslated = false;

    // The support geofences
    private List<GeofenceInfo> geofences = new ArrayList<>();

    // force refresh the address
    private boolean forceRefresh = false;

    // if need to refresh
    private boolean needsRefresh = false;

    /**
     * Receives the reverse-geocode result and reloads the geofences for the cached account. It
     * recenters at zoom 16, opens the info window and clears both flags only when the user pressed
     * navigate (forceRefresh) or no geofence exists. With two saved fences and no click, for
     * example, the camera stays put and no window opens. The result is then posted to the handler,
     * where handleAddressMessage applies it.
     */
    private ResultCallback<LocationData> addressCallback = new ResultCallback<LocationData>() {
        @Override
        public void onResult(LocationData obj) {
            // get the address
            address = obj.getPlaceName();

            // get geofences
            geofences = GeofenceDbHelper.getInstance()
                    .getGeofencesByUser(context, getCachedAccountUid());
            int fenceCount = geofences.size();
            needsRefresh = forceRefresh || fenceCount == 0;

            if (selfMarker != null && !TextUtils.isEmpty(address) && needsRefresh) {
                needsRefresh = false;
                forceRefresh = false;
                moveCameraToMarker(selfMarker);

                // if no geofence exists or refresh by clicking location, show info window
                aMap.setInfoWindowAdapter(infoWindowAdapter);
                selfMarker.showInfoWindow();
            }

            // After onDestroy the handler is null, so a result that arrives late is dropped here.
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage(MSG_ON_LOCATION_ADDRESS);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    };

    private void handleLocationMessage(Message msg) {
        if (msg == null) {
            return;
        }

        Logger2.debug(LOG_TAG, "handleLocationMsg ->> begin.");
        LocationData data = new LocationData();
        if (msg.obj instanceof LocationData) {
            data = (LocationData) msg.obj;
        }

        if (data == null) {
            Logger2.warn(LOG_TAG, "handleLocationMsg ->> get null data.");
            return;
        }

        // A point within 0.0001 degrees of (0, 0) on both axes counts as no fix: lat 0.00005, lng
        // -0.00003 is rejected, while lat 0.00005, lng 116.4 is kept. A rejected point places no
        // marker and starts no geocode. It still copies its address fields into the previous
        // locationData and notifies the listener.
        if (Math.abs(data.getLatitude()) < 0.0001 && Math.abs(data.getLongitude()) < 0.0001) {
            // invalid latitude and longitude
            updateLocationAndNotify(data);
            return;
        }

        // locationData is replaced before the geocode starts, so the later address result is
        // merged into this new object.
        locationData = data;
        selfMarker = addMarkerToMap(data);

        // refresh the address information of the current location
        requestAddress(context, data.getLatitude(), data.getLongitude());
    }

    private void handleAddressMessage(Message msg) {
        Logger2.debug(LOG_TAG, "handleOnLocationAddress ->> begin.");
        LocationData data = (LocationData) msg.obj;
        if (data == null) {
            Logger2.warn(LOG_TAG, "handleOnLocationAddress ->> get null data.");
            return;
        }

        // A failed geocode leaves the stored address as it was and skips the listener.
        int errorCode = data.getErrorCode();
        if (errorCode != LocationData.CODE_SUCCESS) {
            Logger2.warn(LOG_TAG, "handleOnLocationAddress ->> error code:" + errorCode);
            return;
        }

        updateLocationAndNotify(data);
    }

    private void handleEmptyMessage(Message msg) {
    }

    private void updateMaxWidth() {
        // Integer pixel arithmetic: a display 1080 pixels wide gives 1080 * 2 / 3 = 720.
        infoWindowMaxWidth = requireActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
    }

    private void configureUiSettings() {
        // Tilt, rotation, the my-location button, the zoom buttons and the compass are turned off
        // and the scale bar on; gestures not listed keep their defaults. The logo position value
        // is passed as given.
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        // get the map and button
        mapView = view.findViewById(R.id.geo_map);
        // The map view needs its onCreate, with the saved state, before getMap is used. Its other
        // lifecycle calls are forwarded from onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        navigateButton = view.findViewById(R.id.navigate_button_geo);
        navigateButton.setOnClickListener(this);
        // Reapplies a disabled state set in onCreate to the newly found button.
        if (navigationDisabled) {
            navigateButton.setEnabled(false);
        }

        locationReminderButton = view.findViewById(R.id.location_reminder_geo);
        locationReminderButton.setOnClickListener(this);
    }

    private void refreshCurrentLocation() {
        // When onCreate parsed coordinates from the arguments, locationData already exists, so
        // creating the view places the marker and starts the address lookup.
        if (locationData != null) {
            showLocationOnMap(locationData);
        }
    }

    /**
     * return the map fragment
     *
     * @return the map fragment.
     */
    public static RemoteLocationGeoMapFragment newInstance() {
        return new RemoteLocationGeoMapFragment();
    }

    /**
     * Get an instance of RemoteLocationGeoMapFragment with location.
     *
     * @param studentId the id of the student
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @return The instance of RemoteLocationGeoMapFragment
     */
    public static RemoteLocationGeoMapFragment newInstanceWithLocation(String studentId, String latitude, String longitude) {
        RemoteLocationGeoMapFragment fragment = new RemoteLocationGeoMapFragment();
        Bundle args = new Bundle();
        args.putString("studentId", studentId);
        // Coordinates travel as strings and are parsed in onCreate. An empty or non-numeric value
        // leaves the fragment without a location.
        args.putString(ARG_LONGITUDE, longitude);
        args.putString(ARG_LATITUDE, latitude);
        fragment.setArguments(args);
        return fragment;
    }

    private void onNavigateClicked() {
        ReporterUtils.reportEvent(context, 800001150);
        // Without a network the click only records the event: the button stays as it was and the
        // re-enable timer is not restarted.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            // network is not connected
            return;
        }

        // A first click disables the button, while clicks made while it is already disabled only
        // log. Both paths restart the timer below.
        if (!navigationDisabled) {
            navigationDisabled = true;
            navigateButton.setEnabled(false);

            FragmentActivity activity = getActivity();
            if (activity instanceof SetGeofenceActivity) {
                // Inside the geofence activity, zooms out to 13 around the marker and hands it to
                // the activity's current-position card while the address loads.
                moveCameraToSelfMarker();
                SetGeofenceActivity setFenceActivity = (SetGeofenceActivity) activity;
                setFenceActivity.showCurrentPositionCard(selfMarker);
                setFenceActivity.showAddressLoading();
            } else {
                Logger2.warn(LOG_TAG, "onClickNavigationBtn -> unknown activity");
            }
        } else {
            Logger2.info(LOG_TAG, "clickNavigateBtn, getting the location.");
        }

        // Removing the pending message first keeps a single timer, so each click pushes
        // re-enabling back: clicks at 0 s and 60 s enable the button at 240 s.
        handler.removeMessages(MSG_ENABLE_NAVIGATE_BTN);
        handler.sendEmptyMessageDelayed(MSG_ENABLE_NAVIGATE_BTN, DELAY_TIME);
    }

    /**
     * Zoom 16 here, used when a geocode result recenters the map, is closer than the 13 used by
     * moveCameraToSelfMarker.
     */
    private void moveCameraToMarker(Marker marker) {
        Logger2.debug(LOG_TAG, "refreshMark ->> begin.");

        // move camera to the marker
        CameraUpdate cu = MapCameraFactory.zoomUpdate(marker.getPosition(), 16.0F);
        animateCamera(cu);
    }

    private void moveCameraToSelfMarker() {
        // Does nothing until a valid location has placed a marker.
        if (selfMarker == null) {
            return;
        }

        // refresh the base marker
        CameraUpdate cu = MapCameraFactory.zoomUpdate(selfMarker.getPosition(), 13.0F);
        animateCamera(cu);
    }

    private void updateLocationAndNotify(LocationData data) {
        // With no stored location there is nothing to merge into, so neither the copy nor the
        // listener call happens. The listener receives locationData itself, not the incoming
        // object.
        if (locationData != null) {
            updateLocationAddress(data);

            if (locationListener != null) {
                locationListener.onLocationUpdated(locationData);
            }
        }
    }

    private void updateLocationAddress(LocationData data) {
        Logger2.warn(LOG_TAG, "updateLocationDataAddress enter:");
        // Only the descriptive fields and the error code are copied; latitude and longitude stay
        // those of the marker already shown.
        locationData.setAddress(data.getAddress());
        locationData.setPlaceName(data.getPlaceName());
        locationData.setDescription(data.getDescription());
        locationData.setErrorCode(data.getErrorCode());
    }

    private Marker addMarkerToMap(LocationData locationData) {
        Logger2.debug(LOG_TAG, "addMarkerToMap ->> begin.");
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(
                ImageDecodeUtils.drawableToBitmap(context.getDrawable(R.drawable.shape_location_self)));
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(bitmap);
        markerOption.position(new LatLng(locationData.getLatitude(), locationData.getLongitude()));
        // Removing the old marker keeps at most one self marker on the map.
        if (selfMarker != null) {
            selfMarker.remove();
        }

        // Assigns the field as well as returning it, so the caller's own assignment stores the
        // same marker.
        return selfMarker = aMap.addMarker(markerOption);
    }

    /**
     * Every camera move animates over 500 ms; the no-op callback ignores both completion and
     * cancellation.
     */
    private void animateCamera(CameraUpdate cu) {
        // animate the camera over 500 ms
        aMap.animateCamera(cu, 500L, new NoOpCancelableCallback());
    }

    private void requestAddress(Context context, double latitude, double longitude) {
        // Uses a new geocoder for each request; results come back through addressCallback.
        new AMapGeocoder().reverseGeocode(context, latitude, longitude, addressCallback);
    }

    private String getCachedAccountUid() {
        Logger2.debug(LOG_TAG, "getCachedAccountUid enter");
        // The geofence query in addressCallback is keyed by this stored account id.
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    /**
     * set the navigate button enabled of not
     *
     * @param enabled whether the navigate button enabled or not
     */
    public void setNavigateButtonEnabled(boolean enabled) {
        // Keeps navigationDisabled and the button in step. The button must already be bound, which
        // happens when the view is created.
        if (enabled) {
            navigationDisabled = false;
            navigateButton.setEnabled(true);
        } else {
            navigationDisabled = true;
            navigateButton.setEnabled(false);
        }
    }

    /**
     * Hide the location reminder
     */
    public void hideLocationReminder() {
        locationReminderButton.setVisibility(View.INVISIBLE);
    }

    /**
     * translate the floating buttons
     *
     * @param dy the distance.
     */
    public void translateButtons(float dy) {
        // A negative translation moves both buttons up by dy pixels. The value is absolute, so two
        // calls with 50 leave them 50 up, not 100.
        locationReminderButton.setTranslationY(-dy);
        navigateButton.setTranslationY(-dy);
        buttonsTranslated = true;
    }

    /**
     * Set listener for locations changing.
     *
     * @param listener The listener to update.
     */
    public void setLocationListener(OnLocationUpdateListener listener) {
        locationListener = listener;
    }

    /**
     * show the location on map.
     *
     * @param data the location data.
     */
    public void showLocationOnMap(LocationData data) {
        Message msg;
        // A null location is ignored. The handler must exist (between onCreate and onDestroy)
        // because it supplies the message. The copy is built only from the coordinates, name, id
        // and error code.
        if (data != null) {
            msg = handler.obtainMessage(MSG_REFRESH_LOCATION);
            msg.obj = new LocationData(context, data.getLatitude(), data.getLongitude(), data.getUserName(),
                    data.getUsrId(), data.getErrorCode());
            // Handled synchronously on the calling thread instead of being sent through the
            // handler.
            handleLocationMessage(msg);
        }
    }

    /**
     * Make the selfMarker visible on the map
     */
    public void showSelfMarker() {
        if (selfMarker != null) {
            selfMarker.setVisible(true);
        }
    }

    /**
     * Show the location reminder
     */
    public void showLocationReminder() {
        locationReminderButton.setVisibility(View.VISIBLE);
    }

    /**
     * the listener when the OnClick event happened.
     *
     * @param v the view which has been clicked
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            Logger2.error(LOG_TAG, "onClick -> null view");
            return;
        }

        switch (v.getId()) {
            case R.id.navigate_button_geo:
                // Setting forceRefresh before the click is handled makes the next geocode result
                // recenter the map and open the info window even when geofences exist.
                forceRefresh = true;
                onNavigateClicked();
                if (navigationDisabled) {
                    setNavigateButtonEnabled(false);
                }
                break;
            case R.id.location_reminder_geo:
                Logger2.info(LOG_TAG, "onClick -> location_reminder_geo");
                // Geofence creation opens only inside SetGeofenceActivity; in any other host the
                // click does nothing beyond the log.
                if (requireActivity() instanceof SetGeofenceActivity) {
                    SetGeofenceActivity creating = (SetGeofenceActivity) requireActivity();
                    creating.openCreateGeofence();
                }
                break;
            default:
                Logger2.debug(LOG_TAG, "onClick ->> get unknow view clicked. v:0x" + Integer.toHexString(v.getId()));
                break;
        }
    }

    /**
     * create fragment.
     *
     * @param savedInstanceState instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(LOG_TAG, "onCreate ->> begin.");
        super.onCreate(savedInstanceState);
        context = getContext();
        handler = new FragmentHandler(this);

        Bundle arguments = getArguments();
        // The button starts disabled and is enabled here only when both coordinate arguments
        // parse. For example, "116.40" and "39.90" give an immediate location, while "abc" throws
        // NumberFormatException and leaves it disabled. A bad latitude after a good longitude
        // leaves longitude set but creates no locationData.
        navigationDisabled = true;
        updateMaxWidth();

        if ((arguments == null) || !arguments.containsKey(ARG_LONGITUDE) || !arguments
                .containsKey(ARG_LATITUDE)) {
            Logger2.warn(LOG_TAG, "onCreate -> arguments error");
        } else {
            longitudeArg = arguments.getString(ARG_LONGITUDE);
            latitudeArg = arguments.getString(ARG_LATITUDE);
            if (!TextUtils.isEmpty(longitudeArg) && !TextUtils.isEmpty(latitudeArg)) {
                try {
                    longitude = Double.parseDouble(longitudeArg);
                    latitude = Double.parseDouble(latitudeArg);
                    locationData = new LocationData(context, latitude, longitude, null, null, 0);
                    navigationDisabled = false;
                } catch (NumberFormatException e) {
                    Logger2.error(LOG_TAG, "onCreate -> NumberFormatException");
                }
            }
        }

        // Without a usable location, the handler enables the button after DELAY_TIME.
        if (navigationDisabled) {
            handler.sendEmptyMessageDelayed(MSG_ENABLE_NAVIGATE_BTN, DELAY_TIME);
        }
    }

    /**
     * create the view.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState instance state.
     * @return the layout view for the usage fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container no view is created, so the map and buttons are not set up here.
        if (inflater == null || container == null) {
            Logger2.error(LOG_TAG, "onCreateView -> null para");
            return null;
        }

        Logger2.debug(LOG_TAG, "onCreateView ->> begin.");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remote_location_geo_map, container, false);

        // Order matters: the map must exist before its settings are applied and before
        // refreshCurrentLocation adds a marker.
        initViews(view, savedInstanceState);
        configureUiSettings();
        refreshCurrentLocation();
        return view;
    }

    /**
     * destroy the fragment.
     */
    @Override
    public void onDestroy() {
        Logger2.debug(LOG_TAG, "onDestroy ->> begin.");
        super.onDestroy();
        mapView.onDestroy();

        if (handler != null) {
            // Dropping pending messages and the handler itself cancels the delayed re-enable and
            // makes addressCallback discard late results.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * pause the fragment.
     */
    @Override
    public void onPause() {
        Logger2.debug(LOG_TAG, "onPause ->> begin.");
        super.onPause();
        mapView.onPause();
    }

    /**
     * resume the fragment.
     */
    @Override
    public void onResume() {
        Logger2.debug(LOG_TAG, "onResume ->> begin.");
        super.onResume();
        // Recomputed in case the display width changed while the fragment was paused, for example
        // after a rotation.
        updateMaxWidth();

        // needs to call MapView.onResume to resume map.
        mapView.onResume();

        // rebind the floating buttons from the activity
        navigateButton = requireActivity().findViewById(R.id.navigate_button_geo);
        navigateButton.setOnClickListener(this);
        // The reference now comes from the activity's view tree, so the disabled state is
        // reapplied to it.
        if (navigationDisabled) {
            navigateButton.setEnabled(false);
        }

        locationReminderButton = requireActivity().findViewById(R.id.location_reminder_geo);
        locationReminderButton.setOnClickListener(this);
    }

    /**
     * save instance state.
     *
     * @param outState out state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the bundle so the map view can save its own state.
        mapView.onSaveInstanceState(outState);
    }

    public Boolean isButtonsTranslated() {
        return buttonsTranslated;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public AMap getMap() {
        return aMap;
    }

    public Marker getSelfMarker() {
        return selfMarker;
    }

    /**
     * The interface is used to call back when location data are updated.
     *
     */
    public interface OnLocationUpdateListener {
        /**
         * Called when locations are updated.
         *
         * @param updatedData The updated data.
         */
        void onLocationUpdated(LocationData updatedData);
    }

    /**
     * The handler for the fragment
     */
    private static class FragmentHandler extends Handler {
        /**
         * Weak so that a delayed message, up to three minutes away, does not keep a destroyed
         * fragment alive.
         */
        private final WeakReference<RemoteLocationGeoMapFragment> fragmentRef;

        /**
         * Uses the no-argument Handler constructor, so messages run on the thread that called
         * onCreate.
         */
        public FragmentHandler(RemoteLocationGeoMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, its pending messages are discarded.
            RemoteLocationGeoMapFragment fragment = fragmentRef.get();
            if (fragment == null) {
                Logger2.warn(LOG_TAG, "handleMessage ->> fragment is destroyed.");
                return;
            }

            switch (msg.what) {
                case MSG_ON_LOCATION_ADDRESS:
                    fragment.handleAddressMessage(msg);
                    break;

                case MSG_NEW_LOCATION:
                    fragment.handleEmptyMessage(msg);
                    break;

                case MSG_ENABLE_NAVIGATE_BTN:
                    // enable the navigate button
                    fragment.setNavigateButtonEnabled(true);
                    break;

                default:
                    Logger2.warn(LOG_TAG, "handleMessage ->> get unknow message: " + msg.what);
                    break;
            }
        }
    }

    /**
     * The default CancelableCallback.
     *
     */
    private static class NoOpCancelableCallback implements AMap.CancelableCallback {

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }
    }
}
