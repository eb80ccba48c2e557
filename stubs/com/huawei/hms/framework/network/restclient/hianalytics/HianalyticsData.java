/* Stand-in for the HMS network framework class restclient.hianalytics.HianalyticsData (not served by any
   registry): the key/value fields of one report, in insertion order. */
package com.huawei.hms.framework.network.restclient.hianalytics;

import java.util.LinkedHashMap;

public class HianalyticsData {
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();

    public HianalyticsData put(String key, String value) {
        data.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
