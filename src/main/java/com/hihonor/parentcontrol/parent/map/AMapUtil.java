package com.hihonor.parentcontrol.parent.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class AMapUtil {

    /**
     * convert LatLonPoint to LatLng
     *
     * @param latLonPoint LatLonPoint which needs to be converted
     * @return LatLng
     */
    public static LatLng toLatLng(LatLonPoint latLonPoint) {
        LatLng latLng;
        // A null point maps to (0, 0) rather than null, so callers always get a LatLng.
        if (latLonPoint == null) {
            Logger2.error("AMapUtil", "convertToLatLng -> get null params");
            latLng = new LatLng(0, 0);
        } else {
            latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        }
        return latLng;
    }

    /**
     * 检查字符串是否为空串
     *
     * @param value 待检查字符串
     * @return null或空串或者长度为0返回true
     */
    public static boolean isBlank(String value) {
        // Whitespace-only strings count as blank, so "  " returns true.
        return value == null || value.trim().length() == 0;
    }
}
