/* Stand-in for the account SDK's obfuscated AIDL client manager com.hihonor.cloudservice.honorid.api.a_2 (not served
 * by any registry), used by app/login/task/LoginTask and QrCodeLoginTask. a(context) is null only for a null context;
 * f() tells whether the account app speaks the newer AIDL (true unless system property standin.account.aidl=compat);
 * d() is that AIDL's client (app.AccountService), e() the older compat one. There is no account app here: both
 * clients answer, on the main looper, from the account store of the stand-in (com.hihonor.honorid.u.a_2):
 * login gives code -1 with the account's fields (HonorAccount.KEYS) or 0 when nobody is signed in;
 * getPreLoginCode gives 666 with a code derived from user id, package and QR text, 0 when nobody is signed in, or
 * HnAccountConstants.a_2.a (parameter error) for an empty QR text. */
package com.hihonor.cloudservice.honorid.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.cloudservice.core.constants.HnAccountConstants;
import com.hihonor.honorid.core.data.HonorAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.AccountCallback;
import app.AccountService;
import compat.CompatCallback;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a(Context context) {
        return context == null ? null : INSTANCE;
    }

    public boolean f() {
        return !"compat".equals(System.getProperty("standin.account.aidl"));
    }

    public AccountService d() {
        return new AccountService() {
            @Override
            public void login(String serviceType, Bundle options, AccountCallback callback) {
                Bundle account = signedInAccount();
                answer(() -> callback.loginResult(account == null ? 0 : -1, account));
            }

            @Override
            public void getPreLoginCode(String packageName, String qrCode, AccountCallback callback) {
                Bundle account = signedInAccount();
                if (account == null) {
                    answer(() -> callback.preLoginCodeResult(0, null));
                } else if (TextUtils.isEmpty(qrCode)) {
                    answer(() -> callback.preLoginCodeResult(HnAccountConstants.a_2.a, "qrCode is empty"));
                } else {
                    String code = sha256(account.getString(HonorAccount.USER_ID) + '\n' + packageName + '\n' + qrCode);
                    answer(() -> callback.preLoginCodeResult(666, code));
                }
            }
        };
    }

    public CompatClient e() {
        return new CompatClient();
    }

    /** The client of the older (compat) AIDL of the account app. */
    public static final class CompatClient {
        public void login(String serviceType, Bundle options, CompatCallback callback) throws RemoteException {
            Bundle account = signedInAccount();
            answer(() -> callback.loginResult(account == null ? 0 : -1, account));
        }
    }

    private static Bundle signedInAccount() {
        HonorAccount account = com.hihonor.honorid.u.a_2.a((Context) null).current();
        return account == null ? null : account.toBundle();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An AIDL callback call; it may declare RemoteException. */
    private interface Call {
        void run() throws Exception;
    }

    private static void answer(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                Log.w("a_2", "account callback failed", e);
            }
        });
    }
}
