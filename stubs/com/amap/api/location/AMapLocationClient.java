/* Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClient (not served by any registry; there
 * is no positioning service to ask). It reports the position given to it at run time:
 *   - AMapLocationClient.setStandInPosition(latitude, longitude) (static; clearStandInPosition() forgets it), or else
 *   - the system property "amap.standin.position" = "latitude,longitude" (e.g. -Damap.standin.position=22.54,114.06),
 * read each time a fix is due. startLocation() delivers a fix to the listener asynchronously on the main looper;
 * without onceLocation it repeats every getInterval() ms until stopLocation()/onDestroy(), so a changed position is
 * picked up by the next fix. With no position given, the fix carries error code 12 (no location permission /
 * nothing to locate with) and latitude/longitude 0. The privacy flags (updatePrivacyShow/updatePrivacyAgree) are kept
 * and not enforced. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String POSITION_PROPERTY = "amap.standin.position";

    private static volatile double[] standInPosition;
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable locateTask = this::deliverFix;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    /** Declares Exception as the real constructor does (thrown there when privacy consent is missing). */
    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Stand-in feed: the position every client reports from now on. */
    public static void setStandInPosition(double latitude, double longitude) {
        standInPosition = new double[] {latitude, longitude};
    }

    public static void clearStandInPosition() {
        standInPosition = null;
    }

    /** Stand-in reader: the position given at run time (setter first, then the system property), or null. */
    public static double[] getStandInPosition() {
        double[] given = standInPosition;
        if (given != null) {
            return given.clone();
        }
        String property = System.getProperty(POSITION_PROPERTY);
        if (property != null) {
            String[] parts = property.split(",");
            if (parts.length == 2) {
                try {
                    return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(locateTask);
        started = true;
        mainHandler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        AMapLocation location = new AMapLocation("lbs");
        double[] position = getStandInPosition();
        if (position != null) {
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
        } else {
            location.setErrorCode(12);
            location.setErrorInfo("no position given to the location stand-in");
        }
        location.setTime(System.currentTimeMillis());
        if (option.isOnceLocation()) {
            started = false;
        } else {
            mainHandler.postDelayed(locateTask, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
