/* Stand-in for the account SDK class HonorAccount (not served by any registry): one signed-in account, read from the
 * Bundle the account app returns. Obfuscated members used by LoginTask: a(Bundle) reads, c() = account name,
 * w() = user id, v(String) sets the user id. KEYS names the fields; they are also the Bundle keys and the suffixes
 * of the "standin.account.*" settings (see com.hihonor.honorid.u.a_2). */
package com.hihonor.honorid.core.data;

import android.os.Bundle;

public class HonorAccount {
    public static final String USER_ID = "userId";
    public static final String NAME = "name";
    public static final String[] KEYS = {USER_ID, NAME, "nickname", "headPictureUrl", "accessToken", "serviceToken",
        "deviceId", "deviceType", "accountType"};

    private final Bundle fields = new Bundle();

    /** Reads the known keys of the bundle (a null bundle reads nothing). */
    public HonorAccount a(Bundle bundle) {
        for (String key : KEYS) {
            if (bundle != null && bundle.getString(key) != null) {
                fields.putString(key, bundle.getString(key));
            }
        }
        return this;
    }

    public String c() {
        return fields.getString(NAME);
    }

    public String w() {
        return fields.getString(USER_ID);
    }

    public void v(String userId) {
        fields.putString(USER_ID, userId);
    }

    /** A copy of the fields, keyed by KEYS. */
    public Bundle toBundle() {
        return new Bundle(fields);
    }
}
