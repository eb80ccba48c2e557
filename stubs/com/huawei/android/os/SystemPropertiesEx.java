/* Stand-in for the EMUI framework class com.huawei.android.os.SystemPropertiesEx (not served by any registry):
   reads system properties through android.os.SystemProperties, the default when it can't be read. */
package com.huawei.android.os;

import java.lang.reflect.Method;

public class SystemPropertiesEx {
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = get(key, "");
        if ("1".equals(value) || "y".equals(value) || "yes".equals(value) || "on".equals(value)
                || "true".equals(value)) {
            return true;
        }
        if ("0".equals(value) || "n".equals(value) || "no".equals(value) || "off".equals(value)
                || "false".equals(value)) {
            return false;
        }
        return def;
    }
}
