/* Stand-in for the HMS network framework class restclient.hianalytics.HianalyticsHelper (not served by any
   registry): reporting is off (the host app never turns it on); this stand-in has no analytics channel, so an
   event is only logged. */
package com.huawei.hms.framework.network.restclient.hianalytics;

import com.huawei.hms.framework.network.util.Logger;

public final class HianalyticsHelper {
    private static final HianalyticsHelper INSTANCE = new HianalyticsHelper();

    private HianalyticsHelper() {
    }

    public static HianalyticsHelper getInstance() {
        return INSTANCE;
    }

    public boolean isEnableReport() {
        return false;
    }

    public void onEvent(HianalyticsData data) {
        Logger.v("HianalyticsHelper", "event " + data);
    }
}
