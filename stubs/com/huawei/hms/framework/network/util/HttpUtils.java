/* Stand-in for the HMS network framework class network.util.HttpUtils (not served by any registry): URL and address
   checks and the User-Agent text. */
package com.huawei.hms.framework.network.util;

import android.content.Context;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static boolean isHttpOrGrsUrl(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7)
            || url.regionMatches(true, 0, "https://", 0, 8) || url.regionMatches(true, 0, "grs://", 0, 6));
    }

    public static boolean isIPV4Adress(String address) {
        if (address == null) {
            return false;
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static String getAgent(Context context) {
        String agent = System.getProperty("http.agent", "");
        return context == null ? agent : context.getPackageName() + " " + agent;
    }
}
