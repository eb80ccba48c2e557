/* Stand-in for the HMS network framework class network.util.ContextUtil (not served by any registry): holds the
   context the host app sets. */
package com.huawei.hms.framework.network.util;

import android.content.Context;

public final class ContextUtil {
    private static Context context;

    private ContextUtil() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
