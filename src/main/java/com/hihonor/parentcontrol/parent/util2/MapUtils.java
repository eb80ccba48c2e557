/*
 * Fetches a static map image centred on a latitude/longitude pair, with a red marker at that
 * point. It builds a request URL to a public static-map REST endpoint, downloads the image on
 * ThreadPoolManager, and passes the Bitmap, or null, to the caller's MapCallback.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

public class MapUtils {
    private static String zoomKey = "zoom";

    public interface MapCallback {
        void onMapLoaded(Bitmap bitmap);
    }

    public static void requestStaticMap(String lat, String lon, MapCallback callback) {
        Logger2.debug("MapUtils", "requestStaticMap start");
        // On empty coordinates the method returns before submitting anything, so the callback is
        // never invoked.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            Logger2.warn("MapUtils", "requestStaticMap -> null parameter");
            return;
        }

        // Coordinates are inserted as given, as "lat,lon", both for the centre and the marker. The
        // image is 640*360 at scale 2, zoom 17, with a large red marker.
        String url =
                "https://restapi.amap.com/v3/staticmap?location=" + lat + "," + lon + "&"
                        + zoomKey + "=17&size=640*360&scale=2&markers=large,0xff0000,:"
                        + lat + "," + lon + "&key=YOUR_AMAP_API_KEY";
        // The job returns null when the download fails, and that null still reaches onMapLoaded. A
        // null callback just discards the result.
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<Bitmap>() {
            @Override
            public Bitmap run() {
                Bitmap bitmap = CommonUtils.getBitmapFromUrl(url);
                if (bitmap != null) {
                    Logger2.debug("MapUtils", "get map image success!");
                    return bitmap;
                } else {
                    Logger2.debug("MapUtils", "get map image fail!");
                    return null;
                }
            }
        }, new ThreadPoolManager.ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                if (callback != null) {
                    callback.onMapLoaded(result);
                }
            }
        });
    }
}
