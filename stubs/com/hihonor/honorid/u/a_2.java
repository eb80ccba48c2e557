/* Stand-in for the account SDK's obfuscated account store com.hihonor.honorid.u.a_2 (not served by any registry).
 * LoginTask saves the account the account app returned with a_2.a(context).a(HonorAccount).
 * The store is the process's Java system properties "standin.account.<key>" for each HonorAccount.KEYS key
 * (userId, name, nickname, headPictureUrl, accessToken, serviceToken, deviceId, deviceType, accountType): the start
 * command or a test sets them, and there is a signed-in account exactly when standin.account.userId is set.
 * deviceId falls back to standin.device.id. A missing serviceToken or accessToken is minted (random) on first read
 * and kept in its property, as the account app would issue one. clear() removes the account's properties. */
package com.hihonor.honorid.u;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.honorid.core.data.HonorAccount;

import java.util.UUID;

public final class a_2 {
    public static final String PREFIX = "standin.account.";
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** Saves the account as the signed-in one; its missing fields are removed. */
    public synchronized void a(HonorAccount account) {
        Bundle fields = account.toBundle();
        for (String key : HonorAccount.KEYS) {
            String value = fields.getString(key);
            if (value == null) {
                System.clearProperty(PREFIX + key);
            } else {
                System.setProperty(PREFIX + key, value);
            }
        }
    }

    /** The signed-in account, or null when standin.account.userId is not set. */
    public synchronized HonorAccount current() {
        if (TextUtils.isEmpty(System.getProperty(PREFIX + HonorAccount.USER_ID))) {
            return null;
        }
        for (String token : new String[] {"serviceToken", "accessToken"}) {
            if (System.getProperty(PREFIX + token) == null) {
                System.setProperty(PREFIX + token, UUID.randomUUID().toString());
            }
        }
        Bundle fields = new Bundle();
        for (String key : HonorAccount.KEYS) {
            fields.putString(key, System.getProperty(PREFIX + key));
        }
        if (fields.getString("deviceId") == null) {
            fields.putString("deviceId", System.getProperty("standin.device.id"));
        }
        return new HonorAccount().a(fields);
    }

    /** Signs the account out for this process. */
    public synchronized void clear() {
        for (String key : HonorAccount.KEYS) {
            System.clearProperty(PREFIX + key);
        }
    }
}
