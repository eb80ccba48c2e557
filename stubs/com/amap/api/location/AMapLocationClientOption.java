/* Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClientOption (not served by any
 * registry): keeps the mode, interval and once-flags the app sets, with the real getters of the interval and once-flag. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy,
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000L;
    private boolean onceLocation;
    private boolean onceLocationLatest;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    /** The real SDK raises intervals under 1000 ms to 1000 ms. */
    public AMapLocationClientOption setInterval(long intervalMs) {
        interval = Math.max(1000L, intervalMs);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocationLatest = latest;
        return this;
    }
}
