package app.login;

import android.content.Context;

import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.honorid.core.data.HonorAccount;

/**
 * Reads the accounts kept in the account store on this device.
 */
public final class AccountHelper {
    private AccountHelper() {
    }

    /**
     * The accounts in the account store: the signed-in one, or none.
     *
     * @param context context
     * @return the accounts, never null
     */
    public static CloudAccount[] getCloudAccounts(Context context) {
        HonorAccount account = com.hihonor.honorid.u.a_2.a(context).current();
        return account == null ? new CloudAccount[0] : new CloudAccount[] {new CloudAccount(account)};
    }

    /**
     * The index of the account with this name. A missing account name counts as "".
     *
     * @param accounts accounts, may be null
     * @param accountName name to look for
     * @return its index, or -1 when no account has that name
     */
    public static int getAccountIndex(CloudAccount[] accounts, String accountName) {
        if (accounts == null || accountName == null) {
            return -1;
        }
        for (int i = 0; i < accounts.length; i++) {
            String name = accounts[i] == null ? null : accounts[i].getAccountName();
            if (accountName.equals(name == null ? "" : name)) {
                return i;
            }
        }
        return -1;
    }
}
