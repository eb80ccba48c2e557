/* Stand-in for the analytics SDK class HiAnalytics (not served by any registry): keeps the configuration made with
 * the builder a_2 and each event given to onEvent (id and a copy of its parameters) in this process; nothing is
 * sent. */
package com.hihonor.hianalytics.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HiAnalytics {
    private static final List<Map.Entry<String, LinkedHashMap<String, String>>> EVENTS = new ArrayList<>();
    private static a_2 config;

    private HiAnalytics() {
    }

    public static synchronized void onEvent(String eventId, LinkedHashMap<String, String> params) {
        EVENTS.add(new java.util.AbstractMap.SimpleImmutableEntry<>(eventId,
                params == null ? null : new LinkedHashMap<>(params)));
    }

    static synchronized void configure(a_2 builder) {
        config = builder;
    }
}
