/*
 * Shows a child's position as a single marker on an AMap map view and turns each incoming location
 * into an address for a listener. A position arrives either as text arguments, parsed in onCreate
 * and replayed once the view exists, or through sendLocationUpdate. Either way it is posted to
 * FragmentHandler, which places the marker, moves the camera and starts a reverse geocode. The
 * geocode result comes back through the same handler, is merged into the current LocationData and
 * is passed to LocationCallback. The locating flag and a three-minute timeout message decide when
 * the navigate button may start another request.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.MapCameraFactory;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.ui.activity.CreateGeofence;
import com.hihonor.parentcontrol.parent.ui.activity.MainActivity;
import com.hihonor.parentcontrol.parent.ui.activity.RemotePositioningActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SetGeofenceActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SettingsRuleActivity;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RemoteLocationMapFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RemoteLocationMapFragment";

    private static final String PARA_LONGITUDE = "longitude";

    private static final String PARA_LATITUDE = "latitude";

    private static final String PARA_USER_ID = "studentId";

    /**
     * Three minutes in milliseconds; when it passes, MSG_TIME_OUT re-enables the navigate button
     * whether or not a location has arrived.
     */
    private static final int DELAY_TIMEOUT = 180000;

    /**
     * Message codes dispatched by FragmentHandler.handleMessage; each maps to one handler method
     * below.
     */
    private static final int MSG_LOCATION_IS_READY = 100;

    private static final int MSG_REVERSE_GEOCODE_IS_READY = 101;

    private static final int MSG_IDLE = 102;

    private static final int MSG_TIME_OUT = 103;

    /**
     * Zoom used when the camera follows a newly placed marker; zoomToMarker uses the wider
     * MARKER_ZOOM instead.
     */
    private static final float DEFAULT_ZOOM = 16f;

    private static final float MARKER_ZOOM = 13.0f;

    private Context context;

    private AMap map;

    private TextureMapView mapView;

    /**
     * Receives locationData after a successful reverse geocode; when it is null, nobody is
     * notified.
     */
    private LocationCallback callback;

    /**
     * Set to null in onDestroy, which turns sendLocationUpdate and addressCallback into no-ops
     * from then on.
     */
    private FragmentHandler handler;

    /**
     * Latest location on the map; geocoded address fields are written into this same object, so a
     * listener holding it sees later changes.
     */
    private LocationData locationData;

    private String longitudeText;

    private String latitudeText;

    private Double longitudeValue;

    private Double latitudeValue;

    private HwImageView navigateButton;

    private ImageView reminderButton;

    /**
     * True while a location request is pending or no usable starting position exists; while true
     * the navigate button stays disabled.
     */
    private boolean locating;

    /**
     * The only marker on the map, since addMarkerToMap clears the map before adding a new one.
     */
    private Marker marker;

    public static RemoteLocationMapFragment newInstance() {
        return new RemoteLocationMapFragment();
    }

    /**
     * Coordinates travel as text and are parsed in onCreate; if either is empty or not a number,
     * the fragment starts in the locating state.
     */
    public static RemoteLocationMapFragment newInstanceWithLocation(String userId, String latitude, String longitude) {
        RemoteLocationMapFragment fragment = new RemoteLocationMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARA_USER_ID, userId);
        bundle.putString(PARA_LONGITUDE, longitude);
        bundle.putString(PARA_LATITUDE, latitude);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts a copy built from the coordinates, user name, user id and error code only, so the
     * marker work runs on the handler's thread in handleLocationMsg. Before onCreate or after
     * onDestroy the handler is null and the update is dropped.
     */
    public void sendLocationUpdate(LocationData data) {
        if (data != null && handler != null) {
            Message message = handler.obtainMessage(MSG_LOCATION_IS_READY);
            message.obj = new LocationData(context, data.getLatitude(), data.getLongitude(), data.getUserName(),
                    data.getUsrId(), data.getErrorCode());
            handler.sendMessage(message);
        }
    }

    /**
     * Keeps locating as the inverse of the button's enabled state; navigateButton must already be
     * set, which happens in initViews.
     */
    public void setNavigateEnabled(boolean enable) {
        if (enable) {
            locating = false;
            navigateButton.setEnabled(true);
        } else {
            locating = true;
            navigateButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.error(TAG, "onClick -> null view");
            return;
        }
        switch (view.getId()) {
            case R.id.navigate_button:
                onNavigateClicked();
                break;
            case R.id.location_reminder:
                Logger2.info(TAG, "onClick -> location_reminder");
                startReminderAction();
                break;
            default:
                Logger2.debug(TAG, "onClick ->> get unknow view clicked. v:0x" + Integer.toHexString(view.getId()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate ->> begin.");
        super.onCreate(savedInstanceState);
        context = getContext();
        handler = new FragmentHandler(this);

        Bundle args = getArguments();
        locating = true;
        // Missing arguments leave locating true, so the timeout below is scheduled.
        if (args == null || !args.containsKey(PARA_LONGITUDE) || !args.containsKey(PARA_LATITUDE)) {
            Logger2.warn(TAG, "onCreate -> arguments error");
        } else {
            longitudeText = args.getString(PARA_LONGITUDE);
            latitudeText = args.getString(PARA_LATITUDE);
            // Example: latitude "22.54" and longitude "114.06" parse into locationData with error
            // code 0 and clear locating, so no timeout is set; empty text or "abc" keeps locating
            // true.
            if (!TextUtils.isEmpty(longitudeText) && !TextUtils.isEmpty(latitudeText)) {
                try {
                    longitudeValue = Double.parseDouble(longitudeText);
                    latitudeValue = Double.parseDouble(latitudeText);
                    locationData = new LocationData(context, latitudeValue, longitudeValue, null, null, 0);
                    locating = false;
                } catch (NumberFormatException e) {
                    Logger2.error(TAG, "onCreate -> NumberFormatException");
                }
            }
        }
        // Only when there is no valid starting position, so the navigate button re-enables after
        // three minutes even if no location comes.
        if (locating) {
            handler.sendEmptyMessageDelayed(MSG_TIME_OUT, DELAY_TIMEOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no inflater or container, no view is built and the map is never set up.
        if (inflater == null || container == null) {
            Logger2.error(TAG, "onCreateView -> null para");
            return null;
        }
        Logger2.debug(TAG, "onCreateView ->> begin.");
        View root = inflater.inflate(R.layout.fragment_remote_location_map, container, false);
        // Order matters: initViews assigns map, configureMap then uses it, and showInitialLocation
        // posts the starting position so the marker is added on this map.
        initViews(root, savedInstanceState);
        configureMap();
        showInitialLocation();
        return root;
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy ->> begin.");
        super.onDestroy();
        // The map view must get its destroy call; removing all messages stops a pending timeout or
        // location message from running on a destroyed fragment.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG, "onPause ->> begin.");
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume ->> begin.");
        super.onResume();
        // Buttons are looked up again in the activity's view tree, replacing the references from
        // initViews, and the disabled state is re-applied while locating.
        mapView.onResume();
        navigateButton = requireActivity().findViewById(R.id.navigate_button);
        navigateButton.setOnClickListener(this);
        if (locating) {
            navigateButton.setEnabled(false);
        }
        reminderButton = requireActivity().findViewById(R.id.location_reminder);
        reminderButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle, which initViews hands back to
        // mapView.onCreate.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Does nothing until a marker has been placed.
     */
    public void zoomToMarker() {
        if (marker != null) {
            animateCamera(MapCameraFactory.zoomUpdate(marker.getPosition(), MARKER_ZOOM));
        }
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * True hides the button but keeps its layout space; false shows it. Before the view exists the
     * call is ignored.
     */
    public void setReminderVisible(boolean hide) {
        if (reminderButton == null) {
            Logger2.warn(TAG, "setReminderButtonStatus -> mReminderButton null");
            return;
        }
        if (hide) {
            reminderButton.setVisibility(View.INVISIBLE);
        } else {
            reminderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies address, place name, description and error code from the geocode result into the
     * current locationData while keeping its coordinates; the caller checks that locationData is
     * not null.
     */
    private void updateLocationAddress(LocationData result) {
        Logger2.warn(TAG, "updateLocationDataAddress enter:");
        locationData.setAddress(result.getAddress());
        locationData.setPlaceName(result.getPlaceName());
        locationData.setDescription(result.getDescription());
        locationData.setErrorCode(result.getErrorCode());
    }

    /**
     * If no marker option can be built, the previous marker stays and is returned. map.clear
     * removes every overlay, not just the old marker.
     */
    private Marker addMarkerToMap(LocationData data) {
        Logger2.debug(TAG, "addMarkerToMap ->> begin.");
        MarkerOptions option = data.createMarkerOption(2);
        if (option != null) {
            if (marker != null) {
                map.clear();
            }
            marker = map.addMarker(option);
        }
        return marker;
    }

    private void animateCamera(CameraUpdate cameraUpdate) {
        // The camera moves over 500 ms; CameraCallback ignores both finish and cancel.
        map.animateCamera(cameraUpdate, 500, new CameraCallback());
    }

    private void reverseGeocode(Context context, double latitude, double longitude) {
        // The result arrives asynchronously in addressCallback, which reposts it to the handler.
        new AMapGeocoder().reverseGeocode(context, latitude, longitude, addressCallback);
    }

    /**
     * Empty when no account has been selected; getCachedAccountName and startReminderAction both
     * depend on it.
     */
    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid: ");
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    /**
     * Returns the user name of the member whose binding id equals the cached uid, or "" when there
     * is no uid, no members or no match. Example: uid "u1" with members u2 and u1 returns the
     * second member's name.
     */
    private String getCachedAccountName() {
        String uid = getCachedAccountUid();
        if (TextUtils.isEmpty(uid)) {
            Logger2.debug(TAG, "getCachedAccountUname -> current userId null");
            return "";
        }
        List<BindingAccount> favoriteAccounts = AccountLoginClient.getInstance().getMembers();
        if (favoriteAccounts == null || favoriteAccounts.size() == 0) {
            Logger2.debug(TAG, "getCachedAccountUname -> current account info null");
            return "";
        }
        for (BindingAccount account : favoriteAccounts) {
            if (uid.equals(account.getBindingUserId())) {
                return account.getUserName();
            }
        }
        return "";
    }

    private void handleLocationMsg(Message msg) {
        if (msg == null) {
            return;
        }
        Logger2.debug(TAG, "handleLocationMsg ->> begin.");

        // Starts from an empty LocationData, so a message whose object is not a LocationData is
        // still handled as a location.
        LocationData data = new LocationData();
        if (msg.obj instanceof LocationData) {
            data = (LocationData) msg.obj;
        }

        if (data == null) {
            Logger2.warn(TAG, "handleLocationMsg ->> get null data.");
            return;
        }
        // Replaced before geocoding, so the address that comes back is merged into this newest
        // location.
        locationData = data;

        marker = addMarkerToMap(data);
        if (marker != null) {
            refreshMarker(marker);
        }

        reverseGeocode(context, data.getLatitude(), data.getLongitude());
    }

    /**
     * Results with any code other than success are dropped: locationData stays unchanged and the
     * callback is not called.
     */
    private void handleOnLocationAddress(Message msg) {
        Logger2.debug(TAG, "handleOnLocationAddress ->> begin.");

        LocationData data = (LocationData) msg.obj;
        if (data == null) {
            Logger2.warn(TAG, "handleOnLocationAddress ->> get null data.");
            return;
        }

        int errorCode = data.getErrorCode();
        // 1000 means the address lookup succeeded
        if (errorCode != LocationData.CODE_SUCCESS) {
            Logger2.warn(TAG, "handleOnLocationAddress ->> error code:" + errorCode);
            return;
        }
        // The address is merged only into a location already shown; without one the result is
        // ignored.
        if (locationData != null) {
            updateLocationAddress(data);
            if (callback != null) {
                callback.onLocationReady(locationData);
            }
        }
    }

    private void handleIdleMessage(Message msg) {
    }

    /**
     * Turns off tilt, rotation, the my-location button, zoom controls and the compass, and keeps
     * the scale bar; map must already come from initViews.
     */
    private void configureMap() {
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setLogoPosition(2);
    }

    private void initViews(View root, Bundle savedInstanceState) {
        mapView = root.findViewById(R.id.map);
        // The map view needs its create call with the saved state before getMap and the other
        // lifecycle calls.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        navigateButton = root.findViewById(R.id.navigate_button);
        navigateButton.setOnClickListener(this);
        if (locating) {
            navigateButton.setEnabled(false);
        }
        reminderButton = root.findViewById(R.id.location_reminder);
        reminderButton.setOnClickListener(this);
        // Every touch on the map goes to mapTouchListener.
        map.setOnMapTouchListener(mapTouchListener);
    }

    private void showInitialLocation() {
        // Sends the argument position down the same path as live updates, so it gets a marker, a
        // camera move and a geocode.
        if (locationData != null) {
            sendLocationUpdate(locationData);
        }
    }

    private void startReminderAction() {
        // The status flag stored for the cached account decides the screen: when set,
        // CreateGeofence opens tagged as coming from the reminder button; otherwise
        // SettingsRuleActivity opens with rule id -1 and the account's id and name.
        boolean hasGeofencing = BindAccountDbHelper.getInstance().isStatusFlagSet(getCachedAccountUid());
        Intent intent;
        if (hasGeofencing) {
            intent = new Intent(getActivity(), CreateGeofence.class);
            intent.putExtra("from", "reminder_btn");
        } else {
            intent = new Intent(getActivity(), SettingsRuleActivity.class);
            intent.putExtra("alarmRuleId", -1);
            intent.putExtra("userId", getCachedAccountUid());
            intent.putExtra("userName", getCachedAccountName());
        }
        startActivity(intent);
    }

    private void onNavigateClicked() {
        // The event is reported on every click, even without a network.
        ReporterUtils.reportEvent(context, 800001150);
        // Locating the child is a request to the server, so it needs a network connection.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            return;
        }
        // Starting a request disables the button and zooms out to the current marker before asking
        // the hosting activity; under any other activity the button is still disabled and only a
        // warning is logged.
        if (!locating) {
            locating = true;
            navigateButton.setEnabled(false);
            FragmentActivity activity = getActivity();
            if (activity instanceof RemotePositioningActivity) {
                zoomToMarker();
                ((RemotePositioningActivity) activity).showLocationLoading();
            } else if (activity instanceof MainActivity) {
                zoomToMarker();
                ((MainActivity) activity).startLocationRequest();
            } else {
                Logger2.warn(TAG, "onClickNavigationBtn -> unknown activity");
            }
        } else {
            Logger2.info(TAG, "clickNavigateBtn, getting the location.");
        }
        // The timeout restarts on every permitted click, even while already locating, so the
        // button stays disabled for a full three minutes from the last click. The timeout is not
        // restarted when there is no network.
        handler.removeMessages(MSG_TIME_OUT);
        handler.sendEmptyMessageDelayed(MSG_TIME_OUT, DELAY_TIMEOUT);
    }

    /**
     * Centres the camera on the marker at DEFAULT_ZOOM, 16.
     */
    private void refreshMarker(Marker marker) {
        Logger2.debug(TAG, "refreshMark ->> begin.");
        CameraUpdate update = MapCameraFactory.zoomUpdate(marker.getPosition(), DEFAULT_ZOOM);
        animateCamera(update);
    }

    /**
     * Reads handler once into a local so an onDestroy between the check and the send cannot leave
     * it null; posting moves the result onto the handler's thread.
     */
    private final ResultCallback<LocationData> addressCallback = new ResultCallback<LocationData>() {
        @Override
        public void onResult(LocationData obj) {
            FragmentHandler fragmentHandler = handler;
            if (fragmentHandler == null) {
                return;
            }
            Message msg = fragmentHandler.obtainMessage(MSG_REVERSE_GEOCODE_IS_READY);
            msg.obj = obj;
            fragmentHandler.sendMessage(msg);
        }
    };

    /**
     * Asks the parent views not to intercept the touch so gestures stay with the map; inside
     * SetGeofenceActivity the card visibility is updated first.
     */
    private final AMap.OnMapTouchListener mapTouchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (getActivity() instanceof SetGeofenceActivity) {
                SetGeofenceActivity activity = (SetGeofenceActivity) getActivity();
                if (activity != null) {
                    activity.updateCardVisibility();
                }
            }
            mapView.requestDisallowInterceptTouchEvent(true);
        }
    };

    /**
     * Holds the fragment weakly so queued messages, such as the three-minute timeout, do not keep
     * it alive; it is bound to the looper of the thread that ran onCreate.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<RemoteLocationMapFragment> fragmentRef;

        public FragmentHandler(RemoteLocationMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteLocationMapFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, any message still queued is dropped.
            if (fragment == null) {
                Logger2.warn(TAG, "handleMessage ->> fragment is destroyed.");
                return;
            }
            switch (msg.what) {
                case MSG_LOCATION_IS_READY:
                    fragment.handleLocationMsg(msg);
                    break;
                case MSG_IDLE:
                    fragment.handleIdleMessage(msg);
                    break;
                case MSG_REVERSE_GEOCODE_IS_READY:
                    fragment.handleOnLocationAddress(msg);
                    break;
                case MSG_TIME_OUT:
                    // The timeout ends the locating state and re-enables the navigate button.
                    fragment.setNavigateEnabled(true);
                    break;
                default:
                    Logger2.warn(TAG, "handleMessage ->> get unknow message: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Passed to every camera animation; neither the end nor the cancel of an animation triggers
     * any further work.
     */
    private static class CameraCallback implements AMap.CancelableCallback {
        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Called on the handler's thread with the fragment's own locationData after a successful
     * reverse geocode.
     */
    public interface LocationCallback {
        /**
         * 回调接口实现
         *
         * @param data 位置信息
         */
        void onLocationReady(LocationData data);
    }
}
