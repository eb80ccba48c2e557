/* Stand-in for the HMS network framework class network.util.IoUtils (not served by any registry): closes a stream
   and ignores the error. */
package com.huawei.hms.framework.network.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeSecure(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("IoUtils", "close failed", e);
        }
    }
}
