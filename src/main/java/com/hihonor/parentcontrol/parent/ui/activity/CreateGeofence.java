/*
 * Lets a parent create or edit a geofence for the selected account by picking a map point, a
 * radius, a place chip and arrive/leave rules. showLoading builds the view, loads the stored fence
 * when launched from a card, and adds the map fragment. onResume then rebuilds the circle overlay
 * and fills the card's saved values. Moving the map centre or picking a POI writes the shared
 * latitude, longitude and address fields, which the circle and save path read. On confirm the
 * input is checked, the user's fences are merged with the edited one by rule id and sent as a
 * strategy, the fence is stored locally, and the activity finishes with a result.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.GeoFenceStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GeoFencePdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.map.AMapUtil;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.presenter.RemotePositioningPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.ui.fragment.MoreSettingsRuleFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.PoiSearchFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.RemoteLocationMapFragmentWithoutButton;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.view.ContentView;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwseekbar.widget.HwSeekBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CreateGeofence extends ControllerActivity implements ContentView, PoiSearchFragment.PoiSelectListener {
    private static final String TAG = "CreateGeofence";

    /**
     * Launch extra key; when its value equals VALUE_FROM_CARD the screen loads an existing fence
     * and switches to edit mode.
     */
    private static final String EXTRA_FROM = "from";

    private static final String VALUE_FROM_CARD = "card";

    /**
     * Launch extra holding the card's 1-based index in the user's fence list;
     * loadGeofenceFromIntent reads entry position - 1.
     */
    private static final String EXTRA_POSITION = "position";

    /**
     * Read from the launch intent and echoed back in the result intent; saveGeofence also copies
     * it into SetGeofenceActivity.isDeleteMode.
     */
    private static final String EXTRA_IS_FROM_EDIT_CARD = "isFromEditCard";

    private static final String EXTRA_IS_CREATE_MODE = "isCreateMode";

    /**
     * Place type for the school chip; applyRepeatDays gives it indexes 1 to 5 only.
     */
    private static final String TYPE_SCHOOL = "SCHOOL";

    /**
     * Place type shared by the home, parent-home and child-home chips; applyRepeatDays gives it
     * all seven days.
     */
    private static final String TYPE_HOME = "HOME";

    /**
     * Smallest allowed span between arrive and leave time, in the same unit as the rule fragment's
     * times; validateInput rejects spans from 1 to 59.
     */
    private static final int ONE_MINUTE = 60;

    private static final int POSITION_DEFAULT = 0;

    /**
     * Passed to presenter.requestMembersLocation whenever no stored location can seed the map.
     */
    private static final int POSITION_BIAS = 1;

    private HwTextView radiusText;

    private HwSeekBar radiusSeekBar;

    private HwImageView confirmImage;

    private HwEditText addressEdit;

    private HwImageView expandImage;

    private HwImageView collapseImage;

    private ChipGroup chipGroup;

    private Chip homeChip;

    private Chip schoolChip;

    private Chip parentHomeChip;

    private Chip childHomeChip;

    private FrameLayout mapContainer;

    private HwTextView alertArriveTimeText;

    private HwTextView leaveTimeText;

    private MoreSettingsRuleFragment ruleFragment;

    private Context context;

    private RemoteLocationMapFragmentWithoutButton mapFragment;

    private Marker marker;

    private Circle circle;

    private AMap aMap;

    private String parentId;

    private String simpleAddress;

    private String placeAddress;

    private String placeName;

    private String placeType;

    private String repeatDay;

    private String ruleId;

    private String geofenceId;

    /**
     * Radius in metres as a decimal string; it is parsed with Integer.parseInt and
     * Double.parseDouble in several places, so it must always hold an integer string.
     */
    private String radiusValue = Integer.toString(700);

    private Toast toast;

    private double latitude;

    private double longitude;

    /**
     * Only used to set the seek bar's first progress; later changes go to radiusValue.
     */
    private int radius = 700;

    /**
     * Passed to getGeofencesByRule when loading; nothing here changes it.
     */
    private int startIndex = 0;

    /**
     * Times loaded from the stored fence; an endTime of 0 makes fillEditCardData skip pushing both
     * into the rule fragment.
     */
    private int startTime;

    private int endTime;

    /**
     * Stays 0 unless launched from a card; saveGeofence only updates SetGeofenceActivity's focus
     * state when it is non-zero.
     */
    private int position;

    /**
     * TRUE until loadGeofenceFromIntent finds a stored fence for the card; decides whether
     * saveGeofence makes a new rule and fence id.
     */
    private Boolean isCreateMode = Boolean.TRUE;

    private boolean isFromEditCard = false;

    /**
     * Keeps the stored times from being pushed into the rule fragment again on each resume, which
     * would undo the user's changes.
     */
    private boolean isEditTimesApplied = false;

    private RemotePositioningPresenter presenter;

    /**
     * Handed to the strategy client; results are only logged by onStrategyResult.
     */
    private final IntPredicate strategyCallback = this::onStrategyResult;
    /**
     * Repeat-day flags passed to the rule fragment; indexes 1 to 5 are always set by
     * applyRepeatDays, 0 and 6 only for home types.
     */
    private boolean[] days = {false, false, false, false, false, false, false};
    /**
     * The fence being built; saveGeofence fills every field from the screen state before sending
     * and storing it.
     */
    private GeofenceInfo geofenceInfo;
    /**
     * Stored fence as loaded for a card, null in create mode; saveGeofence compares against it to
     * set isStrategyChange.
     */
    private GeofenceInfo originalGeofenceInfo;
    private List<GeofenceInfo> geofenceList = new ArrayList<GeofenceInfo>();
    /**
     * Overlays added to the map, kept so initMapView and onPoiSelected can remove them before
     * adding new ones.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Circle> circles = new ArrayList<>();

    /**
     * Fires on each map-centre change: stores the point and reverse-geocodes it, and the address
     * comes back via locationCallback into updateLocationDisplay.
     */
    private RemoteLocationMapFragmentWithoutButton.MapCenterListener locationPickListener =
            new RemoteLocationMapFragmentWithoutButton.MapCenterListener() {
                @Override
                public void onMapCenterChanged(LatLng latLng) {
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    requestAddress(context, latitude, longitude);
                }
            };

    /**
     * Receives reverse-geocoding results from requestAddress.
     */
    private ResultCallback<LocationData> locationCallback = new ResultCallback<LocationData>() {
        @Override
        public void onResult(LocationData data) {
            updateLocationDisplay(data);
        }
    };

    /**
     * Sets the place name from the chip's string resource and the place type; three chips share
     * HOME. Any other id, such as when no chip is checked, clears both fields.
     */
    private ChipGroup.OnCheckedChangeListener chipCheckListener = new ChipGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ChipGroup group, int checkId) {
            switch (checkId) {
                case R.id.home:
                    placeName = context.getString(R.string.place_home);
                    placeType = TYPE_HOME;
                    // Only changes repeat days in create mode, so editing a fence keeps its stored
                    // days.
                    applyRepeatDays(placeType);
                    break;
                case R.id.school:
                    placeName = context.getString(R.string.place_school);
                    placeType = TYPE_SCHOOL;
                    applyRepeatDays(placeType);
                    break;
                case R.id.parent_home:
                    placeName = context.getString(R.string.place_parent_home);
                    placeType = TYPE_HOME;
                    applyRepeatDays(placeType);
                    break;
                case R.id.child_home:
                    placeName = context.getString(R.string.place_children_home);
                    placeType = TYPE_HOME;
                    applyRepeatDays(placeType);
                    break;
                default:
                    placeName = null;
                    placeType = null;
                    break;
            }
        }
    };

    /**
     * Handles the confirm button, the expand and collapse icons of the rule panel, and the address
     * field, which opens POI search because it is not focusable.
     */
    private View.OnClickListener clickListener = v -> {
        if (v == null) {
            return;
        }
        int viewId = v.getId();

        if (viewId == R.id.base_add) {
            // validateInput shows its own toasts; on failure the screen stays open unchanged.
            boolean isValid = validateInput();
            if (!isValid) {
                return;
            }
            // 调用接口创建或更新围栏策略，并保存地点
            saveGeofence();
        } else if (viewId == R.id.icon_up_new) {
            expandImage.setVisibility(View.GONE);
            collapseImage.setVisibility(View.VISIBLE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(ruleFragment)
                    .commit();
            // The marker is re-centred after each panel toggle so it stays at the map centre as
            // the visible map area changes.
            mapFragment.positionMarkerAtCenter();
        } else if (viewId == R.id.icon_down_new) {
            expandImage.setVisibility(View.VISIBLE);
            collapseImage.setVisibility(View.GONE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(ruleFragment)
                    .commit();
            mapFragment.positionMarkerAtCenter();
        } else if (viewId == R.id.poi_search_text) {
            // The toolbar is restored by onBackPressed when the search fragment's back stack entry
            // is popped.
            setToolbarVisible(false);
            showPoiSearchFragment();
        }
    };

    /**
     * Animates the camera to the point at zoom level 15; the marker itself is moved only when
     * isAddMarker is true, and both callers pass false.
     */
    private void moveMarkerTo(Marker marker, double latitude, double longitude, boolean isAddMarker) {
        LatLonPoint mapCenter = new LatLonPoint(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(AMapUtil.toLatLng(mapCenter), 15);
        aMap.animateCamera(cameraUpdate);
        if (isAddMarker) {
            marker.setPosition(AMapUtil.toLatLng(mapCenter));
        }
    }

    /**
     * Picks a free rule id for a new fence by starting at count + 1 and stepping down past ids in
     * use. With stored ids 1 and 3 the start is 3, taken, so the new id is 2; with 1 and 2 it
     * stays 3. Since n ids can't fill all of 1 to n + 1, the result always lies in that range.
     */
    private void saveGeofence() {
        String userUid = getCachedAccountUid();
        geofenceList = GeofenceDbHelper.getInstance().getGeofencesByUser(context, userUid);
        Map<Integer, GeofenceInfo> ruleMap = new HashMap<Integer, GeofenceInfo>();
        List<GeofenceInfo> geofenceInfos = new ArrayList<GeofenceInfo>();
        int defaultRuleId = geofenceList.size() + 1;
        List<Integer> ruleIds = new ArrayList<Integer>();
        for (GeofenceInfo item : geofenceList) {
            // Integer.parseInt throws NumberFormatException if a stored rule id is not a decimal
            // integer.
            int index = Integer.parseInt(item.getRuleId());
            ruleIds.add(index);
            // The map holds one fence per rule id, so the edited fence put in below replaces the
            // stored entry with the same id.
            ruleMap.put(index, item);
        }
        while (ruleIds.contains(defaultRuleId)) {
            defaultRuleId--;
        }
        geofenceInfo.setUserId(userUid);
        geofenceInfo.setUserName(getUserDisplayName());
        geofenceInfo.setSimpleAddress(simpleAddress);
        geofenceInfo.setPlaceAddress(placeAddress);
        geofenceInfo.setPlaceName(placeName);
        geofenceInfo.setLatitude(latitude);
        geofenceInfo.setLongitude(longitude);
        geofenceInfo.setRadius(Integer.parseInt(radiusValue));
        geofenceInfo.setParentId(parentId);
        // Create mode gets a new rule id and a 32-character hex id from a UUID with its dashes
        // removed; edit mode keeps the ids read from the card.
        if (isCreateMode.equals(true)) {
            geofenceInfo.setRuleId(String.valueOf(defaultRuleId));
            String id = UUID.randomUUID().toString();
            id = id.replace("-", "");
            geofenceInfo.setGeofenceId(id);
        } else {
            geofenceInfo.setRuleId(ruleId);
            geofenceInfo.setGeofenceId(geofenceId);
        }
        geofenceInfo.setRepeatDay(ruleFragment.getRepeatDaysString());
        geofenceInfo.setStartTime(ruleFragment.getArriveTime());
        // Per-user alert switch from preferences, 1 when never set.
        int alertSwitch = SharedPreferencesUtils.getIntValueForUser(context, getCachedAccountUid(), "geofenceAlertSwitch", 1);
        geofenceInfo.setAlertSwitch(alertSwitch);
        geofenceInfo.setEndTime(ruleFragment.getLeaveTime());
        ruleMap.put(Integer.parseInt(geofenceInfo.getRuleId()), geofenceInfo);
        // In create mode originalGeofenceInfo is null, and by the equals contract the new fence
        // then counts as changed.
        boolean isStrategyChange = !geofenceInfo.equals(originalGeofenceInfo);
        // The strategy carries every fence of the user, not only the edited one; HashMap iteration
        // order is unspecified, so the list is not sorted by rule id.
        for (Integer key : ruleMap.keySet()) {
            geofenceInfos.add(ruleMap.get(key));
        }
        GeoFenceStrategyInfo geofenceStrategyInfo = new GeoFenceStrategyInfo();
        geofenceStrategyInfo.setGeoFenceInfoList(geofenceInfos);
        GeoFencePdu geoFencePdu = new GeoFencePdu();
        geoFencePdu.setGeoFenceStrategyInfo(geofenceStrategyInfo);
        // 生成TraceId
        String traceId = TraceIdGenerator.generateTraceId();
        // 生成策略
        StrategyRequestClient.getInstance().sendStrategy(userUid, geoFencePdu, strategyCallback, isStrategyChange, traceId);
        // 更新或创建围栏数据
        GeofenceDbHelper.getInstance().saveGeofence(context, geofenceInfo);
        // The activity stores and finishes straight after sending, without waiting for
        // onStrategyResult.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_CREATE_MODE, isCreateMode);
        intent.putExtra(EXTRA_IS_FROM_EDIT_CARD, isFromEditCard);
        // For a card edit, static fields tell SetGeofenceActivity which card to focus, keyed by
        // the card index and the fence id.
        if (0 != position) {
            SetGeofenceActivity.pendingIndex = position;
            SetGeofenceActivity.selectedCardTitle = geofenceId;
            SetGeofenceActivity.shouldFocusCard = true;
            SetGeofenceActivity.isCreateMode = Boolean.FALSE;
            SetGeofenceActivity.isDeleteMode = isFromEditCard;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checking a chip fires chipCheckListener, which sets placeName and placeType again; any name
     * not matching the three home strings checks the school chip.
     */
    private void checkPlaceChip(String placeStr) {
        if (placeStr.equals(context.getString(R.string.place_home))) {
            this.homeChip.setChecked(true);
        } else if (placeStr.equals(context.getString(R.string.place_parent_home))) {
            this.parentHomeChip.setChecked(true);
        } else if (placeStr.equals(context.getString(R.string.place_children_home))) {
            this.childHomeChip.setChecked(true);
        } else {
            this.schoolChip.setChecked(true);
        }
    }

    /**
     * Copies a successful geocode result into the shared fields and moves the circle to it at the
     * current radius.
     */
    private void applyLocationData(LocationData data) {
        latitude = data.getLatitude();
        longitude = data.getLongitude();
        placeAddress = data.getAddress();
        simpleAddress = data.getPlaceName();
        LatLng locationCenter = new LatLng(latitude, longitude);
        circle.setCenter(locationCenter);
        circle.setRadius(Double.parseDouble(radiusValue));
        setAddressText(simpleAddress);
        setMapAddress(simpleAddress);
    }

    /**
     * The instanceof test also rejects null; only CODE_SUCCESS results are applied, other error
     * codes are just logged.
     */
    private void updateLocationDisplay(LocationData data) {
        Logger2.debug(TAG, "updateLocationDisp ->> begin.");
        LocationData validData = null;
        if (data instanceof LocationData) {
            validData = data;
        }
        if (validData != null && (validData.getErrorCode() == LocationData.CODE_SUCCESS)) {
            applyLocationData(validData);
            return;
        }
        Logger2.debug(TAG, "updateLocationDisp ->> data incorrect.");
        if (validData != null) {
            Logger2.debug(TAG, "updateLocationDisp ->> gdata.getErrorCode(): " + validData.getErrorCode());
        }
    }

    private void setMapAddress(String address) {
        mapFragment.setInfoWindowText(address);
    }

    /**
     * In create mode, school selects indexes 1 to 5; HOME and any other type select all seven, and
     * the rule fragment's text is refreshed.
     */
    private void applyRepeatDays(String placeType) {
        if (isCreateMode.equals(true)) {
            if (TYPE_SCHOOL.equals(placeType)) {
                days[1] = days[2] = days[3] = days[4] = days[5] = true;
                days[6] = false;
                days[0] = false;
            } else if (TYPE_HOME.equals(placeType)) {
                days[1] = days[2] = days[3] = days[4] = days[5] = true;
                days[6] = true;
                days[0] = true;
            } else {
                days[1] = days[2] = days[3] = days[4] = days[5] = true;
                days[6] = true;
                days[0] = true;
            }
            ruleFragment.setRepeatDays(days);
            ruleFragment.refreshRepeatText();
        }
    }

    private void setAddressText(String address) {
        addressEdit.setText(address);
    }

    /**
     * Replaces the content of the create_geofence container, tagged by the fragment's class
     * string. Nothing happens while finishing or destroyed, and commitAllowingStateLoss avoids the
     * exception a plain commit throws after state is saved; isClearBack first pops the top back
     * stack entry.
     */
    private void addFragment(Fragment fragment, boolean isAddToBack, boolean isClearBack) {
        if (isStateUnsafe()) {
            Logger2.warn(TAG, "addFragment Failed because of NOT safe to create Fragment.");
            return;
        }
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (isClearBack) {
                manager.popBackStack();
            }
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.create_geofence, fragment, String.valueOf(fragment.getClass()));
            if (isAddToBack) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "addFragment Failed catch IllegalStateException!", e);
        }
    }

    private void showPoiSearchFragment() {
        // Added to the back stack so the back key closes the search and returns here.
        addFragment(new PoiSearchFragment(), true, false);
    }

    /**
     * A new geocoder is made per request; results go to locationCallback.
     */
    private void requestAddress(Context context, double latitude, double longitude) {
        AMapGeocoder aMapGeocoder = new AMapGeocoder();
        aMapGeocoder.reverseGeocode(context, latitude, longitude, locationCallback);
    }

    /**
     * Falls back to empty nick and user names when no account is logged in.
     */
    private String getUserDisplayName() {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        String nickName = "";
        String userName = "";

        if (accountInfo != null) {
            nickName = accountInfo.getNickName();
            userName = accountInfo.getUserName();
        }
        return StringMasker.join(nickName, userName);
    }

    /**
     * Uid of the account last selected, read from preferences; it is the user id fences are stored
     * and sent under.
     */
    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid enter");
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    /**
     * The parent id comes from the logged-in account, empty when there is none. For a card launch
     * the stored fence at position - 1 fills all edit fields, so card 1 reads list entry 0.
     */
    private void loadGeofenceFromIntent() {
        parentId = AccountLoginClient.getInstance().getAccountInfo() != null ? AccountLoginClient.getInstance().getAccountInfo().getUserId() : "";
        List<GeofenceInfo> geofenceList = GeofenceDbHelper.getInstance().getGeofencesByRule(context, parentId, startIndex);
        if (geofenceList.isEmpty()) {
            geofenceInfo = new GeofenceInfo();
        } else {
            geofenceInfo = geofenceList.get(0);
        }
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(EXTRA_FROM) != null && intent.getStringExtra(EXTRA_FROM).equals(VALUE_FROM_CARD)) {
            position = intent.getIntExtra(EXTRA_POSITION, POSITION_DEFAULT);
            isFromEditCard = intent.getBooleanExtra(EXTRA_IS_FROM_EDIT_CARD, false);
            this.geofenceList = GeofenceDbHelper.getInstance().getGeofencesByUser(context, getCachedAccountUid());
            originalGeofenceInfo = this.geofenceList.get(position - 1);
            if (originalGeofenceInfo != null) {
                ruleId = originalGeofenceInfo.getRuleId();
                geofenceId = originalGeofenceInfo.getGeofenceId();
                isCreateMode = Boolean.FALSE;
                simpleAddress = originalGeofenceInfo.getSimpleAddress();
                latitude = originalGeofenceInfo.getLatitude();
                longitude = originalGeofenceInfo.getLongitude();
                placeAddress = originalGeofenceInfo.getPlaceAddress();
                placeName = originalGeofenceInfo.getPlaceName();
                radius = originalGeofenceInfo.getRadius();
                radiusValue = String.valueOf(originalGeofenceInfo.getRadius());
                repeatDay = originalGeofenceInfo.getRepeatDay();
                startTime = originalGeofenceInfo.getStartTime();
                endTime = originalGeofenceInfo.getEndTime();
            }
        }
    }

    /**
     * Runs on every resume but acts only for card launches. The stored point gets a hidden marker,
     * tracked in markers so the next initMapView removes it, and the circle, seek bar and address
     * take the stored values.
     */
    private void fillEditCardData() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(EXTRA_FROM) != null && intent.getStringExtra(EXTRA_FROM).equals(VALUE_FROM_CARD)) {
            setTitle(context.getString(R.string.edit_geofence));
            if (placeName != null) {
                checkPlaceChip(placeName);
            }
            moveMarkerTo(marker, latitude, longitude, false);
            LatLng latLng = new LatLng(latitude, longitude);
            marker = aMap.addMarker(new MarkerOptions().position(latLng).title(simpleAddress));
            marker.setVisible(false);
            markers.add(marker);
            circle.setCenter(latLng);
            circle.setRadius(Double.parseDouble(radiusValue));
            circles.add(circle);
            radiusSeekBar.setProgress(Integer.parseInt(radiusValue));

            addressEdit.setText(simpleAddress);
            if (0 != endTime && !isEditTimesApplied) {
                ruleFragment.setArriveTime(startTime);
                ruleFragment.setLeaveTime(endTime);
                isEditTimesApplied = true;
            }
        }
    }

    /**
     * initMapFragment must run first, since it creates the fragment added here.
     */
    private void initLocationView() {
        Logger2.debug(TAG, "initLocationView enter");
        initMapFragment();
        FragmentTransaction mapFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mapFragmentTransaction.add(R.id.create_geofence_map_fragment_layout, mapFragment);
        mapFragmentTransaction.commit();
    }

    // 以最近一次位置初始化地图，无位置时请求成员位置
    private void initMapFragment() {
        // Each of the three fallbacks creates the fragment without a position and asks the
        // presenter for the member's location, so presenter must already be set by
        // createPauseResumeListener.
        LocationDbHelper locationDb = LocationDbHelper.getInstance();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        String accountUid = getCachedAccountUid();
        if (accountInfo == null || locationDb == null || TextUtils.isEmpty(accountUid)) {
            Logger2.error(TAG, "initMapFragment -> para null");
            mapFragment = RemoteLocationMapFragmentWithoutButton.newInstance();
            presenter.requestMembersLocation(accountUid, POSITION_BIAS);
            return;
        }
        List<LocationData> locationDataList =
                locationDb.queryByParentAndUser(AccountLoginClient.getInstance().getAccountInfo() != null ?
                        AccountLoginClient.getInstance().getAccountInfo().getUserId() : "", accountUid);
        if (locationDataList == null || locationDataList.size() <= 0) {
            Logger2.debug(TAG, "initMapFragment -> empty locationDataList");
            mapFragment = RemoteLocationMapFragmentWithoutButton.newInstance();
            presenter.requestMembersLocation(accountUid, POSITION_BIAS);
            return;
        }
        // Only the first row of the query result seeds the map.
        String extraLocationLat = String.valueOf(locationDataList.get(0).getLatitude());
        String extraLocationLon = String.valueOf(locationDataList.get(0).getLongitude());

        if (TextUtils.isEmpty(extraLocationLon) || TextUtils.isEmpty(extraLocationLat)) {
            Logger2.debug(TAG, "get location data empty");
            mapFragment = RemoteLocationMapFragmentWithoutButton.newInstance();
            presenter.requestMembersLocation(accountUid, POSITION_BIAS);
        } else {
            mapFragment = RemoteLocationMapFragmentWithoutButton.newInstanceWithArgs(accountUid,
                    extraLocationLat,
                    extraLocationLon);
        }
    }

    /**
     * Called from each onResume: removes old overlays, then, once the map and marker exist,
     * re-centres the marker, hooks the centre listener and adds a new circle at the current point
     * and radius. If either is still null it returns before adding a circle.
     */
    private void initMapView() {
        Logger2.debug(TAG, "initMapView ->> enter.");
        for (Marker oldMarker : markers) {
            oldMarker.remove();
        }
        markers.clear();
        for (Circle oldCircle : circles) {
            oldCircle.remove();
        }
        circles.clear();
        aMap = mapFragment.getMap();
        marker = mapFragment.getMarker();
        if (aMap == null || marker == null) {
            return;
        }
        mapFragment.positionMarkerAtCenter();
        mapFragment.setMapCenterListener(locationPickListener);
        // Fill and stroke colours are rebuilt from the channels of the black_blue_10 and
        // black_blue_20 resources; the stroke is 1 dp wide.
        int baseColorReduce = context.getResources().getColor(R.color.black_blue_10);
        int redReduce = Color.alpha(baseColorReduce);
        int greenReduce = Color.red(baseColorReduce);
        int blueReduce = Color.green(baseColorReduce);
        int alphaReduce = Color.blue(baseColorReduce);
        int baseColorBorder = context.getResources().getColor(R.color.black_blue_20);
        int redBorder = Color.alpha(baseColorBorder);
        int greenBorder = Color.red(baseColorBorder);
        int blueBorder = Color.green(baseColorBorder);
        int alphaBorder = Color.blue(baseColorBorder);
        int borderWidth = DisplayUtils.dp2px(context, 1);
        circle = aMap.addCircle(new CircleOptions()
                .fillColor(Color.argb(redReduce, greenReduce, blueReduce, alphaReduce))
                .strokeColor(Color.argb(redBorder, greenBorder, blueBorder, alphaBorder))
                .strokeWidth(borderWidth)
        );

        circle.setRadius(Double.parseDouble(radiusValue));
        LatLng locationCenter = new LatLng(latitude, longitude);
        circle.setCenter(locationCenter);
        circles.add(circle);
    }


    /**
     * The progress is the radius in metres; each change updates radiusValue, the plural metre
     * label, the accessibility text and the circle live.
     */
    private void setupRadiusSeekBar() {
        radiusSeekBar.setOnSeekBarChangeListener(new com.hihonor.uikit.hwseekbar.widget.HwSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar, int progress, boolean fromUser) {
                radiusValue = String.valueOf(progress);
                seekBar.setContentDescription(getString(R.string.guard_radius) + context.getResources().getQuantityString(R.plurals.metre_text, Integer.parseInt(radiusValue), Integer.parseInt(radiusValue)));

                radiusText.setText(context.getResources().getQuantityString(R.plurals.metre_text, Integer.parseInt(radiusValue), Integer.parseInt(radiusValue)));
                LatLng latLng = new LatLng(latitude, longitude);
                circle.setCenter(latLng);
                circle.setRadius(progress);
            }

            @Override
            public void onStartTrackingTouch(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar) {
            }
        });
    }

    private boolean isStateUnsafe() {
        return isDestroyed() || isFinishing();
    }

    /*
    输入检验
     */
    private boolean validateInput() {
        boolean isPass = false;
        CharSequence charSequenceArrive = alertArriveTimeText.getText();
        String strArriveTime = charSequenceArrive instanceof String ? (String) charSequenceArrive : null;
        CharSequence charSequenceLeave = leaveTimeText.getText();
        String strLeaveTime = charSequenceLeave instanceof String ? (String) charSequenceLeave : null;
        boolean isEmptyArriveTime = false;
        boolean isEmptyLeaveTime = false;
        if (strArriveTime != null && strLeaveTime != null) {
            isEmptyArriveTime = strArriveTime.equals(this.context.getString(R.string.nick_name_default));
            isEmptyLeaveTime = strLeaveTime.equals(this.context.getString(R.string.nick_name_default));
        }
        int arriveTime = ruleFragment.getArriveTime();
        int leaveTime = ruleFragment.getLeaveTime();
        // Toasts are independent, so one attempt can show several; a leave time before the
        // arrival, such as 600 then 540, fails without a toast.
        if (isEmptyArriveTime && !isEmptyLeaveTime) {
            Toast.makeText(this.context, this.context.getString(R.string.arrive_time_tip), Toast.LENGTH_SHORT).show();
        }
        if (!isEmptyArriveTime && isEmptyLeaveTime) {
            Toast.makeText(this.context, this.context.getString(R.string.end_time_tip), Toast.LENGTH_SHORT).show();
        }
        int timePiece = leaveTime - arriveTime;
        if ((timePiece < ONE_MINUTE && timePiece > 0 && 0 != leaveTime && !isEmptyArriveTime) ||
                (arriveTime == 0 && !isEmptyArriveTime && leaveTime == 0 && !isEmptyLeaveTime)) {
            Toast.makeText(this.context, this.context.getString(R.string.guard_time_tip2), Toast.LENGTH_SHORT).show();
        }
        String addressEditText = addressEdit.getText().toString();
        if (TextUtils.isEmpty(addressEditText)) {
            Toast.makeText(this.context, this.context.getString(R.string.location_enter_text), Toast.LENGTH_SHORT).show();
        }
        if (!TextUtils.isEmpty(addressEditText) &&
                (0 == leaveTime || timePiece >= ONE_MINUTE) &&
                (arriveTime != 0 || isEmptyArriveTime || leaveTime != 0 || isEmptyLeaveTime) &&
                (isEmptyArriveTime || !isEmptyLeaveTime) &&
                (!isEmptyArriveTime || isEmptyLeaveTime)) {
            isPass = true;
        }
        return isPass;
    }

    /**
     * A result code of 0 means the strategy was generated.
     */
    public boolean onStrategyResult(int result) {
        Logger2.debug(TAG, "generate strategy retCode : " + result);
        if (result == 0) {
            Logger2.debug(TAG, "generate strategy success");
            return true;
        }
        Logger2.debug(TAG, "generate strategy failed");
        return false;
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new RemotePositioningPresenter(this);
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelRequests();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void showLoading() {
        setContentView(R.layout.activity_creat_geofence);
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        }

        confirmImage = findViewById(R.id.base_add);
        confirmImage.setVisibility(View.VISIBLE);
        confirmImage.setContentDescription(getString(R.string.finish_done));
        confirmImage.setOnClickListener(clickListener);

        // 加载围栏数据
        loadGeofenceFromIntent();

        radiusText = findViewById(R.id.guard_radius_meter);
        radiusText.setText(context.getResources().getQuantityString(R.plurals.metre_text, Integer.parseInt(radiusValue), Integer.parseInt(radiusValue)));

        radiusSeekBar = findViewById(R.id.set_radius);
        radiusSeekBar.setContentDescription(getString(R.string.guard_radius) + context.getResources().getQuantityString(R.plurals.metre_text, Integer.parseInt(radiusValue), Integer.parseInt(radiusValue)));
        radiusSeekBar.setShowTipText(false);
        radiusSeekBar.setProgress(radius);
        addressEdit = findViewById(R.id.poi_search_text);
        addressEdit.setFocusable(false);
        addressEdit.setOnClickListener(clickListener);
        expandImage = findViewById(R.id.icon_up_new);
        expandImage.setOnClickListener(clickListener);
        collapseImage = findViewById(R.id.icon_down_new);
        collapseImage.setOnClickListener(clickListener);
        chipGroup = findViewById(R.id.chip_group);
        chipGroup.setOnCheckedChangeListener(chipCheckListener);
        homeChip = findViewById(R.id.home);
        schoolChip = findViewById(R.id.school);
        parentHomeChip = findViewById(R.id.parent_home);
        childHomeChip = findViewById(R.id.child_home);
        mapContainer = findViewById(R.id.create_geofence_map_fragment_layout);
        alertArriveTimeText = findViewById(R.id.alert_arrive_time_sum_new);
        leaveTimeText = findViewById(R.id.alert_leave_time_sum_new);

        toast = new Toast(context);
        // The rule panel comes from the layout and starts hidden; the expand icon shows it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.alert_rule_fragment_new);
        if (fragment instanceof MoreSettingsRuleFragment) {
            ruleFragment = (MoreSettingsRuleFragment) fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(ruleFragment);
            transaction.commit();
        }
        setupRadiusSeekBar();
        initLocationView();
    }

    @Override
    public void showSuccess() {
        /* empty */
    }

    @Override
    public void showFailure() {
        /* empty */
    }

    /**
     * Stored start time of the edited fence, 0 in create mode.
     */
    public int getStartTime() {
        return startTime;
    }

    @Override
    public void onPoiSelected(String selectedAddress, String placeAddress, double selectedLatitude, double selectedLongitude) {
        // 根据选定的地点更新经纬度信息
        latitude = selectedLatitude;
        longitude = selectedLongitude;
        this.placeAddress = placeAddress;
        simpleAddress = selectedAddress;
        moveMarkerTo(marker, selectedLatitude, selectedLongitude, false);
        for (Marker oldMarker : markers) {
            oldMarker.remove();
        }
        markers.clear();
        for (Circle oldCircle : circles) {
            oldCircle.remove();
        }
        circles.clear();
        int baseColorReduce = context.getResources().getColor(R.color.black_blue_10);
        int redReduce = Color.alpha(baseColorReduce);
        int greenReduce = Color.red(baseColorReduce);
        int blueReduce = Color.green(baseColorReduce);
        int alphaReduce = Color.blue(baseColorReduce);

        int baseColorBorder = context.getResources().getColor(R.color.black_blue_20);
        int redBorder = Color.alpha(baseColorBorder);
        int greenBorder = Color.red(baseColorBorder);
        int blueBorder = Color.green(baseColorBorder);
        int alphaBorder = Color.blue(baseColorBorder);

        int borderWidth = DisplayUtils.dp2px(context, 1);

        circle = aMap.addCircle(new CircleOptions()
                .fillColor(Color.argb(redReduce, greenReduce, blueReduce, alphaReduce))
                .strokeColor(Color.argb(redBorder, greenBorder, blueBorder, alphaBorder))
                .strokeWidth(borderWidth));

        LatLng locationCenter = new LatLng(latitude, longitude);
        circle.setCenter(locationCenter);
        circle.setRadius(Double.parseDouble(radiusValue));
        circles.add(circle);

        addressEdit.setText(simpleAddress);
    }

    public String getPlaceType() {
        return placeType;
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(TAG, "onBackPressed");
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            setToolbarVisible(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMapView();
        fillEditCardData();
    }

    /**
     * Boolean.TRUE until a card's stored fence is loaded.
     */
    public Boolean isCreateMode() {
        return isCreateMode;
    }

    /**
     * Stored end time of the edited fence, 0 in create mode.
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * Repeat-day string of the stored fence, null in create mode.
     */
    public String getRepeatDay() {
        return repeatDay;
    }

    @Override
    public void setTheme(int resId) {
        int flagTwo = VersionCompat.getFlagTwo();
        if (flagTwo != VersionCompat.sdkVersionCode) {
            super.setTheme(flagTwo);
        }
    }
}
