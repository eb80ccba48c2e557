/* Stand-in for the account SDK's obfuscated operation log com.hihonor.honorid.o.q.a_2 (not served by any registry).
 * LoginTask records each login stage with a(context, options, loginMode, code, message, serviceType, transId,
 * stage); the stand-in keeps each entry as text, nothing is sent. */
package com.hihonor.honorid.o.q;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private static final List<String> ENTRIES = new ArrayList<>();

    private a_2() {
    }

    public static synchronized void a(Context context, Bundle options, int loginMode, int code, String message,
            String serviceType, String transId, String stage) {
        ENTRIES.add(stage + " " + code + " mode=" + loginMode + " service=" + serviceType + " transId=" + transId
                + ": " + message);
    }
}
