/* Stand-in for the HMS network framework class restclient.hwhttp.grs.GrsManager (not served by any registry):
   recognises "grs://<service>/<path>" addresses and maps them to the base URL the host app gives per service. */
package com.huawei.hms.framework.network.restclient.hwhttp.grs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GrsManager {
    private static final String GRS_SCHEMA = "grs://";

    private final Map<String, String> serviceUrls;

    public GrsManager(Map<String, String> serviceUrls) {
        this.serviceUrls = new HashMap<>(serviceUrls);
    }

    public static boolean isGRSSchema(String url) {
        return url != null && url.regionMatches(true, 0, GRS_SCHEMA, 0, GRS_SCHEMA.length());
    }

    public String getUrl(String grsUrl) throws IOException {
        if (!isGRSSchema(grsUrl)) {
            return grsUrl;
        }
        String rest = grsUrl.substring(GRS_SCHEMA.length());
        int slash = rest.indexOf('/');
        String service = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);
        String base = serviceUrls.get(service);
        if (base == null) {
            throw new IOException("no GRS address for service " + service);
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }
}
