/* Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeSearch (not served by any registry;
 * there is no geocoding server). getFromLocationAsyn answers asynchronously on the main looper with the address the
 * stand-in RegeocodeAddress builds from the query's own point, result code AMapException.CODE_AMAP_SUCCESS (1000); a
 * query without a point answers null with code 1901 (invalid parameters). The constructor declares the checked
 * AMapException as the real one does. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        mainHandler.post(() -> {
            if (target == null) {
                return;
            }
            if (query == null || query.getPoint() == null) {
                target.onRegeocodeSearched(null, 1901);
            } else {
                target.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(query.getPoint())),
                        AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
