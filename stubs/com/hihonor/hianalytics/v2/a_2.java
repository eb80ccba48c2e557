/* Stand-in for the analytics SDK's obfuscated configuration builder com.hihonor.hianalytics.v2.a_2 (not served by any
 * registry), used by report/HiAnalyticsUtils: c(type, url) sets the collect URL of a report type, b(id) the app id,
 * a() makes it the configuration of HiAnalytics. */
package com.hihonor.hianalytics.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final Map<Integer, String> collectUrls = new HashMap<>();
    private String appId;

    public a_2(Context context) {
    }

    public a_2 c(int type, String url) {
        collectUrls.put(type, url);
        return this;
    }

    public a_2 b(String appId) {
        this.appId = appId;
        return this;
    }

    public void a() {
        HiAnalytics.configure(this);
    }
}
