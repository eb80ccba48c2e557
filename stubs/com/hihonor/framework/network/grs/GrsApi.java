/* Stand-in for the GRS SDK class GrsApi (not served by any registry): grsSdkInit keeps the GrsBaseInfo it is given;
 * no route lookup or network. */
package com.hihonor.framework.network.grs;

import android.content.Context;

public final class GrsApi {
    private static GrsBaseInfo initInfo;

    private GrsApi() {
    }

    public static synchronized void grsSdkInit(Context context, GrsBaseInfo info) {
        initInfo = info;
    }
}
