/*
 * Drives sign-in with the cloud account service for the parent app. Three entry points feed one
 * shared loginHandler: loginByUserId uses a stored user id and otherwise falls back to AIDL,
 * loginWithAuth is the interactive call, and loginWithAuthByAidl runs on the thread pool. A valid
 * account starts an asynchronous nickname and icon fetch. It then either reuses a cached access
 * token or asks for a fresh one via silentSignIn, whose onLogin saves the token and its time.
 * Results go to AccountLoginClient when isLoginFromClient is true and otherwise become
 * AccountStateEvent posts, with resultCallback also told when set.
 */
package com.hihonor.parentcontrol.parent.adapter.hwaccount;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.cloudservice.common.handler.CloudRequestHandler;
import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.common.internal.LoginHandler;
import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.honorid.core.data.UserInfo;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.AccountDbHelper;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.EmptyEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.agreement.ActivityTracker;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.List;

public class HwAccountHelper {
    private static final String TAG = "HwAccountHelper";

    /**
     * Fixed at construction; picks the reporting route for this instance, the AccountLoginClient
     * path with retry or exit when true and event-bus posts when false.
     */
    private boolean isLoginFromClient;

    /**
     * Set only by the WithCallback methods and kept for every later login on this instance; null
     * means no callback.
     */
    private LoginResultCallback resultCallback;

    /**
     * Shared by loginWithAuth, loginWithAuthByAidl and loginByUserId, so their results all take
     * the same success and error paths.
     */
    private LoginHandler loginHandler = new LoginHandler() {
        @Override
        public void onError(ErrorStatus errorStatus) {
            Logger2.debug(TAG, "onError mLoginHandler");

            if (errorStatus != null) {
                Logger2.error(TAG, "onError -> code=" + errorStatus.getErrorCode()
                        + ", reason=" + errorStatus.getErrorReason());
            }

            // A null status is treated as code -2, the same generic failure code used in onLogin.
            int code = errorStatus != null ? errorStatus.getErrorCode() : -2;
            // Code 3002 skips handleLoginError: it reports result 4 to AccountLoginClient and
            // posts an EmptyEvent, whatever isLoginFromClient is.
            if (code == 3002) {
                AccountLoginClient.getInstance().reportResult(4);
                EventBusHelper.post(new EmptyEvent());
                return;
            }
            handleLoginError(code);
        }

        @Override
        public void onFinish(CloudAccount[] accounts) {
            Logger2.debug(TAG, "onFinish mLoginHandler");
            // No accounts, or a first account that fails isValid, falls back to the AIDL login
            // instead of reporting an error.
            if (accounts == null || accounts.length <= 0) {
                loginWithAuthByAidl();
                return;
            }
            CloudAccount account = accounts[0];
            AccountInfo accountInfo = createAccountInfo(account);
            if (!accountInfo.isValid()) {
                loginWithAuthByAidl();
                return;
            }
            Logger2.debug(TAG, "account login success, begin load nick name and icon");
            // The nickname and icon fetch is asynchronous, so the login result below does not wait
            // for it.
            loadUserInfo(account, accountInfo);
            // A cached token still inside the expiry window is reused; otherwise a fresh one is
            // requested, and success is reported from handleAidlLogin.
            String accessToken = SharedPreferencesUtils.getStringValue(AppContextHolder.getAppContext(),
                    "accessToken");
            if (isAccessTokenExpired(accessToken)) {
                requestAccessToken(AppContextHolder.getAppContext(), accountInfo, null);
            } else {
                accountInfo.setAccessToken(accessToken);
                handleLoginSuccess(accountInfo);
            }
        }

        @Override
        public void onLogin(CloudAccount[] accounts, int index) {
            Logger2.debug(TAG, "onLogin mLoginHandler");
            // A bad array or index falls back to AIDL, but a null account or an invalid one is
            // reported as error -2.
            if (accounts == null || index < 0 || index >= accounts.length) {
                loginWithAuthByAidl();
                return;
            }
            CloudAccount account = accounts[index];
            if (account == null) {
                handleLoginError(-2);
                return;
            }
            AccountInfo accountInfo = createAccountInfo(account);
            if (accountInfo.isValid()) {
                Logger2.debug(TAG, "account login success, begin load nick name and icon");
                loadUserInfo(account, accountInfo);
                // Unlike onFinish, this path always requests a fresh access token and never reuses
                // the cached one.
                requestAccessToken(AppContextHolder.getAppContext(), accountInfo, null);
            } else {
                handleLoginError(-2);
            }
        }

        @Override
        public void onLogout(CloudAccount[] accounts, int index) {
            Logger2.debug(TAG, "onLogout mLoginHandler");
        }
    };

