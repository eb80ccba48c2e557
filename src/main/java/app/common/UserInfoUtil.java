package app.common;

import android.content.Context;

import com.hihonor.cloudservice.common.internal.CloudAccount;

import app.login.AccountHelper;

/**
 * Reads user details of the accounts kept on this device.
 */
public final class UserInfoUtil {
    private UserInfoUtil() {
    }

    /**
     * The user id of the stored account at this index ({@link AccountHelper#getCloudAccounts}).
     *
     * @param context context
     * @param index index of the account
     * @return its user id, or null when there is no account at that index
     */
    public static String getUserId(Context context, int index) {
        CloudAccount[] accounts = AccountHelper.getCloudAccounts(context);
        if (index < 0 || index >= accounts.length || accounts[index] == null) {
            return null;
        }
        return accounts[index].getUserId();
    }
}
