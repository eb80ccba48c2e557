/* Stand-in for the AMap location SDK class com.amap.api.location.AMapLocation (not served by any registry): a fix,
 * an android.location.Location as in the real SDK, plus the error code (0 = success) and error text. The stand-in
 * AMapLocationClient makes them from the position given to it at run time. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