    /**
     * HwAccountHelper
     *
     * @param isLoginFromClient boolean
     */
    public HwAccountHelper(boolean isLoginFromClient) {
        this.isLoginFromClient = isLoginFromClient;
    }

    private AccountInfo createAccountInfo(CloudAccount account) {
        return new AccountInfo(account);
    }

    /**
     * Passes "1000" as given. On success it writes nickname and icon URL into accountInfo, saves
     * it through AccountDbHelper and updates AccountLoginClient. Errors are only logged, leaving
     * the nickname and URL null.
     */
    private void loadUserInfo(CloudAccount account, AccountInfo accountInfo) {
        // 获取用户昵称、头像URL
        account.getUserInfo(AppContextHolder.getAppContext(), "1000",
                new CloudRequestHandler() {
                    @Override
                    public void onError(final ErrorStatus errorStatus) {
                        if (errorStatus != null) {
                            Logger2.error(TAG, "onError ->> get error, errCode: " + errorStatus.getErrorCode()
                                    + ", reason: " + errorStatus.getErrorReason());
                        }
                    }

                    @Override
                    public void onFinish(final Bundle bundle) {
                        if (bundle == null) {
                            Logger2.error(TAG, "onFinish ->> get null data.");
                            return;
                        }

                        UserInfo userInfo = bundle.getParcelable("userInfo");
                        if (userInfo == null) {
                            Logger2.error(TAG, "getExtraData ->> get null usrInfo.");
                            return;
                        }

                        Logger2.debug(TAG, "onFinish ->> get extra data.");
                        applyUserInfo(userInfo.getNickName(), userInfo.getHeadPictureUrl());
                    }

                    private void applyUserInfo(String nickName, String iconUrl) {
                        if (accountInfo != null) {
                            accountInfo.setNickName(nickName);
                            accountInfo.setIconUrl(iconUrl);
                            new AccountDbHelper().insertOrUpdate(accountInfo);
                        }

                        AccountLoginClient.getInstance().updateAccountInfo(nickName, iconUrl);
                    }
                });
    }

    /**
     * From the client path, every code except 31 reports result 5 and sends a null result to the
     * callback. The app then retries interactively if in the foreground and exits if in the
     * background. Example: code 31 in the foreground skips the report and callback and goes
     * straight to loginWithAuth. Otherwise a FAIL event carries the code.
     */
    private void handleLoginError(int errorCode) {
        Logger2.debug(TAG, "loginError -> isLoginFromClient : " + isLoginFromClient);
        if (isLoginFromClient) {
            if (errorCode != 31) {
                AccountLoginClient.getInstance().reportResult(5);
                notifyResultCallback(null);
            }
            // 上报自动登录失败日志
            if (ActivityTracker.INSTANCE.isForeground()) {
                ReporterUtils.reportCode(800001326);
                loginWithAuth();
            } else {
                // 后台则结束进程
                CommonUtils.exitApp();
            }
        } else {
            AccountStateEvent accountEvent = new AccountStateEvent(AccountStateEvent.LoginState.FAIL, null);
            accountEvent.setCode(errorCode);
            EventBusHelper.post(accountEvent);
        }
    }

    /**
     * The client path hands the account to AccountLoginClient; otherwise it is cached there and a
     * SUCCESS event is posted. The callback is notified in both cases.
     */
    private void handleLoginSuccess(AccountInfo accountInfo) {
        if (isLoginFromClient) {
            AccountLoginClient.getInstance().onLoginSuccess(accountInfo);
        } else {
            AccountLoginClient.getInstance().cacheAccountInfo(accountInfo);
            EventBusHelper.post(new AccountStateEvent(AccountStateEvent.LoginState.SUCCESS, accountInfo));
        }
        notifyResultCallback(accountInfo);
    }

    private void notifyResultCallback(AccountInfo accountInfo) {
        if (resultCallback != null) {
            // The index passed to the callback is always 0.
            resultCallback.onLoginResult(accountInfo, 0);
        }
    }

