/* Stand-in for the HMS network framework class network.util.StringUtils (not served by any registry). */
package com.huawei.hms.framework.network.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
