/*
 * Shows where the selected account was last located: a map, simple and detailed address lines, the
 * time of that fix, and an alert-rule panel that expands under the position bar. showLoading binds
 * the views, then initMapFragment seeds the map from the first row LocationDbHelper holds for the
 * logged-in account and the selected account. When no usable row exists, it asks
 * RemotePositioningPresenter for a location instead. showSuccess and showFailure read that table
 * again and push the coordinates to the map, and the map fragment returns resolved addresses
 * through showLocationData. The presenter, created in createPauseResumeListener, has to exist
 * before showLoading runs.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.view.ContentView;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.presenter.RemotePositioningPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.ui.fragment.AlertRuleDisplayFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.RemoteLocationMapFragment;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class RemotePositioningActivity extends BaseMapActivity implements ContentView {
    private static final String TAG = "RemotePositioningActivity";

    /**
     * Assigned only in initMapFragment and null until then, which setReminderButtonStatus guards
     * against.
     */
    private RemoteLocationMapFragment mapFragment;
    /**
     * Assigned only in createPauseResumeListener. initMapFragment and showLocationLoading call it
     * without a null check.
     */
    private RemotePositioningPresenter locationPresenter;

    private AlertRuleDisplayFragment detailFragment;
    private HwTextView simpleAddressText;
    private HwTextView detailAddressText;
    private HwTextView locationTimeText;
    private LinearLayout locationFailLayout;

    private LinearLayout positionLayout;
    private HwImageView iconUp;
    private HwImageView iconDown;

    /**
     * Whether the alert-rule panel is shown. It starts false to match the hide that
     * initDetailFragment commits.
     */
    private boolean expanded = false;
    /**
     * Stays false until setPositionClickable enables it, so taps on the position bar do nothing
     * until then.
     */
    private boolean positionClickable = false;

    private Context context;

    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid enter");
        // The selected account id is read from preferences on every call rather than being kept in
        // a field, so context must already be set.
        String selectUserId = SharedPreferencesUtils.getStringValue(context,
                "my_last_selected_account");
        return selectUserId;
    }

    @Override
    public void showLoading() {
        Logger2.info(TAG, "init RemotePositioningActivity View");
        setContentView(R.layout.remote_positioning_details);
        setToolbarVisible(true);
        simpleAddressText = findViewById(R.id.simple_address_text);
        detailAddressText = findViewById(R.id.detail_address_text);
        locationFailLayout = findViewById(R.id.location_fail);
        locationTimeText = findViewById(R.id.location_time);
        positionLayout = findViewById(R.id.position_layout);
        iconUp = findViewById(R.id.icon_up);
        iconDown = findViewById(R.id.icon_down);
        // Toggles the rule panel. Expanding shows detailFragment and the down arrow; collapsing
        // hides it and shows the up arrow. The flag is updated with the arrows so
        // setPositionClickable can restore the right arrow later.
        positionLayout.setOnClickListener(view -> {
            if (!positionClickable) {
                return;
            }
            if (!expanded) {
                expanded = true;
                iconUp.setVisibility(View.GONE);
                iconDown.setVisibility(View.VISIBLE);
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.show(detailFragment);
                beginTransaction.commit();
            } else {
                expanded = false;
                iconUp.setVisibility(View.VISIBLE);
                iconDown.setVisibility(View.GONE);
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.hide(detailFragment);
                beginTransaction.commit();
            }
        });
        // The text views are bound above this call because initMapFragment may already fill
        // locationTimeText from the cache.
        initLocationView();
        initDetailFragment();
    }

    @Override
    public void showFailure() {
        // showSuccess runs first so any cached location still reaches the map, then the failure
        // banner is shown. The order matters, since showSuccess hides that banner when it finds
        // data.
        showSuccess();
        locationFailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSuccess() {
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        // With no logged-in account nothing is queried, and the screen keeps its current state.
        if (info == null) {
            Logger2.error(TAG, "refreshFragment -> account info null");
            return;
        }

        String callerId = info.getUserId();
        List<LocationData> locationDataList = LocationDbHelper.getInstance()
                .queryByParentAndUser(callerId, getCachedAccountUid());
        if (locationDataList != null && locationDataList.size() > 0) {
            Logger2.info(TAG, "refresh fragment");
            // Only the first row's coordinates are passed on; the addresses are null and the last
            // argument is 0, so no address text is taken from the row here.
            LocationData newLocationData = new LocationData(context,
                    locationDataList.get(0).getLatitude(),
                    locationDataList.get(0).getLongitude(), null, null, 0);

            locationTimeText.setVisibility(View.VISIBLE);
            String locationTime  = TimeUtils.formatDateForDisplay(Long.valueOf(locationDataList.get(0).getLocationTime()));
            locationTimeText.setText(locationTime);
            locationFailLayout.setVisibility(View.GONE);
            // Map navigation is enabled only once a stored location is shown.
            mapFragment.setNavigateEnabled(true);
            mapFragment.sendLocationUpdate(newLocationData);
        } else {
            Logger2.debug(TAG, "refreshFragment -> empty locationDataList");
        }
    }

    public void showLocationLoading() {
        // Asks the presenter for a fresh location, then resets the panel to its loading look: the
        // failure banner and time are hidden and placeholder address texts are shown.
        locationPresenter.requestMembersLocation(getCachedAccountUid(), 1);
        locationFailLayout.setVisibility(View.GONE);
        locationTimeText.setVisibility(View.GONE);
        simpleAddressText.setVisibility(View.VISIBLE);
        simpleAddressText.setText(getResources().getString(R.string.simple_address));
        detailAddressText.setText(getResources().getString(R.string.statue_address_loading));
        detailAddressText.setTextColor(context.getColor(R.color.textColorSecondary));
    }

    private void initLocationView() {
        Logger2.debug(TAG, "initLocationView enter");
        initMapFragment();
        // initMapFragment has to run first, because that is where mapFragment gets assigned.
        mapFragment.setLocationCallback(this::showLocationData);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.map_fragment_layout, mapFragment);
        beginTransaction.commit();
    }

    private void initMapFragment() {
        LocationDbHelper locationDbHelper = LocationDbHelper.getInstance();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        String childAccountId = getCachedAccountUid();
        // Missing account info, database helper or selected id gives an empty map plus a location
        // request, and the request is made even when the id is empty.
        if (accountInfo == null || locationDbHelper == null || TextUtils.isEmpty(childAccountId)) {
            Logger2.error(TAG, "initMapFragment -> para null");
            mapFragment = RemoteLocationMapFragment.newInstance();
            locationPresenter.requestMembersLocation(childAccountId, 1);
            return;
        }

        // The account info is read again here; the empty-string fallback applies only if it has
        // become null since the check above.
        List<LocationData> locationDataList = locationDbHelper.queryByParentAndUser(
                AccountLoginClient.getInstance().getAccountInfo() != null
                        ? AccountLoginClient.getInstance().getAccountInfo().getUserId() : "", childAccountId);
        // Only the first row is used. When it has coordinates, the map starts at them, the fix
        // time is shown and no request is sent.
        if (locationDataList != null && locationDataList.size() > 0) {
            String lat = String.valueOf(locationDataList.get(0).getLatitude());
            String lon = String.valueOf(locationDataList.get(0).getLongitude());
            long locationTimes = locationDataList.get(0).getLocationTime();
            // If either coordinate string is empty, the code falls back to an empty map plus a
            // request.
            if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat)) {
                Logger2.debug(TAG, "get location data empty");
                mapFragment = RemoteLocationMapFragment.newInstance();
                locationPresenter.requestMembersLocation(childAccountId, 1);
            } else {
                locationTimeText.setVisibility(View.VISIBLE);
                String locationTime  = TimeUtils.formatDateForDisplay(Long.valueOf(locationTimes));
                locationTimeText.setText(locationTime);
                mapFragment = RemoteLocationMapFragment.newInstanceWithLocation(childAccountId, lat, lon);
            }
        } else {
            Logger2.debug(TAG, "initMapFragment -> empty locationDataList");
            mapFragment = RemoteLocationMapFragment.newInstance();
            locationPresenter.requestMembersLocation(childAccountId, 1);
        }
    }

    private void initDetailFragment() {
        detailFragment = AlertRuleDisplayFragment.newInstance();
        detailFragment.setUserId(getCachedAccountUid());
        // Replace and hide are committed as two transactions, leaving the panel added but hidden
        // so the screen starts collapsed.
        FragmentTransaction replaceTransaction = getSupportFragmentManager().beginTransaction();
        replaceTransaction.replace(R.id.alert_detail_rule_fragment, detailFragment);
        replaceTransaction.commit();
        FragmentTransaction hideTransaction = getSupportFragmentManager().beginTransaction();
        hideTransaction.hide(detailFragment);
        hideTransaction.commit();
    }

    private void showLocationData(LocationData locationData) {
        // Callback from the map fragment, set in initLocationView; it fills both address lines
        // from the resolved LocationData.
        simpleAddressText.setText(locationData.getSimpleAddress());
        detailAddressText.setText(locationData.getDetailAddress());
    }

    public void setReminderButtonStatus(boolean hideReminder) {
        // Guards calls that arrive before initMapFragment has assigned the fragment.
        if (mapFragment == null) {
            Logger2.warn(TAG, "setReminderButtonStatus -> mMapFragment null");
            return;
        }
        mapFragment.setReminderVisible(hideReminder);
    }

    public void setPositionClickable(boolean hasNoRules) {
        // With no rules, the bar stops responding and both arrows are hidden. With rules, the
        // visible arrow follows expanded, so a panel left open keeps the down arrow.
        if (hasNoRules) {
            positionClickable = false;
            iconUp.setVisibility(View.GONE);
            iconDown.setVisibility(View.GONE);
        } else {
            positionClickable = true;
            if (expanded) {
                iconUp.setVisibility(View.GONE);
                iconDown.setVisibility(View.VISIBLE);
            } else {
                iconUp.setVisibility(View.VISIBLE);
                iconDown.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The code is reported after super.onBackPressed has handled the back action.
        ReporterUtils.reportCode(800001152);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so it is already set if the base onCreate
        // calls back into methods here that read it.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        // The presenter is built with this activity as its view and is returned as the
        // pause/resume listener.
        locationPresenter = new RemotePositioningPresenter(this);
        return locationPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending presenter requests are cancelled once the activity is destroyed.
        locationPresenter.cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 使用统一的主题，忽略传入的资源id
     *
     * @param resid 资源id
     */
    @Override
    public void setTheme(int resid) {
        // The resid passed in is disregarded. The getFlagThree theme is applied only when it
        // differs from VersionCompat.sdkVersionCode; otherwise nothing is set.
        int themeApi = VersionCompat.getFlagThree();
        if (themeApi != VersionCompat.sdkVersionCode) {
            super.setTheme(themeApi);
        }
    }
}
