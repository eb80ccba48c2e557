/*
 * Wraps an AMap location client for one-shot or continual high-accuracy fixes and forwards each
 * fix to a LocationLoaderAdapter.LocationListener. The constructor configures the client and
 * startLocation begins updates. In one-shot mode the first fix stops the client. destroy releases
 * the client and clears all three fields, after which startLocation only logs an error.
 */
package com.hihonor.parentcontrol.parent.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class GaodeLocationAdapter implements AMapLocationListener {
    private AMapLocationClient client;
    private AMapLocationClientOption clientOption;
    private LocationLoaderAdapter.LocationListener listener;

    public enum LocationMode {
        ONCE,
        CONTINUAL,
    }

    public GaodeLocationAdapter(Context context, LocationLoaderAdapter.LocationListener callback, LocationMode mode) {
        if (context == null) {
            throw new IllegalArgumentException("Get null context.");
        }
        initClient(context, callback, mode);
    }

    private void initClient(Context context, final LocationLoaderAdapter.LocationListener callback, LocationMode mode) {
        Logger2.debug("GaodeLocationAdapter", "initClient: begin.");
        this.listener = callback;
        this.clientOption = new AMapLocationClientOption();
        this.clientOption.setLocationMode(
                AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        boolean isOnceLocation = true;
        // Only CONTINUAL repeats, every 10000 ms; any other mode, null included, falls back to a
        // single fix.
        if (mode == LocationMode.CONTINUAL) {
            isOnceLocation = false;
            this.clientOption.setInterval(10000L);
        }

        this.clientOption.setOnceLocation(isOnceLocation);
        if (isOnceLocation) {
            this.clientOption.setOnceLocationLatest(true);
        }
        // Construction can throw. The client is then left null, so the listener is never attached
        // and startLocation only logs an error.
        try {
            this.client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            Logger2.error("GaodeLocationAdapter", "Can not get AMapLocationClient.");
        }
        if (this.client != null) {
            this.client.setLocationOption(this.clientOption);
            this.client.setLocationListener(this);
        }
        Logger2.debug("GaodeLocationAdapter", "initClient: end.");
    }

    public void destroy() {
        if (this.client != null) {
            Logger2.debug("GaodeLocationAdapter", "destroy: begin.");
            this.client.onDestroy();
            // Clearing the client makes a second destroy a no-op.
            this.client = null;
            this.clientOption = null;
            this.listener = null;
        }
    }

    public void startLocation() {
        if (this.client != null) {
            Logger2.info("GaodeLocationAdapter", "startLocation: begin.");
            this.client.startLocation();
        } else {
            Logger2.error("GaodeLocationAdapter", "startLocation: you should init client first.");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are dropped before the code touches the client or the listener.
        if (location == null) {
            return;
        }
        // clientOption is non-null here because destroy clears it together with the client.
        // Stopping here ends one-shot mode after its first fix.
        if (this.client != null && this.clientOption.isOnceLocation()) {
            client.stopLocation();
        }
        if (listener != null) {
            listener.onLocation(location);
        }
    }
}
