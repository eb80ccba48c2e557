/*
 * Runs a login request against the Honor ID app over AIDL and turns its reply into handler
 * notifications and reported events. The constructor picks a login mode from the "silentSignIn"
 * option and reads a transaction id. a() chooses one of two AIDL interfaces and passes a callback
 * whose loginResult feeds handleCallback. handleCallback drops replies once b.get() is true;
 * otherwise it calls b() and then handleLoginResult, which stores the account on success or maps
 * the return code to an ErrorStatus. A failed remote call ends in b(ErrorStatus), which reports
 * error 39.
 */
package app.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.common.internal.LoginHandler;
import com.hihonor.cloudservice.honorid.api.b_2;
import com.hihonor.honorid.core.data.HonorAccount;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

import app.AccountCallback;
import app.AccountService;
import app.common.UserInfoUtil;
import com.hihonor.parentcontrol.parent.log.Logger2;
import app.login.AccountHelper;
import compat.CompatCallback;

public class LoginTask extends b_2 {
    private static final String TAG = "LoginTask";

    /**
     * Set when the object is built, not when a() runs, so every costTime below counts from
     * construction.
     */
    private long startTime = System.currentTimeMillis();
    private int loginMode;

    protected String serviceType;
    protected Bundle options;
    protected String transId;

    public LoginTask(Context context, String serviceType, Bundle options, LoginHandler handler) {
        super(context, handler);
        // Null options, or a missing or false "silentSignIn" flag, select the second value. The
        // mode is passed with every report this class sends.
        loginMode = options != null && options.getBoolean("silentSignIn",false) ? 907114521 : 907114505;
        this.serviceType = serviceType;
        this.options = options;
        // transId stays null when options is null; otherwise it defaults to an empty string.
        if (options != null) {
            this.transId = options.getString("bundle_key_transid", "");
        }
    }

    /**
     * Creates the login callback used with the Honor AIDL service.
     */
    private AccountCallback createApiCallback() {
        // Only loginResult forwards to handleCallback; the other methods log or do nothing.
        return new AccountCallback.Stub()
        {
            public void logoutResult(int retCode)
            {
                Logger2.info("LoginTask", "logoutResult", true);
            }
            public void getQrContentResult(int retCode, String content)
            {
                Logger2.info("LoginTask", "getQrContentResult", true);
            }
            public void loginResult(int retCode, Bundle bundle)
            {
                handleCallback(retCode, bundle);
            }
            public void getIntentResult(int retCode, Intent intent)
            {
                Logger2.info("LoginTask", "getIntentResult", true);
            }
            public void stringResult(int ret, String str) {}
            public void getRealNameInfoResult(int retCode, Bundle bundle)
            {
                Logger2.info("LoginTask", "getRealNameInfoResult", true);
            }
            public void bundleResult(int retCode, Bundle bundle) {}
            public void preLoginCodeResult(int retCode, String result) {}
        };
    }



    /**
     * Creates the login callback used with the compatible AIDL service.
     */
    private CompatCallback createAidlCallback() {
        // Mirrors createApiCallback for the compat interface, which has no stringResult or
        // preLoginCodeResult method.
        return new CompatCallback.Stub()
        {
            public void logoutResult(int retCode)
            {
                Logger2.info("LoginTask", "logoutResult", true);
            }
            public void getQrContentResult(int retCode, String content)
            {
                Logger2.info("LoginTask", "getQrContentResult", true);
            }
            public void loginResult(int retCode, Bundle bundle)
            {
                handleCallback(retCode, bundle);
            }
            public void getIntentResult(int retCode, Intent intent)
            {
                Logger2.info("LoginTask", "getIntentResult", true);
            }
            public void getRealNameInfoResult(int retCode, Bundle bundle)
            {
                Logger2.info("LoginTask", "getRealNameInfoResult", true);
            }
            public void bundleResult(int retCode, Bundle bundle) {}
        };
    }

