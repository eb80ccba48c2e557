package com.hihonor.parentcontrol.parent.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.push.error.ErrorInfo;

import java.util.List;

/**
 * Loads the signed-in parent's account and this phone's own position for a screen. The account
 * goes to LoaderCallback.onAccountChanged on start, and the position is located with
 * GaodeLocationAdapter once the screen resumes, reverse geocoded and handed to onLocationCaptured.
 * A failed fix goes to onResult. Fixes that arrive while paused are dropped; the next resume
 * locates again.
 */
public class LocationLoaderAdapter {
    private static final String TAG = "LocationLoaderAdapter";

    private final Context context;

    private final LocationLoaderOption option;

    private LoaderCallback callback;

    private GaodeLocationAdapter locator;

    private AccountInfo currentAccount;

    private boolean paused = true;

    private boolean captured = false;

    /**
     * Receives what the loader finds. Each method returns the value the loader keeps.
     */
    public interface LoaderCallback {
        List<StudentInfo> processMembers(List<StudentInfo> members);

        AccountInfo onAccountChanged(AccountInfo account);

        void onResult(ErrorInfo error);

        LocationData onLocationUpdated(LocationData data);

        LocationData onLocationCaptured(LocationData data);
    }

    /**
     * A raw fix from the location client.
     */
    public interface LocationListener {
        void onLocation(AMapLocation location);
    }

    public LocationLoaderAdapter(Context context, LocationLoaderOption option) {
        this.context = context.getApplicationContext();
        this.option = option != null ? option : new LocationLoaderOption();
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    /**
     * The account the callback accepted, or null before start or when it refused it.
     */
    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void start() {
        AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();
        currentAccount = callback != null ? callback.onAccountChanged(account) : account;
        if (locator == null) {
            locator = new GaodeLocationAdapter(context, this::onLocation, option.toLocationMode());
        }
    }

    public void resume() {
        paused = false;
        if (locator != null && (!captured || option.getMode() == LocationLoaderOption.MODE_CONTINUAL)) {
            locator.startLocation();
        }
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        paused = true;
        if (locator != null) {
            locator.destroy();
            locator = null;
        }
    }

    private void onLocation(AMapLocation location) {
        if (paused || callback == null) {
            Logger2.debug(TAG, "onLocation ->> dropped, paused: " + paused);
            return;
        }
        String userId = currentAccount != null ? currentAccount.getUserId() : null;
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            Logger2.warn(TAG, "onLocation ->> error: " + location.getErrorCode());
            callback.onResult(new ErrorInfo(location.getErrorCode(), userId));
            return;
        }
        captured = true;
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final String userName = currentAccount != null ? currentAccount.getUserName() : null;
        // The geocoder's answer carries the address and code 1000; a failed answer still passes on
        // the coordinates, with its own error code.
        new AMapGeocoder().reverseGeocode(context, latitude, longitude, data -> {
            data.setLatitude(latitude);
            data.setLongitude(longitude);
            data.setUserName(userName);
            data.setUsrId(userId);
            if (callback != null && !paused) {
                callback.onLocationCaptured(data);
            } else {
                captured = false;
            }
        });
    }
}