    /**
     * 根据指定账号信息获取服务凭证和访问凭证 requestAccessToken
     *
     * @param context Context
     * @param accountInfoBack AccountInfo
     * @param callback AccountInfoCallback
     */
    public void requestAccessToken(Context context, final AccountInfo accountInfoBack,
                                   final AccountInfoCallback callback) {
        // Asks for an access token through silentSignIn with silent and forced login both set. Its
        // onLogin goes to handleAidlLogin. onError posts FAIL_ACCESS with the error code no matter
        // what isLoginFromClient is, and onFinish and onLogout only log, so neither reports a
        // result. Any exception raised while building or sending the request posts FAIL_ACCESS
        // with code -2.
        String clientSecret = "YOUR_APP_ID";
        int requestCode = 62000100;
        List<String> scopeList = Arrays.asList("openid", "https://www.hihonor.com/auth/account/base.profile");
        boolean silentLogin = true;
        boolean forceLogin = true;
        try {
            String thirdSDKPackageName = "com.hihonor.parentcontrol.parent";
            LoginHandler silentSignInHandler = new LoginHandler() {
                @Override
                public void onError(ErrorStatus errorStatus) {
                    if (errorStatus == null) {
                        Logger2.error(TAG, "onError -> get null params");
                        return;
                    }
                    Logger2.error(TAG, "getExtraAccountAccessToken onError ->> get error, errCode: "
                            + errorStatus.getErrorCode() + ", reason: " + errorStatus.getErrorReason());
                    AccountStateEvent accountEvent = new AccountStateEvent(
                            AccountStateEvent.LoginState.FAIL_ACCESS, null);
                    accountEvent.setCode(errorStatus.getErrorCode());
                    EventBusHelper.post(accountEvent);
                }

                @Override
                public void onFinish(CloudAccount[] cloudAccounts) {
                    Logger2.warn(TAG, "onFinish ->> onFinish");
                }

                @Override
                public void onLogin(CloudAccount[] accounts, int loginIndex) {
                    HwAccountHelper.this.handleAidlLogin(accounts, loginIndex, accountInfoBack, callback);
                }

                @Override
                public void onLogout(CloudAccount[] cloudAccounts, int index) {
                    Logger2.warn(TAG, "onLogout ->> onLogout");
                }
            };
            Bundle silentSignInPara = CloudAccountManager.buildSilentSignInPara(clientSecret, requestCode,
                    scopeList, silentLogin, forceLogin);
            CloudAccountManager.silentSignIn(context, thirdSDKPackageName, silentSignInPara, silentSignInHandler);
        } catch (Exception exception) {
            Logger2.error(TAG, "getExtraAccountAccessToken Exception");
            AccountStateEvent accountEvent = new AccountStateEvent(
                    AccountStateEvent.LoginState.FAIL_ACCESS, null);
            accountEvent.setCode(-2);
            EventBusHelper.post(accountEvent);
        }
    }

    private void handleAidlLogin(CloudAccount[] accounts, int loginIndex,
                                 AccountInfo accountInfo, AccountInfoCallback callback) {
        String accessToken;
        Logger2.debug(TAG, "onLogin ->> begin. index = " + loginIndex);
        // An out-of-range index is only logged: no event, no success and no callback follow.
        if (accounts == null || loginIndex < 0 || loginIndex >= accounts.length) {
            Logger2.warn(TAG, "loginWithAuthByAidl. login fail, use aidl to login");
            return;
        }
        accessToken = accounts[loginIndex].getAccessToken();
        // With a null accountInfo the token is dropped and nothing is saved or reported.
        if (accountInfo != null) {
            accountInfo.setAccessToken(accessToken);
            // Token and save time are stored together so isAccessTokenExpired can later decide
            // whether to reuse the token.
            SharedPreferencesUtils.setStringValue(AppContextHolder.getAppContext(),
                    "accessToken", accessToken);
            SharedPreferencesUtils.setLongValue(AppContextHolder.getAppContext(),
                    "accessToken_last_time", System.currentTimeMillis());
            handleLoginSuccess(accountInfo);
            // 将外部传进来的callback传递出去
            if (callback != null) {
                callback.onAccountLoaded(accountInfo);
            }
        }
    }

    /**
     * 判断accessToken是否过期
     *
     * @param oldToken String
     * @return boolean
     */
    public boolean isAccessTokenExpired(String oldToken) {
        // The window is 3,000,000 ms, which is 50 minutes. Example: a token saved 49 minutes ago
        // gives 2,940,000 ms, less than the limit, so it is reused unless it is empty; at 50
        // minutes or more, or with an empty token, it counts as expired.
        long lastTime = SharedPreferencesUtils.getLongValue(AppContextHolder.getAppContext(),
                "accessToken_last_time");
        long nowTime = System.currentTimeMillis();
        return (nowTime - lastTime) >= 3000000L || oldToken.isEmpty();
    }

