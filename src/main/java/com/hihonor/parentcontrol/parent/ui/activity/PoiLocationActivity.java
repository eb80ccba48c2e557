/*
 * Lets the user pick a map point and returns its address, latitude and longitude to the caller
 * through setResult. The point can come from a map tap, a point chosen in PoiSearchFragment, the
 * device's own location, or a fixed default when location permission is missing. Location-loader
 * callbacks and reverse-geocode results are posted as Messages to one Handler, which updates the
 * shared fields latitude, longitude, address and poiName and refreshes the title and content
 * views. onCreate reads the intent, starts the loader and adds the map fragment. Each onResume
 * then takes the map objects from that fragment. The views set up in showLoading must exist before
 * onResume uses them.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;
import com.hihonor.parentcontrol.parent.push.error.ErrorInfo;
import com.hihonor.parentcontrol.parent.location.LocationLoaderAdapter;
import com.hihonor.parentcontrol.parent.location.LocationLoaderOption;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.map.AMapUtil;
import com.hihonor.parentcontrol.parent.map.MapCameraFactory;
import com.hihonor.parentcontrol.parent.map.MapMarkerSet;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.ui.fragment.PoiLocationFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.PoiSearchFragment;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class PoiLocationActivity extends ControllerActivity implements PoiSearchFragment.PoiSelectListener {
    private static final String TAG = "PoiLocationActivity";

    // 编辑规则模式
    private boolean editRuleMode = false;

    // 是否电子围栏导航
    private boolean navigated = false;

    // 是否公共Poi点搜索.
    private boolean poiSelected = false;

    // self location marker.
    private Marker selfMarker = null;

    // center marker.
    private Marker centerMarker = null;

    // activity context.
    private Context activityContext;

    // data module
    private LocationLoaderAdapter dataLoader;

    // location data.
    private LocationData locationData;

    // location marker manager
    private MapMarkerSet markerManager = new MapMarkerSet();

    // location loader configuration.
    private LocationLoaderOption loaderConfig;

    private PoiLocationFragment mapFragment;

    private boolean locationGranted = false;

    /**
     * Makes initDefaultLocation run only on the first onResume, not after every return to the
     * foreground.
     */
    private boolean defaultLocationShown = false;

    /**
     * The current selection that finishWithResult returns. It is overwritten by map taps, geocode
     * results, self-location results and POI selection. It starts from the intent extra, or 0 when
     * the extra is absent.
     */
    private double latitude;

    private double longitude;

    /**
     * Stays null until a geocode result, self location or POI selection supplies it, so the result
     * extra can be null.
     */
    private String address;

    private String poiName;

    private AMap aMap;

    private MapView mapView;

    private HwSearchView searchView;

    private LinearLayout touchLayout;

    private HwTextView titleView;

    private HwTextView contentView;

    private HwImageButton naviButton;

    /**
     * Obtained in initMapView and used by CenterCameraCallback to convert between map and screen
     * coordinates.
     */
    private Projection projection;

    /**
     * Stays null until a valid self location arrives. onNavigationClick only moves the camera once
     * it is set.
     */
    private LatLng selfLatLng;

    // 按钮点击事件.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            Logger2.debug(TAG, "onClick " + view.getId());
            // Cancel reports a code chosen by editRuleMode. OK returns the current selection. The
            // navigation button recentres on the user. Tapping the touch layout opens the search
            // fragment.
            switch (view.getId()) {
                case R.id.cancel_action:
                    finish();
                    if (editRuleMode) {
                        ReporterUtils.reportCode(800001173);
                    } else {
                        ReporterUtils.reportCode(800001158);
                    }
                    break;
                case R.id.ok_action:
                    finishWithResult();
                    break;
                case R.id.navi_poi_button:
                    navigated = true;
                    onNavigationClick();
                    break;
                case R.id.touch_layout:
                    openPoiSearch();
                    break;
                default:
                    break;
            }
        }
    };

    PoiLocationFragment.OnLocationSelectedListener mapClickListener = new PoiLocationFragment.OnLocationSelectedListener() {
        @Override
        public void onLocationSelected(LatLng latLng) {
            // The tapped coordinates are stored right away, so OK works even if geocoding never
            // answers. The address only changes once the geocode result reaches
            // updateLocationDisplay.
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            reverseGeocode(activityContext, latitude, longitude);
        }
    };

    private void openPoiSearch() {
        // Added to the back stack, so Back returns to the map. onBackPressed then pops it and
        // resumes the map fragment.
        addFragment(new PoiSearchFragment(), true, false);
    }

    ResultCallback<LocationData> resultCallback = new ResultCallback<LocationData>() {
        @Override
        public void onResult(LocationData data) {
                // Goes through the Handler as message 12, so the views are updated from the
                // handler's thread. After onDestroy clears the handler, sendLocationMsg drops the
                // result.
                sendLocationMsg(data);
        }
    };

    private void reverseGeocode(Context context, double latitude, double longitude) {
        new AMapGeocoder()
                .reverseGeocode(context, latitude, longitude, resultCallback);
    }

    private void handleErrorMsg(Message msg) {
        // Error information is only logged. Nothing on screen changes.
        ErrorInfo error = msg.obj instanceof ErrorInfo ? (ErrorInfo) msg.obj : null;
        if (error == null) {
            // 无错误信息
            return;
        }

        Logger2.warn(TAG, "handleErrorMsg ->> get unknow error: " + error.getErrorCode());
    }

    private void handleSelfLocationMsg(Message msg) {
        Logger2.warn(TAG, "handleSelfLocationMsg ->> begin.");
        LocationData selfLocation = msg.obj instanceof LocationData ? (LocationData) msg.obj : null;
        if (selfLocation == null) {
            Logger2.warn(TAG, "handleSelfLocationMsg ->> get null data.");
            return;
        }

        // showLocation replaces the current selection with the device's own position. A new self
        // marker is then added and the navigation button is enabled.
        showLocation(selfLocation);
        selfLatLng = new LatLng(selfLocation.getLatitude(), selfLocation.getLongitude());
        updateSelfMarker(selfLatLng);
        naviButton.setEnabled(true);
    }

    LocationLoaderAdapter.LoaderCallback accountCallback = new LocationLoaderAdapter.LoaderCallback() {
        @Override
        public List<StudentInfo> processMembers(List<StudentInfo> members) {
            return members;
        }

        @Override
        public AccountInfo onAccountChanged(AccountInfo acc) {
            // An invalid or null account returns null and sends no message.
            if (acc == null || !acc.isValid()) {
                Logger2.debug(TAG, "onGetSelfAccount ->> get invalid account: " + acc);
                return null;
            }

            sendAccountMsg(acc);
            return acc;
        }

        @Override
        public void onResult(ErrorInfo error) {
            Logger2.debug(TAG, "onError ->> error code: " + error);
            sendErrorMsg(error);
        }

        @Override
        public LocationData onLocationUpdated(LocationData data) {
            Logger2.debug(TAG, "onLocation ->> data: " + data);

            if (data != null) {
                Message message = handler.obtainMessage(11);
                // The data is copied into a new LocationData built with activityContext before it
                // is posted as message 11.
                message.obj = new LocationData(activityContext, data.getLatitude(),
                        data.getLongitude(), data.getUserName(), data.getUsrId(), data.getErrorCode());
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public LocationData onLocationCaptured(LocationData data) {
            // Stored first so that onNavigationClick can read it. Message 13 is sent only for
            // valid data. Message 12 is always sent, and updateLocationDisplay discards it unless
            // the error code is success.
            locationData = data;
            sendSelfLocationMsg(data);
            sendLocationMsg(data);
            return data;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            Logger2.debug(TAG, "handleMessage ->> get msg: " + msg.what);
            // Message order for one valid capture: onLocationCaptured queues 13 and then 12.
            // Handling 13 queues 14 behind 12. The self marker is therefore added before markers
            // are fitted into view, and the 12 display update runs between them.
            switch (msg.what) {
                case 13:
                    Logger2.debug(TAG, "handleMessage ->> get msg MSG_GET_SELF_LOCATION.");
                    handleSelfLocationMsg(msg);
                    // Queued only after handleSelfLocationMsg has added the self marker, so
                    // checkAndShowMarkers sees it.
                    handler.sendEmptyMessage(14);
                    break;
                case 12:
                    updateLocationDisplay(msg);
                    break;
                case 15:
                    handleErrorMsg(msg);
                    break;
                case 14:
                    Logger2.debug(TAG, "handleMessage ->> get msg MSG_GET_CHECK_ALL_MARKERS.");
                    checkAndShowMarkers();
                    break;
                default:
                    Logger2.warn(TAG, "get unknow msg: " + msg.what);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            editRuleMode = intent.getBooleanExtra("isEditRuleMode", false);
            // Both coordinates default to 0 when the extras are missing. That default matters in
            // edit mode without permission, because initDefaultLocation then centres on these
            // values.
            latitude = intent.getDoubleExtra("KEY_POI_LATITUDE", 0);
            longitude = intent.getDoubleExtra("KEY_POI_LONGITUDE", 0);
            locationGranted = intent.getBooleanExtra("KEY_LOCATION_GRANTED", false);
        }
        if (editRuleMode) {
            ReporterUtils.reportCode(800001169);
        } else {
            ReporterUtils.reportCode(800001154);
        }
    }

    private void initDataLoader() {
        loaderConfig = new LocationLoaderOption();
        // The loader is configured and the callback registered before start() is called.
        loaderConfig.setMode(2);
        dataLoader = new LocationLoaderAdapter(activityContext, loaderConfig);
        dataLoader.setCallback(accountCallback);
        dataLoader.start();
    }

    private void initMapView() {
        // Runs on every onResume, so these references are refreshed from the fragment each time.
        // The centre marker is placed at half the computed map size. For example, with density 3
        // and a 360 dp screen width, getMapWidth is 1080 px and x is 540.
        mapView = mapFragment.getMapView();
        aMap = mapFragment.getMap();
        centerMarker = mapFragment.getMarker();
        projection = aMap.getProjection();

        mapFragment.setMarkerPosition(getMapWidth() / 2, getMapHeight() / 2);
        mapFragment.setListener(mapClickListener);

        Logger2.debug(TAG, "initMapView x = " + getMapWidth() + " y = " + getMapHeight());

    }

    private void initDefaultLocation() {
        // Only runs without location permission. The navigation button stays disabled until a self
        // location arrives. Edit mode centres on the intent coordinates. Otherwise a fixed default
        // coordinate is used at zoom 10, and reverse geocoding fills the title and address.
        if (!locationGranted) {
            Logger2.info(TAG, "initWithPermissionDeny -> begin.");
            naviButton.setEnabled(false);    //如果定位权限拒绝，禁止CTA按钮
            LatLonPoint point;
            if (editRuleMode) {
                point = new LatLonPoint(latitude, longitude);
            } else {
                point = new LatLonPoint(39.917248, 116.397176);//设置一个默认经纬度
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.toLatLng(point), 10));
            reverseGeocode(activityContext, point.getLatitude(), point.getLongitude());  //进行逆编码，将经纬度转换为文字地址
        }
    }

    /**
     * 判断Fragment是否安全创建
     *
     */
    private boolean isUnsafeToCreateFragment() {
        // Fragment transactions are skipped once the activity is finishing or destroyed.
        return isDestroyed() || isFinishing();
    }

    /**
     * 地图位移
     *
     * @param marker    当前所在点标志maker
     * @param latitude  纬度
     * @param longitude 经度
     */
    private void moveCameraTo(final Marker marker, double latitude, double longitude, boolean moveMarker) {
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        // Zoom 15 here, compared with 10 for the default location and 16 for a single marker. With
        // moveMarker false, as in onPoiSelected, the marker keeps its screen position.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.toLatLng(point), 15));
        if (moveMarker && marker != null) {
            marker.setPosition(AMapUtil.toLatLng(point));
        }
    }

    /**
     * Runs after the bounds animation in animateMapWithBounds and shifts the camera target down by
     * half the touch layout height. Worked example at density 3: a 180 px layout gives height 60
     * dp. A target at y = 900 px gives newY = (300 + 30) * 3 = 990, so the new centre is 90 px
     * below the old one. The int casts truncate any fractional dp.
     */
    private class CenterCameraCallback extends EmptyCancelableCallback {
        @Override
        public void onFinish() {
            super.onFinish();
            float density = ScreenUtils.getDensity(activityContext);
            int height = (int) (touchLayout.getHeight() / density);
            CameraPosition position = aMap.getCameraPosition();
            Point point = projection.toScreenLocation(position.target);
            int newY = (int) ((point.y / density + height / 2.0f) * density);
            Point newPoint = new Point(point.x, newY);
            LatLng newLatLng = projection.fromScreenLocation(newPoint);
            animateCamera(MapCameraFactory.latLngUpdate(newLatLng));
        }
    }

    /**
     * No-op callback. It serves as the base class of CenterCameraCallback and as the callback
     * animateCamera passes with its 500 ms animation.
     */
    private static class EmptyCancelableCallback implements AMap.CancelableCallback {
        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }
    }

    private void onNavigationClick() {
        Logger2.debug(TAG, "onClick navigation button.");
        // Disabled before the check and re-enabled only when a self location exists. Without one,
        // the button stays disabled until handleSelfLocationMsg enables it. The selection fields
        // are not changed here.
        naviButton.setEnabled(false);
        if (selfLatLng != null) {
            moveCameraTo(selfMarker, locationData.getLatitude(), locationData.getLongitude(), true);
            showPoiInfo(locationData.getDescription(), locationData.getAddress());
            naviButton.setEnabled(true);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // These keys carry the selection back to the caller. address can be null, and the
        // coordinates can still be the intent defaults.
        intent.putExtra("KEY_POI_ADDRESS", address);
        intent.putExtra("KEY_POI_LATITUDE", latitude);
        intent.putExtra("KEY_POI_LONGITUDE", longitude);
        setResult(RESULT_OK, intent);
        reportExitEvent();
        finish();
    }

    private void reportExitEvent() {
        // Exactly one exit code is sent. poiSelected takes precedence over navigated, and both
        // fall back to a plain-confirm code. Each branch is split by editRuleMode.
        if (editRuleMode) {
            if (poiSelected) {
                ReporterUtils.reportCode(800001170);
            } else if (navigated) {
                ReporterUtils.reportCode(800001172);
            } else {
                ReporterUtils.reportCode(800001171);
            }
        } else {
            if (poiSelected) {
                ReporterUtils.reportCode(800001155);
            } else if (navigated) {
                ReporterUtils.reportCode(800001157);
            } else {
                ReporterUtils.reportCode(800001156);
            }
        }
    }

    private void sendLocationMsg(LocationData data) {
        // After onDestroy sets handler to null, late geocode or loader results are dropped here
        // instead of being posted.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(12);
        message.obj = data;
        handler.sendMessage(message);
    }

    private void sendErrorMsg(ErrorInfo error) {
        Message message = handler.obtainMessage(15);
        message.obj = error;
        handler.sendMessage(message);
    }

    private void sendAccountMsg(AccountInfo acc) {
        Message message = handler.obtainMessage(102);
        message.obj = acc;
        handler.sendMessage(message);
    }

    private void sendSelfLocationMsg(LocationData data) {
        // Only valid data reaches message 13. Invalid data is logged, so no self marker is added
        // and the navigation button is not enabled by it.
        if (data != null && data.isValid()) {
            Message message = handler.obtainMessage(13);
            message.obj = data;
            handler.sendMessage(message);
        } else {
            Logger2.warn(TAG, "sendSelfLocationMsg ->> get invalid location data: " + data);
        }
    }

    /**
     * 显示所有点标志(用于多个孩子)
     */
    private void showAllMarkers() {
        LatLngBounds.Builder builder = markerManager.getBoundsBuilder();
        ArrayList<LatLng> list = markerManager.getPositions();
        // An empty set returns without moving the camera. One position zooms to 16 on it. Two or
        // more fit the bounds and then recentre with CenterCameraCallback.
        if (list.size() < 1) {
            Logger2.error(TAG, "showAllMark , got list is null return");
            return;
        }

        Logger2.debug(TAG, "showAllMark , got list count: " + list.size());
        if (list.size() == 1) {
            animateCamera(MapCameraFactory.zoomUpdate(list.get(0), 16));
        } else {
            animateMapWithBounds(builder);
        }
    }

    private void showLocation(LocationData data) {
        // Overwrites the whole selection, including the coordinates, with the values in data, then
        // refreshes the two text views.
        latitude = data.getLatitude();
        longitude = data.getLongitude();
        address = data.getAddress();
        poiName = data.getDescription();
        showPoiInfo(poiName, address);
    }

    private void updateLocationDisplay(Message msg) {
        Logger2.debug(TAG, "updateLocationDisp ->> begin.");
        LocationData data = (msg.obj instanceof LocationData) ? (LocationData) msg.obj
                : null;

        // Data that is missing or not CODE_SUCCESS leaves the current selection and display
        // unchanged. Only the error code is logged.
        if (data == null || data.getErrorCode() != LocationData.CODE_SUCCESS) {
            Logger2.debug(TAG, "updateLocationDisp ->> data incorrect.");
            if (data != null) {
                Logger2.debug(TAG, "updateLocationDisp ->> gdata.getErrorCode(): " + data.getErrorCode());
            }
            return;
        }

        showLocation(data);
    }

    private void rememberMarker(Marker marker) {
        if (marker == null) {
            return;
        }
        markerManager.updateMarker(marker);
    }

    private void updateSelfMarker(LatLng latLng) {
        // Needs the loader's current account for the marker's user name. Without it, no marker is
        // added and selfMarker keeps its previous value.
        if (dataLoader == null || dataLoader.getCurrentAccount() == null) {
            Logger2.warn(TAG, "updateSelfMarker ->> get null dataLoader.");
            return;
        }

        AccountInfo acc = dataLoader.getCurrentAccount();
        LocationData lData = new LocationData();
        lData.setUserName(acc.getUserName());
        lData.setLatitude(latLng.latitude);
        lData.setLongitude(latLng.longitude);
        MarkerOptions option = lData.createMarkerOption(2);

        Marker marker = null;
        if (option != null) {
            // A null option leaves marker null, which sets selfMarker to null. rememberMarker then
            // ignores it.
            marker = aMap.addMarker(option);
        }
        selfMarker = marker;
        rememberMarker(marker);
    }

    private void showPoiInfo(String title, String addr) {
        titleView.setText(title);
        contentView.setText(addr);
    }

    /**
     * 加载Fragment
     *
     * @param fragment 要显示的Fragment
     * @param addBack  如果为true则加入回退栈
     *                 如果为false则不加入回退栈
     *                 注:若fragment不允许Back键返回请设置为false
     * @param clean    若为true,清除其上级所有的Fragment
     */
    private void addFragment(Fragment fragment, boolean addBack, boolean clean) {
        // Checked first so that no transaction is begun on a finishing or destroyed activity.
        if (isUnsafeToCreateFragment()) {
            Logger2.warn(TAG, "addFragmet Failed because of NOT safe to create Fragment.");
            return;
        }
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (clean) {
                //加载前先清除该Fragment下的所有Fragment
                fm.popBackStack();
            }
            FragmentTransaction ft = fm.beginTransaction();
            // replace puts the new fragment in main_content, tagged with its class name string.
            // commitAllowingStateLoss lets the commit go ahead after state has been saved. An
            // IllegalStateException is logged, not thrown.
            ft.replace(R.id.main_content, fragment, String.valueOf(fragment.getClass()));
            if (addBack) {
                //是否加入堆栈，如果加入，按照返回键可以进入上级Fragment
                ft.setTransition(4097);
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "addFragmet Failed catch IllegalStateException!", e);
        }
    }

    private void initMapFragment() {
        mapFragment = new PoiLocationFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.alert_rule_poi_fragment_container, mapFragment);
        // Because the map fragment goes on the back stack, a back stack count of 1 in
        // onBackPressed means only the map fragment is showing.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void animateCamera(CameraUpdate update) {
        aMap.animateCamera(update, 500, new EmptyCancelableCallback());
    }

    private void animateCameraWithCallback(CameraUpdate update, AMap.CancelableCallback emptyCancelableCallback) {
        aMap.animateCamera(update, emptyCancelableCallback);
    }

    private void animateMapWithBounds(LatLngBounds.Builder builder) {
        float scale = ScreenUtils.getDensity(activityContext);
        int width = ScreenUtils.getScreenWidthDp(activityContext);
        // The available height subtracts the touch layout height and eight times the action bar
        // height, both in dp. The int cast applies before the multiplication. Example at density 3
        // with no action bar: 780 dp - 60 dp = 720 dp, or 2160 px. padding is 120 dp, which is 360
        // px.
        int height = ScreenUtils.getScreenHeightDp(activityContext) - (int) (touchLayout.getHeight() / scale) -
                (int) (getActionBar() == null ? 0 : getActionBar().getHeight() / scale) * 2 * 4;
        int padding = (int) (ScreenUtils.getDensity(activityContext) * 120);

        LatLngBounds bounds = builder.build();
        animateCameraWithCallback(CameraUpdateFactory.newLatLngBounds(bounds, (int) (width * scale),
                (int) (height * scale), padding), new CenterCameraCallback());
        Logger2.debug(TAG, "animateMapWithBounds x = "
                + (int) (width * scale) + " y = " + (int) (height * scale));
    }

    private int getMapWidth() {
        float scale = ScreenUtils.getDensity(activityContext);
        int width = ScreenUtils.getScreenWidthDp(activityContext);
        return (int) (width * scale);
    }

    private int getMapHeight() {
        float scale = ScreenUtils.getDensity(activityContext);
        int height = ScreenUtils.getScreenHeightDp(activityContext) - (int) (touchLayout.getHeight() / scale) -
                (int) (getActionBar() == null ? 0 : getActionBar().getHeight() / scale) * 2 * 4 - 150;
        return (int) (height * scale);
    }

    private void checkAndShowMarkers() { //check and show one or more markers of members
        Logger2.debug(TAG, "checkAndShowMarkersIfNeed ->>  marker count: " + markerManager.size());
        showAllMarkers();
    }

    @Override
    public void showLoading() {
        // Assigns every view field that onResume, the click handlers and the display methods rely
        // on, so it must run before initDefaultLocation uses naviButton.
        setContentView(R.layout.activity_poi_location);
        setToolbarVisible(false);

        touchLayout = findViewById(R.id.touch_layout);
        touchLayout.setContentDescription(getString(R.string.text_poi_search));
        touchLayout.setOnClickListener(clickListener);

        titleView = findViewById(R.id.poi_title);
        titleView.setText(R.string.location_loading);

        contentView = findViewById(R.id.poi_content);
        View cancelButton = findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(clickListener);
        View okButton = findViewById(R.id.ok_action);

        // The toolbar is read into whichever inherited field matches the API check. Its navigation
        // content description is reused for the cancel button.
        if (VersionCompat.isUseNewApi()) {
            honorToolbar = findViewById(R.id.base_toolbar);
            if (honorToolbar != null) {
                cancelButton.setContentDescription(honorToolbar.getNavigationContentDescription());
            } else {
                Logger2.warn(TAG, "mToolbar is not init,please check!");
            }
        } else {
            oldToolbar = findViewById(R.id.base_toolbar);
            if (oldToolbar != null) {
                cancelButton.setContentDescription(oldToolbar.getNavigationContentDescription());
            } else {
                Logger2.warn(TAG, "mToolbar is not init,please check!");
            }
        }

        okButton.setOnClickListener(clickListener);
        naviButton = findViewById(R.id.navi_poi_button);
        naviButton.setOnClickListener(clickListener);
        naviButton.setEnabled(true);

        searchView = findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.text_poi_search));
    }

    @Override
    public void onPoiSelected(String poiName, String address, double lat, double lon) {
        // Takes the selection straight from the search result without reverse geocoding. The
        // camera pans at zoom 15 and the centre marker is left in place.
        this.poiName = poiName;
        this.address = address;
        this.latitude = lat;
        this.longitude = lon;
        moveCameraTo(centerMarker, lat, lon, false);
        titleView.setText(poiName);
        contentView.setText(address);
        poiSelected = true;
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(TAG, "onBackPressed");
        // A count of 1 means only the map fragment is on the stack, so a cancel code is reported
        // and hideLoading is called. Otherwise the search fragment is popped and the map
        // fragment's onResume is called directly.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (editRuleMode) {
                ReporterUtils.reportCode(800001173);
            } else {
                ReporterUtils.reportCode(800001158);
            }
            hideLoading();
        } else {
            getSupportFragmentManager().popBackStack();
            if (mapFragment != null) {
                mapFragment.onResume();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate ->> begin");
        super.onCreate(savedInstanceState);
        // activityContext must be set before initDataLoader, which passes it to the loader and the
        // callbacks.
        activityContext = this;
        readIntentExtras();
        initDataLoader();
        initMapFragment();
        // 状态栏和底部虚拟导航栏背景色设置为透明
        if (CommonUtils.needsCompatMode()) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, null));
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent, null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is stopped, then pending messages are removed and the handler is set to null.
        // Later sends through sendLocationMsg are dropped because of that null check.
        if (dataLoader != null) {
            dataLoader.stop();
        }
        if (handler != null) {
            // 去除所有消息保证handler不会持有Activity引用导致内存泄露
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with dataLoader.resume() in onResume.
        dataLoader.pause();
    }

    @Override
    protected void onResume() {
        Logger2.debug(TAG, "onResume() begin.");
        super.onResume();
        // The map objects are fetched from the fragment again on every resume. The default
        // location is shown only once, tracked by defaultLocationShown.
        initMapView();
        if (!defaultLocationShown) {
            initDefaultLocation();
            defaultLocationShown = true;
        }
        dataLoader.resume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored. The theme comes from VersionCompat, and when that
        // returns INVALID_THEME no theme is applied here at all.
        int id = VersionCompat.getFlagThree();
        if (id != VersionCompat.INVALID_THEME) {
            super.setTheme(id);
        }
    }
}
