/* Stand-in for the analytics SDK class AnalyticsUploader, in the package its caller report/HiAnalyticsUtils names
 * (not served by any registry): onReport(context, type) is an upload request; the stand-in keeps the requested report
 * types in order and sends nothing. */
package analytics.common.report.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsUploader {
    private static final List<Integer> REPORT_TYPES = new ArrayList<>();

    private AnalyticsUploader() {
    }

    public static synchronized void onReport(Context context, int type) {
        REPORT_TYPES.add(type);
    }
}
