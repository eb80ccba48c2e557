/* Stand-in for the account SDK's obfuscated class com.hihonor.honorid.y.a_2 (not served by any registry). LoginTask
 * hands it the account just signed in with a_2.a(context).a(context, HonorAccount); the stand-in keeps the user id
 * of each account so handed over, in order. */
package com.hihonor.honorid.y;

import android.content.Context;

import com.hihonor.honorid.core.data.HonorAccount;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final List<String> signedIn = new ArrayList<>();

    private a_2() {
    }

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    public synchronized void a(Context context, HonorAccount account) {
        signedIn.add(account.w());
    }
}
