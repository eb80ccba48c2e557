/*
 * Turns a latitude/longitude pair into a street address using the AMap search SDK, and hands the
 * result to a ResultCallback as a LocationData. reverseGeocode builds a GeocodeSearch, attaches a
 * RegeocodeListener that wraps the callback, and starts an asynchronous query. The SDK later calls
 * onRegeocodeSearched, which splits the formatted address into a full address, a street part and a
 * town part. Failures reach the callback as a LocationData whose error code is -1.
 */
package com.hihonor.parentcontrol.parent.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class AMapGeocoder {
    /**
     * Adapts the SDK's search listener to the caller's callback; reverseGeocode creates a new
     * instance for each request.
     */
    private static class RegeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
        private ResultCallback<LocationData> callback = null;

        public RegeocodeListener(ResultCallback<LocationData> callback) {
            this.callback = callback;
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Success needs the SDK success code, a non-null result and a non-null address;
            // anything else takes the -1 branch below.
            if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null
                    && result.getRegeocodeAddress() != null) {

                // 解析result获取地址描述信息
                RegeocodeAddress address = result.getRegeocodeAddress();
                // The coordinates come from the original query, not from the address, so the
                // LocationData carries exactly the point that was requested.
                LatLonPoint point = result.getRegeocodeQuery().getPoint();

                // streetInfo is the formatted address with the province, city, district and town
                // prefix cut out. Example: province P, city C, district D, township T,
                // neighborhood N and building B give townAddress DTNB and cityAndDistrict PCD.
                // Removing D from DTNB leaves TNB, so PCDTNB is deleted, and a formatAddress of
                // PCDTNB Road 5 leaves Road 5. String.replace removes every occurrence, not only a
                // leading one.
                String formatAddress = address.getFormatAddress(); // 格式化地址
                // 城镇名
                String townAddress = buildTownAddress(address);
                // 城市名，如“北京市朝阳区”
                String cityAndDistrict =
                        address.getProvince() + address.getCity() + address.getDistrict();
                // 详情地址
                String streetInfo = formatAddress.replace(
                        cityAndDistrict + townAddress.replace(address.getDistrict(), ""), "");

                LocationData locationData = LocationData.create(point.getLatitude(), point.getLongitude(),
                        formatAddress, streetInfo, townAddress);
                // Callers tell success from failure by this code, because the failure branch sets
                // -1 on an otherwise empty LocationData.
                locationData.setErrorCode(AMapException.CODE_AMAP_SUCCESS);
                callback.onResult(locationData);
            } else {
                LocationData locationData = new LocationData();
                locationData.setErrorCode(-1);
                callback.onResult(locationData);
            }
        }

        /**
         * Only reverse queries are ever started here, so forward-geocode results are ignored.
         */
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    }

    public AMapGeocoder() {
        // ServiceSettings is obtained through getInstance, so the HTTPS protocol is set on that
        // shared instance each time an AMapGeocoder is created.
        ServiceSettings.getInstance().setProtocol(ServiceSettings.HTTPS);
    }

    /**
     * 获取反地址编码请求
     *
     * @param context context
     * @param latitude latitude
     * @param longitude longitude
     * @param callback resultCallback
     * @return true if the query was started.
     */
    public boolean reverseGeocode(Context context, double latitude, double longitude, ResultCallback<LocationData> callback) {
        // With a null context or callback the callback is never invoked; the caller only sees
        // false.
        if (context == null || callback == null) {
            Logger2.error("AMapInstrument", "getReoCode() -> getReoCode param is wrong !!");
            return false;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        // Privacy display and consent are reported to the SDK before the GeocodeSearch constructor
        // runs.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(context);
        } catch (AMapException ex) {
            // On this path the callback is invoked synchronously with -1 and false is also
            // returned, so a caller gets both signals.
            Log.d("AMapInstrument", "getReoCode: error");
            LocationData locationData = new LocationData();
            locationData.setErrorCode(-1);
            callback.onResult(locationData);
            return false;
        }
        geocoderSearch.setOnGeocodeSearchListener(new RegeocodeListener(callback));

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);

        // Searches within 200 meters of the point, with the coordinates read in the AMap
        // coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // Returns at once; the result arrives later on RegeocodeListener.onRegeocodeSearched, so
        // true only means the query was started.
        geocoderSearch.getFromLocationAsyn(query);
        return true;
    }

    /**
     * 构建城镇地址信息
     *
     * @param address regeo编码地址
     * @return 构建成功的地址
     */
    private static String buildTownAddress(RegeocodeAddress address) {
        // Joins district, township, neighborhood and building with no separators. Null district,
        // township, neighborhood or building values become empty.
        StringBuilder sb = new StringBuilder();

        sb.append(emptyIfNull(address.getDistrict()))
                .append(emptyIfNull(address.getTownship()))
                .append(emptyIfNull(address.getNeighborhood()))
                .append(emptyIfNull(address.getBuilding()));

        return sb.toString();
    }

    /**
     * 字符串为null时返回空字符串
     *
     * @param str 待判断字符串
     * @return 处理后的字符串
     */
    private static String emptyIfNull(String str) {
        return (str != null ? str : "");
    }

}