    /**
     * loginWithAuth
     */
    public void loginWithAuth() {
        Logger2.debug(TAG, "loginWithAuth: go to hn id");
        // Uses the same channel 62000100 and client type 62 as the other login calls, but with
        // AIDL set to false.
        Bundle bundle = new Bundle();
        int loginChannel = 62000100;
        bundle.putInt("loginChannel", loginChannel); // 来源渠道
        int reqClientType = 62;
        bundle.putInt("reqClientType", reqClientType); // 来源应用
        bundle.putBoolean("needAuth", true); // 是否需要授权
        // 错误码提示是否使用AIDL接口
        bundle.putBoolean("AIDL", false);
        // This interactive variant calls in on the caller's thread. loginWithAuthByAidl posts the
        // same call to ThreadPoolManager instead.
        CloudAccountManager.getAccountsByType(AppContextHolder.getAppContext(), "com.hihonor.parentcontrol.parent",
                bundle, loginHandler);
    }

    /**
     * loginWithAuthByAidl
     */
    public void loginWithAuthByAidl() {
        Logger2.debug(TAG, "loginWithAuthByAidl: aidl true");
        Bundle bundle = new Bundle();
        // 错误码提示是否使用AIDL接口
        bundle.putBoolean("AIDL", true);
        bundle.putBoolean("needAuth", true); // 是否需要授权
        bundle.putInt("loginChannel", 62000100);
        bundle.putInt("reqClientType", 62);

        // The call runs on ThreadPoolManager, so loginHandler may be called back off the caller's
        // thread.
        ThreadPoolManager.getInstance().postRunnable(() -> CloudAccountManager.getAccountsByType(
                AppContextHolder.getAppContext(), "com.hihonor.parentcontrol.parent", bundle, loginHandler));
    }

    /**
     * loginByAidlWithCallback
     *
     * @param callback LoginResultCallback
     */
    public void loginByAidlWithCallback(LoginResultCallback callback) {
        // The callback is stored before the login starts so that every result of this attempt
        // reaches it.
        resultCallback = callback;
        loginWithAuthByAidl();
    }

    /**
     * loginByUserId
     */
    public void loginByUserId() {
        // Takes the user id of the last row returned by queryAll, since each pass overwrites it.
        // Example: rows A then B give B, and an empty table leaves "". Only when the query throws
        // is getCurrentUserId used instead. An empty id falls back to AIDL login; otherwise the
        // account is looked up by id through loginHandler.
        Logger2.debug(TAG, "loginWithAuthByUserId");
        boolean check = false;
        String userId = "";
        try {
            AccountDbHelper helper = new AccountDbHelper();
            for (AccountInfo account : helper.queryAll()) {
                userId = account.getUserId();
            }
        } catch (Exception e) {
            check = true;
            Logger2.error(TAG, "e = " + e.getLocalizedMessage());
        }
        Logger2.info(TAG, "needCheck = " + check + ", userId = " + StringMasker.maskId(userId));
        if (check) {
            userId = new AccountDbHelper().getCurrentUserId();
        }
        if (userId.isEmpty()) {
            loginWithAuthByAidl();
        } else {
            CloudAccountManager.getCloudAccountByUserId(AppContextHolder.getAppContext(), userId, loginHandler);
        }
    }

    /**
     * loginByUserIdWithCallback
     *
     * @param callback LoginResultCallback
     */
    public void loginByUserIdWithCallback(LoginResultCallback callback) {
        resultCallback = callback;
        loginByUserId();
    }

    /**
     * 绑定的孩子列表数据回调
     */
    public interface DataListCallback {
        /**
         * onDataLoaded
         *
         * @param data List
         */
        void onDataLoaded(List<BindingAccount> data);
    }

    /**
     * LoginResultCallback
     */
    public interface LoginResultCallback {
        /**
         * onLoginResult
         *
         * @param accountInfo AccountInfo
         * @param index int
         */
        void onLoginResult(AccountInfo accountInfo, int index);
    }

    /**
     * AccountInfoCallback
     */
    public interface AccountInfoCallback {
        /**
         * onAccountLoaded
         *
         * @param accountInfo AccountInfo
         */
        void onAccountLoaded(AccountInfo accountInfo);
    }
}