    @Override
    protected void a() {
        Logger2.info(TAG, "LoginTask execute", true);
        // A null manager ends the task after reporting code 5000 under "api_ret", without calling
        // a(ErrorStatus).
        com.hihonor.cloudservice.honorid.api.a_2 manager = com.hihonor.cloudservice.honorid.api.a_2.a(c);
        if (manager == null) {
            Logger2.error(TAG, "aidlClientManager is null", true);
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 5000, "aidlClientManager is null", serviceType, transId, "api_ret");
            return;
        }
        // True sends the request through manager.d() with an AccountCallback; false sends it
        // through manager.e() with a CompatCallback.
        boolean isHonorAidl = manager.f();
        Logger2.info(TAG, "execute : isHonorAIDL : " + isHonorAidl, true);
        try {
            // The start event is reported before the remote call, so it is recorded even if the
            // call throws.
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 3000, "call honorid apk login", serviceType, transId, "start_hnid_apk");
            if (isHonorAidl) {
                AccountService hidClient = manager.d();
                hidClient.login(serviceType, options, createApiCallback());
            } else {
                manager.e().login(serviceType, options, createAidlCallback());
            }
        } catch (RemoteException e) {
            // The exception is logged and reported as a failure.
            Logger2.info(TAG, "login remote exception", true);
            // b() runs first, then b(null) supplies the default status 39 "login timeout" to the
            // handler and the report.
            b();
            b((ErrorStatus) null);
        }
    }

    @Override
    public void b(ErrorStatus errorStatus) {
        // A null status is replaced with code 39, so callers may pass null.
        if (errorStatus == null) {
            errorStatus = new ErrorStatus(39, "login timeout. retry again");
        }
        Logger2.info(TAG, "login timeout. retry again", true);
        a(errorStatus);

        // Elapsed time since construction, formatted into the report message together with
        // options.
        long costTime = System.currentTimeMillis() - startTime;
        com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 39, com.hihonor.honorid.o.q.b_2.a().a("login timeout. retry again", options, costTime),
                serviceType, transId, "api_ret");
    }

    /**
     * Handles the login result returned by the Honor ID app and notifies the handler.
     *
     * @param retCode result code of the call
     * @param bundle result data
     * @param costTime time since the task was created
     */
    public void handleLoginResult(int retCode, Bundle bundle, long costTime) {
        // Every reply is reported with code 4000 before any branch, so the result event is logged
        // for each return code.
        com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 4000,
                com.hihonor.honorid.o.q.b_2.a().a("call honorid apk login return", options, costTime),
                serviceType, transId, "ret_hnid_apk");
        String errorDetail = "";
        // successful message returned from hnid
        if (retCode == -1) {
            HonorAccount accountInfo = new HonorAccount().a(bundle);
            fillMissingUserId(accountInfo);
            com.hihonor.honorid.u.a_2.a(c).a(accountInfo);
            CloudAccount[] accounts = AccountHelper.getCloudAccounts(c);
            String accountName =
                    !TextUtils.isEmpty(accountInfo.c()) ? accountInfo.c() : "";
            Logger2.info(TAG, "loginResult", true);
            a(accounts, AccountHelper.getAccountIndex(accounts, accountName));
            com.hihonor.honorid.y.a_2.a(c).a(c, accountInfo);
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 200,
                    com.hihonor.honorid.o.q.b_2.a().a("ret onLogin",
                    options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        // 0 maps to status 31, 1 to 29, 2 to 30 and 15 to 55; each is reported with the same code.
        if (retCode == 0) {
            a(new ErrorStatus(31, "Account hasnot login"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 31,
                    com.hihonor.honorid.o.q.b_2.a().a("Account hasnot login", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        if (retCode == 1) {
            a(new ErrorStatus(29, "Signature invalid"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 29,
                    com.hihonor.honorid.o.q.b_2.a().a("Signature invalid", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        if (retCode == 2) {
            a(new ErrorStatus(30, "serviceToken invalid"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 30,
                    com.hihonor.honorid.o.q.b_2.a().a("serviceToken invalid", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        if (retCode == 15) {
            a(new ErrorStatus(55, "scopes not authorize"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 55,
                    com.hihonor.honorid.o.q.b_2.a().a("scopes not authorize", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }
        // For 16, errCode and errMsg are read from the bundle. A null bundle leaves errCode 56 and
        // an empty detail. 1101 becomes status 67, 1202 becomes 68, and any other value passes
        // through as is. For example, a bundle errCode of 1101 yields ErrorStatus(67, errMsg). The
        // report always uses 56.
        if (retCode == 16) {
            int errCode = 56;
            if (null != bundle) {
                errCode = bundle.getInt("errCode", 56);
                errorDetail = bundle.getString("errMsg", "access server return error");
            }
            Logger2.error(TAG, "loginResult : errCode = " + errCode + " errMsg = " + errorDetail, true);
            if (1101 == errCode) {
                a(new ErrorStatus(67, errorDetail));
            } else if (1202 == errCode) {
                a(new ErrorStatus(68, errorDetail));
            } else {
                a(new ErrorStatus(errCode, errorDetail));
            }
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 56, com.hihonor.honorid.o.q.b_2.a().a("access server return error \uff1a " + errorDetail, options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        if (retCode == 17) {
            a(new ErrorStatus(57, "Mcp check fail"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 57,
                    com.hihonor.honorid.o.q.b_2.a().a("mcp check fail", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        // Network failure gives the handler status 5 but reports code -1.
        if (retCode == 18) {
            a(new ErrorStatus(5, "network unaviable"));
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, -1,
                    com.hihonor.honorid.o.q.b_2.a().a("network unaviable", options, costTime), serviceType, transId, "ret_hnid_apk");
            return;
        }

        // other error
        Logger2.info(TAG, "DONT KNOW RET_CODE:", true);
        // Any code not matched above, such as 3, gives status 58.
        a(new ErrorStatus(58, "Other errors"));
        com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 58,
                com.hihonor.honorid.o.q.b_2.a().a("DONT KNOW RET_CODE", options, costTime), serviceType, transId, "ret_hnid_apk");
    }

    @Override
    protected void b() {
        super.b();
    }

    private void handleCallback(int retCode, Bundle bundle){
        Logger2.info(TAG, "getCallback retCode:" + retCode, true);
        long costTime = System.currentTimeMillis() - startTime;
        // When b.get() is true, the reply is reported with code 4000 under "api_ret" and dropped
        // without calling b() or handleLoginResult.
        if (b.get()) {
            String msg = com.hihonor.honorid.o.q.b_2.a().a("has cancelled by timeout, return directly", options, costTime);
            com.hihonor.honorid.o.q.a_2.a(c, options, loginMode, 4000, msg, serviceType, transId, "api_ret");
            Logger2.info(TAG, "has cancelled by timeout, return directly", true);
            return;
        }

        // b() is called before the result is handled.
        b();
        handleLoginResult(retCode, bundle, costTime);
    }

    private void fillMissingUserId(HonorAccount honorAccount) {
        String userId = honorAccount.w();
        // An empty user id, or the text "null" in any case, is replaced by
        // UserInfoUtil.getUserId(c, 0); a null lookup becomes "".
        if (TextUtils.isEmpty(userId) || "null".equalsIgnoreCase(userId)) {
            String userIdNew = UserInfoUtil.getUserId(c, 0);
            honorAccount.v(userIdNew == null ? "" : userIdNew);
        }
    }

    @Override
    public String toString() {
        // Only serviceType is included.
        return "LoginTask{mServiceType='" + this.serviceType + '\'' + '}';
    }
}
