/* Stand-in for the account SDK class CloudAccountManager (not served by any registry). The signed-in account is the
 * one configured in the "standin.account.*" system properties (see com.hihonor.honorid.u.a_2); there is none when
 * standin.account.userId is unset. Every LoginHandler answer is posted to the main looper. Error codes given:
 * 31 "Account hasnot login" when there is no (matching) account; 3002 for an interactive getAccountsByType
 * (options without AIDL=true) with no account, since the stand-in has no sign-in screen: it ends like a sign-in the
 * user left. */
package com.hihonor.cloudservice.honorid.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.common.internal.LoginHandler;
import com.hihonor.honorid.core.data.HonorAccount;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.List;

public final class CloudAccountManager {
    private CloudAccountManager() {
    }

    public static Bundle buildSilentSignInPara(String clientSecret, int requestCode, List<String> scopes,
            boolean silentSignIn, boolean forceSignIn) {
        Bundle bundle = new Bundle();
        bundle.putString("clientSecret", clientSecret);
        bundle.putInt("requestCode", requestCode);
        bundle.putStringArrayList("scopes", scopes == null ? null : new ArrayList<>(scopes));
        bundle.putBoolean("silentSignIn", silentSignIn);
        bundle.putBoolean("forceSignIn", forceSignIn);
        return bundle;
    }

    /** Answers onLogin with the signed-in account (its access token included) at index 0. */
    public static void silentSignIn(Context context, String packageName, Bundle options, LoginHandler handler) {
        CloudAccount account = signedIn(context, null);
        post(() -> {
            if (account == null) {
                handler.onError(new ErrorStatus(31, "Account hasnot login"));
            } else {
                handler.onLogin(new CloudAccount[] {account}, 0);
            }
        });
    }

    /** Answers onFinish with the signed-in account. */
    public static void getAccountsByType(Context context, String packageName, Bundle options, LoginHandler handler) {
        CloudAccount account = signedIn(context, null);
        boolean byAidl = options != null && options.getBoolean("AIDL", false);
        post(() -> {
            if (account != null) {
                handler.onFinish(new CloudAccount[] {account});
            } else if (byAidl) {
                handler.onError(new ErrorStatus(31, "Account hasnot login"));
            } else {
                handler.onError(new ErrorStatus(3002, "sign-in not completed"));
            }
        });
    }

    /** Answers onFinish with the signed-in account when it has this user id. */
    public static void getCloudAccountByUserId(Context context, String userId, LoginHandler handler) {
        CloudAccount account = signedIn(context, userId);
        post(() -> {
            if (account == null) {
                handler.onError(new ErrorStatus(31, "Account hasnot login"));
            } else {
                handler.onFinish(new CloudAccount[] {account});
            }
        });
    }

    /** In the stand-in an account type that starts with "third" is a third-party account. */
    public static boolean isThirdAccount(String accountType) {
        return accountType != null && accountType.toLowerCase(java.util.Locale.ROOT).startsWith("third");
    }

    /** Signs the account out for this process (its standin.account.* properties are removed). */
    public static void clearAccountData(Context context) {
        com.hihonor.honorid.u.a_2.a(context).clear();
    }

    private static CloudAccount signedIn(Context context, String userId) {
        HonorAccount account = com.hihonor.honorid.u.a_2.a(context).current();
        if (account == null || (userId != null && !userId.equals(account.w()))) {
            return null;
        }
        return new CloudAccount(account);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
