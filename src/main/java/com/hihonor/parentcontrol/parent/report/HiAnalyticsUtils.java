/*
 * Sends analytics events through the HiAnalytics SDK and configures it lazily. init builds the SDK
 * instance from the collection URL resource and the package name, then sets the shared initialized
 * flag. onEvent runs init while that flag is still false, records the event, and asks the uploader
 * to report using the application context.
 */
package com.hihonor.parentcontrol.parent.report;

import android.content.Context;

import com.hihonor.hianalytics.v2.HiAnalytics;
import com.hihonor.hianalytics.v2.a_2;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.LinkedHashMap;

public class HiAnalyticsUtils {
    /**
     * Set only by init after the builder finishes; onEvent reads it to decide whether to configure
     * first.
     */
    private static boolean  initialized = false;

    public static void init(Context context) {
        if (context == null) {
            Logger2.error("HiAnalyticsUtils", "init failed -> get null context");
            return;
        }
        a_2 builder = new a_2(context);
        builder.c(0, context.getString(R.string.ha_collection_url));
        builder.b("com.hihonor.parentcontrol.parent");
        builder.a();
        initialized = true;
    }

    public static void onEvent(Context context, String eventId, LinkedHashMap<String, String> params) {
        if (context == null) {
            Logger2.warn("HiAnalyticsUtils", "onEvent -> get null context : " + eventId);
            return;
        }
        if (!initialized) {
            init(context);
        }
        HiAnalytics.onEvent(eventId, params);
        analytics.common.report.upload.AnalyticsUploader.onReport(context.getApplicationContext(), 3);
    }


}
