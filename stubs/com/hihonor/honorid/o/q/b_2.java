/* Stand-in for the account SDK's obfuscated message formatter com.hihonor.honorid.o.q.b_2 (not served by any
 * registry): b_2.a().a(message, options, costTime) gives the text LoginTask records for a stage. */
package com.hihonor.honorid.o.q;

import android.os.Bundle;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 a() {
        return INSTANCE;
    }

    public String a(String message, Bundle options, long costTime) {
        return message + " (cost " + costTime + " ms)";
    }
}
