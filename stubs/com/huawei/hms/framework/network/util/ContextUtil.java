/* Stand-in for the HMS network framework class network.util.ContextUtil (not served by any registry): the context
   the host app sets; this app sets none, so there is none. */
package com.huawei.hms.framework.network.util;

import android.content.Context;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static Context getContext() {
        return null;
    }
}
