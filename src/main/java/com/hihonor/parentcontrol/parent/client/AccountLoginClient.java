/*
 * Runs the parent-side account lifecycle as one lazily created singleton: get a push token, log
 * in, register the token with the server, then load the bound children and each child's data.
 * LoginStatus ties the steps together: onGetToken calls startLogin while status is INIT, ON_TOKEN
 * or START_LOGIN; onLoginSuccess only starts registerPushToken once status is past INIT; and the
 * registration callback sets DONE and posts a sticky AccountStateEvent. After login,
 * startLoadBindInfo fills the members list, and startLoadCardInfo and startLoadStrategyInfo send
 * per-child requests. Their callbacks write to the database helpers and post sticky StatusEvents.
 * pendingRequestCount goes up with each request sent here and goes down only through
 * decrementPendingCount.
 */
package com.hihonor.parentcontrol.parent.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.agreement.ActivityTracker;
import com.hihonor.parentcontrol.parent.agreement.SignService;
import com.hihonor.parentcontrol.parent.apptime.RefreshHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.AppListCallback;
import com.hihonor.parentcontrol.parent.callback.StatisticsCallback;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.callback.StudentListCallback;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppInstalledInfo;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatReqPduBuilder;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsRequestPdu;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenGetter;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.ui.activity.HomeActivity;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号管理类
 */
public class AccountLoginClient {
    private static final String TAG = "AccountLoginClient";

    /**
     * 账户接口管理类实例
     */
    private static volatile AccountLoginClient instance;

    /**
     * 账户信息
     */
    private AccountInfo accountInfo;

    /**
     * 登录状态
     */
    private LoginStatus status = LoginStatus.INIT;

    /**
     * 后台待刷入数据请求数量
     */
    private int pendingRequestCount = 0;

    /**
     * push token
     */
    private String pushToken;

    /**
     * 被选中用户Id
     */
    private String selectedAccountId;

    /**
     * 缓存的用户Id
     */
    private String cachedUserId;

    /**
     * 成员列表
     */
    private List<BindingAccount> members = new ArrayList<>();

    /**
     * 账号操作类
     */
    private HwAccountHelper hwAccountClient = new HwAccountHelper(true);

    /**
     * 回调
     */
    private AppListCallback appListCallback = new AppListCallback() {

        // Each non-null installed entry is tagged with the student id and saved, then each
        // non-null uninstalled entry the same way, and cleanUninstalledApps finishes the job. A
        // null or empty installed list returns early with StatusEvent(3). In that case any
        // uninstalled entries in the same response are not saved.
        @Override
        public void onAppListLoaded(final String studentId, AppListResponsePdu pdu) {
            final List<AppInstalledInfo> appListInfo = pdu.getAppListInfo();
            if (appListInfo == null || appListInfo.isEmpty()) {
                Logger2.error(TAG, "mOnGetAppList -> get empty appListInfo");
                EventBusHelper.postSticky(new StatusEvent(3));
                return;
            }
            Logger2.info(TAG, "mOnGetAppList onResponse -> appListInfo.size:"
                    + appListInfo.size());
            for (AppInstalledInfo app : appListInfo) {
                if (app == null) {
                    Logger2.warn(TAG, "mOnGetAppList onResponse -> get null statistic info");
                    continue;
                }
                // The id from the callback is written onto each entry, because the entries are
                // saved one by one. The later per-student queries here, isStudentAppListEmpty and
                // getPackageNameMap, take that same id.
                app.setStudentId(studentId);
                AppListDbHelper.getInstance().saveInstalledApps(app);
            }
            final List<AppInstalledInfo> uninstalledAppList = pdu.getUninstalledAppListInfo();
            if (uninstalledAppList != null && !uninstalledAppList.isEmpty()) {
                for (AppInstalledInfo app : uninstalledAppList) {
                    if (app == null) {
                        Logger2.warn(TAG, "mOnGetAppList onResponse -> get null statistic info");
                        continue;
                    }
                    app.setStudentId(studentId);
                    AppListDbHelper.getInstance().saveUninstalledApps(app);
                }
            }
            // This runs only after both loops finish, so the package map it reads is taken after
            // this response's rows have been saved.
            cleanUninstalledApps(studentId);
        }

        @Override
        public void onError(int code) {
            // Failure posts the same StatusEvent(3) as success, so a subscriber cannot tell the
            // two apart by this event alone; the error code is only logged.
            Logger2.error(TAG, "mOnGetAppList onError -> code:" + code);
            EventBusHelper.postSticky(new StatusEvent(3));
        }
    };

    /**
     * Turns the server's student list into BindingAccounts. Each one gets the parent userId (an
     * empty string if no account is cached), its stored bind status, icon bytes fetched from its
     * iconUrl, and a bitmap decoded from those bytes. A null or empty list posts StatusEvent(-1)
     * and leaves members and the table as they were.
     */
    private StudentListCallback membersCallback = new StudentListCallback() {

        @Override
        public void onStudentsLoaded(List<StudentInfo> students) {
            String userId = "";
            if (accountInfo != null) {
                userId =  accountInfo.getUserId();
            }
            if (students == null || students.size() == 0) {
                Logger2.warn(TAG, "onMembers -> null");
                EventBusHelper.postSticky(new StatusEvent(-1));
            } else {
                Logger2.info(TAG, "mOnMembersInterface onMembers -> size is " + students.size());
                List<BindingAccount> membersList = new ArrayList<>(0);
                for (StudentInfo student : students) {
                    BindingAccount account = new BindingAccount(student);
                    account.setParentUserId(userId);
                    account.setBindStatus(BindAccountDbHelper.getInstance()
                            .getBindStatus(account.getBindingUserId()));
                    // The icon is fetched and decoded for each student inside the loop, before the
                    // list is published. Any account seen through getMembers or the listener
                    // therefore already has its icon and avatar set.
                    account.setIcon(CommonUtils.getBitmapDataFromUrl(account.getIconUrl()));
                    account.setAvatarBitmap(CommonUtils.decodeBitmap(account.getIcon()));
                    membersList.add(account);
                }
                // setMembers runs before the event and the listener, so a subscriber to
                // StatusEvent(0) that calls getMembers sees the new list. replaceAll makes the
                // bind-account table match it.
                setMembers(membersList);
                BindAccountDbHelper.getInstance().replaceAll(membersList);
                EventBusHelper.postSticky(new StatusEvent(0));
                notifyMembersLoaded(membersList);
            }
        }

        @Override
        public void onError(int error) {
            // Only error 200005 deletes the stored accounts for this parent and sets members to
            // null; every other error keeps the earlier list. After a null list, startLoadCardInfo
            // and startLoadStrategyInfo post StatusEvent(-1), and clearAccountState skips clearing
            // the list.
            if (error == 200005) {
                BindAccountDbHelper.getInstance()
                        .deleteByParentId(accountInfo.getUserId());
                setMembers(null);
            }
            EventBusHelper.postSticky(new StatusEvent(-1));
        }
    };

    /**
     * 应用使用时长消息回调
     */
    private StatisticsCallback appUsageCallback = new StatisticsCallback() {
        // The "appUsage" refresh state is marked true first, even when the list turns out empty.
        // Non-null entries are tagged with the student id and saved to AppUsageDbHelper. Every
        // path of both methods ends with StatusEvent(1), and onStatisticsCount marks the refresh
        // state false instead.
        @Override
        public void onStatisticsLoaded(String studentId, List<StatisticsInfo> usageStatisticsList) {
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "appUsage", true);
            if (usageStatisticsList == null || usageStatisticsList.isEmpty()) {
                Logger2.error(TAG,
                        "mOnGetAppUsage onResponse -> get empty statistics, query old data");
                EventBusHelper.postSticky(new StatusEvent(1));
                return;
            }
            Logger2.info(TAG, "mOnGetAppUsage onResponse -> statistics.size:"
                    + usageStatisticsList.size());
            for (StatisticsInfo statisticsInfo : usageStatisticsList) {
                if (statisticsInfo == null) {
                    Logger2.warn(TAG, "mOnGetAppUsage onResponse -> get null statistic info");
                    continue;
                }
                statisticsInfo.setStudentId(studentId);
                AppUsageDbHelper.getInstance().saveUsageStatInfo(statisticsInfo);
            }
            EventBusHelper.postSticky(new StatusEvent(1));
        }

        // In this callback onStatisticsCount is the failure path: its int is logged as an error
        // code and no data is saved.
        @Override
        public void onStatisticsCount(String studentId, int error) {
            Logger2.error(TAG, "mOnGetAppUsage onError -> code:" + error);
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "appUsage", false);
            EventBusHelper.postSticky(new StatusEvent(1));
        }
    };

    /**
     * 手机使用时长消息回调
     */
    private StatisticsCallback phoneUsageCallback = new StatisticsCallback() {
        // Same flow as the app-usage callback, but it uses the "usageStat" refresh key,
        // PhoneUsageDbHelper and StatusEvent(2). requestPhoneUsage sends both its today request
        // and its seven-day request here, so one student can trigger this callback, and
        // StatusEvent(2), twice.
        @Override
        public void onStatisticsLoaded(String studentId, List<StatisticsInfo> usageStatisticsList) {
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "usageStat", true);
            if (usageStatisticsList == null || usageStatisticsList.isEmpty()) {
                Logger2.error(TAG,
                        "mOnGetPhoneUsage onResponse -> get empty statistics, query old data");
                EventBusHelper.postSticky(new StatusEvent(2));
                return;
            }

            Logger2.info(TAG, "mOnGetPhoneUsage onResponse -> statistics.size:"
                    + usageStatisticsList.size());
            for (StatisticsInfo statisticsInfo : usageStatisticsList) {
                if (statisticsInfo == null) {
                    Logger2.warn(TAG, "mOnGetPhoneUsage onResponse -> get null statistic info");
                    continue;
                }
                statisticsInfo.setStudentId(studentId);
                PhoneUsageDbHelper.getInstance().saveUsageStatInfo(statisticsInfo);
            }
            EventBusHelper.postSticky(new StatusEvent(2));
        }

        @Override
        public void onStatisticsCount(String studentId, int error) {
            Logger2.error(TAG, "mOnGetPhoneUsage onError -> code:" + error);
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "usageStat", false);
            EventBusHelper.postSticky(new StatusEvent(2));
        }
    };

    /**
     * The "strategy" refresh state is set true before the null check; a null list then returns
     * without posting StatusEvent(4). accountInfo must be cached by this point, because its userId
     * is read directly. One StrategyLoadHelper serves the whole response, and the strategies are
     * applied in list order.
     */
    private StrategyCallback strategyCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> strategyInfos, String studentId) {
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "strategy", true);
            if (strategyInfos == null) {
                Logger2.error(TAG, "IOnGetStrategy onResponse get null params");
                return;
            }
            String parentId = accountInfo.getUserId();
            StrategyLoadHelper loadHelper = new StrategyLoadHelper(parentId, studentId,
                    AppContextHolder.getAppContext());
            for (StrategyInfo info: strategyInfos) {
                loadHelper.applyStrategy(info);
            }
            EventBusHelper.postSticky(new StatusEvent(4));
        }

        // Failure posts StatusEvent(4) first and then sets the refresh state false, the reverse of
        // the order on the success path.
        @Override
        public void onStrategyCount(int error, String studentId) {
            EventBusHelper.postSticky(new StatusEvent(4));
            RefreshHelper.getInstance().updateRefreshState(studentId,
                    "strategy", false);
        }
    };

    /**
     * 上次向服务器注册推送token的时间
     */
    private long lastRegisterTime = 0;

    /**
     * 注册推送token耗时操作已发起
     */
    private boolean registeringToken = false;

    /**
     * 账号单例回调
     */
    private HwAccountHelper.DataListCallback accountListener;

    /**
     * 账号退出广播是否已注册
     */
    private boolean accountReceiverRegistered = false;

    /**
     * 监听荣耀账号退出的广播
     */
    private BroadcastReceiver accountExitReceiver = new BroadcastReceiver() {
        // Only the account-removal action, compared ignoring case, does anything. logoutAccount
        // clears the data, and the receiver then unregisters itself, which resets
        // accountReceiverRegistered. A later onLoginSuccess can therefore register it again.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (context == null || intent == null) {
                Logger2.warn(TAG, "mAccountExitReceiver#onReceive ->>"
                        + "  intent or context is null.");
                return;
            }
            String actionStr = intent.getAction();
            if ("com.hihonor.id.ACTION_REMOVE_ACCOUNT".equalsIgnoreCase(actionStr)) {
                Logger2.warn(TAG, "Honor id is exit.");
                logoutAccount();
                unregisterAccountReceiver();
            }
        }
    };

    /**
     * Both request clients are fetched once, as field initialisers. The app list and statistics
     * requests go through requestSender, and the strategy queries go through strategyRequester.
     */
    private StatisticsRequestClient requestSender = StatisticsRequestClient.getInstance();

    private  StrategyRequestClient strategyRequester = StrategyRequestClient.getInstance();

    /**
     * Field initialisers run before this body and leave status at INIT, so isLoggedIn is always
     * false here and every construction asks for a push token with no follow-up runnable.
     */
    private AccountLoginClient() {
        if (!isLoggedIn()) {
            Logger2.debug(TAG, "AccountLoginClient -> isLogin");
            postRunnable(null);
        }
    }

    /**
     * 创建管理类实例
     *
     * @return 实例对象
     */
    public static synchronized AccountLoginClient getInstance() {
        // The method is synchronized on the class, so concurrent first calls build only one
        // instance; the constructor's push-token request runs once, because instance is never
        // reset here.
        if (instance == null) {
            instance = new AccountLoginClient();
        }
        return instance;
    }

    /**
     * 荣耀账号退出后清空数据
     */
    private void logoutAccount() {
        // Both database calls come before clearAccountState, because both read
        // accountInfo.getUserId(), which clearAccountState sets to null. If an activity is in the
        // foreground, HomeActivity is restarted; otherwise all activities are finished.
        BindAccountDbHelper.getInstance()
                .resetLatestMsgState(accountInfo.getUserId());
        BindAccountDbHelper.getInstance()
                .deleteByParentId(accountInfo.getUserId());
        clearAccountState();
        CloudAccountManager.clearAccountData(null);
        ReporterUtils.reportCode(800001324);
        if (ActivityTracker.INSTANCE.isForeground()) {
            startHomeActivity();
        } else {
            ActivityTracker.INSTANCE.finishAllActivities();
        }
    }

    /**
     * 获取push token并执行回调
     */
    public final void postRunnable(Runnable runnable) {
        // The runnable goes to PushTokenGetter together with the application context. It may be
        // null, as the constructor passes it.
        PushTokenGetter.requestPushToken(AppContextHolder.getAppContext(), runnable);
    }

    /**
     * 更新access token信息
     *
     * @param accessToken accessToken
     */
    public void updateAccessToken(String accessToken) {
        // A null token is ignored. The token is only stored when an account is cached and the
        // value differs. Unlike updateAccountInfo, this never starts a new registration.
        if (accessToken == null) {
            Logger2.warn(TAG, "updateAccessToken -> para null.");
            return;
        }
        if (accountInfo != null && !accessToken.equals(accountInfo.getAccessToken())) {
            accountInfo.setAccessToken(accessToken);
        }
    }

    /**
     * 更新账号信息
     *
     * @param newName 用户名
     * @param newIcon 头像
     */
    public void updateAccountInfo(String newName, String newIcon) {
        // Both values must be non-null. Registration is repeated only when the nickname or the
        // icon URL actually changed, and it passes isAccountChange true, which skips the 3-second
        // guard. Example: same name with a new icon gives infoChanged true and registers; with no
        // cached account, nothing happens.
        if (newName == null || newIcon == null) {
            Logger2.warn(TAG, "updateAccountInfo -> para null.");
            return;
        }
        boolean infoChanged = false;
        if (accountInfo != null) {
            if (!newName.equals(accountInfo.getNickName())) {
                accountInfo.setNickName(newName);
                infoChanged = true;
            }
            if (!newIcon.equals(accountInfo.getIconUrl())) {
                accountInfo.setIconUrl(newIcon);
                infoChanged = true;
            }
        }
        if (infoChanged) {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "updateAccountInfo -> registerPushToken traceId:" + traceId);
            registerPushToken(traceId, true);
        }
    }

    /**
     * 缓存账号信息
     *
     * @param info 账号信息
     */
    public void cacheAccountInfo(final AccountInfo info) {
        // A null info is ignored, so the account cached earlier stays in place. The user id is
        // masked before it is logged.
        if (info != null) {
            Logger2.info(TAG, "cacheAccountInfo -> parentId is " + StringMasker.mask(info.getUserId()));
            accountInfo = info;
        }
    }

    /**
     * 在登录成功后统一调用该接口
     */
    public void onLoginSuccess(AccountInfo info) {
        // The account is cached and the receiver registered before the status checks, so a
        // repeated success at DONE refreshes accountInfo without registering the token again. At
        // INIT no token has started a login yet, so registration waits; from any other status it
        // starts here.
        if (!isValidAccount(info)) {
            Logger2.error(TAG, "onLoginSuccess -> get invalid account, mStatus=" + status);
            return;
        }
        cacheAccountInfo(info);
        registerAccountReceiver();
        if (status == LoginStatus.DONE) {
            Logger2.debug(TAG, "onLoginSuccess -> already login");
            return;
        }
        if (status == LoginStatus.INIT) {
            Logger2.debug(TAG, "onLoginSuccess -> token not get yet");
            return;
        }
        status = LoginStatus.BEGIN_REGISTER;
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "onLoginSuccess -> registerPushToken traceId:" + traceId);
        registerPushToken(traceId, false);
    }

    /**
     * Validity is only a null check; the fields inside the account are not looked at.
     */
    private boolean isValidAccount(AccountInfo info) {
        return info != null;
    }

    /**
     * 获取push token
     *
     * @param token push token
     */
    public void onGetToken(String token) {
        // Status decides what happens. At DONE nothing happens. At INIT, ON_TOKEN or START_LOGIN,
        // login starts again even if one is already in progress. At BEGIN_REGISTER, the token is
        // saved under "push_token" and registration is repeated. Example: the first token at INIT
        // moves status to START_LOGIN; onLoginSuccess then registers.
        Logger2.debug(TAG, "onGetToken -> token get.");
        setPushToken(token);
        if (status == LoginStatus.DONE) {
            Logger2.debug(TAG, "onGetToken -> already login");
            return;
        }

        if (status == LoginStatus.INIT || status == LoginStatus.ON_TOKEN
                || status == LoginStatus.START_LOGIN) {
            startLogin();
        } else if (status == LoginStatus.BEGIN_REGISTER) {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "onGetToken -> registerPushToken traceId:" + traceId);
            SharedPreferencesUtils
                    .setStringValue(AppContextHolder.getAppContext(), "push_token", token);
            registerPushToken(traceId, false);
        } else {
            status = LoginStatus.ON_TOKEN;
        }
    }

    /**
     * 设置push token
     *
     * @param token push token
     */
    private void setPushToken(String token) {
        // Null or empty tokens are dropped, so registerPushToken keeps sending the last non-empty
        // token it received.
        if (!TextUtils.isEmpty(token)) {
            pushToken = token;
        }
    }

    /**
     * Both a DONE status and a cached account are needed; clearAccountState resets both, so either
     * one alone is not enough.
     */
    public final boolean isLoggedIn() {
        return (status == LoginStatus.DONE && accountInfo != null);
    }

    /**
     * 注册push token
     * @param traceId 唯一标识
     */
    private void registerPushToken(String traceId, boolean isAccountChange) {
        // The status becomes BEGIN_REGISTER even when this call is skipped, so a later onGetToken
        // still takes the register branch. The guard skips only when a registration is in flight,
        // started less than 3000 ms ago, and is not an account change. Example: a start at t=0
        // skips a repeat at t=1500, but lets t=3200 or an account change go ahead.
        status = LoginStatus.BEGIN_REGISTER;
        // 3s内不反复调用
        if (registeringToken && System.currentTimeMillis() - lastRegisterTime < 3000
                && !isAccountChange) {
            Logger2.warn(TAG, "registerPushToken -> repeat");
            return;
        }
        // Marked before the request goes out: its callback runs on a pool thread and clears the mark, which it
        // could otherwise do first, leaving the mark set so that the next registration within 3 s is skipped.
        registeringToken = true;
        lastRegisterTime = System.currentTimeMillis();
        // The pushToken field is sent rather than a parameter, so the latest non-empty token
        // stored by setPushToken is used.
        registerToken(pushToken, traceId);
    }

    private void registerToken(String token, String traceId) {
        // The in-flight flag is cleared on both results, so the next registration need not wait
        // out the 3 seconds. An error of 0 counts as success; any other value is passed on as the
        // failure code.
        BindRequestClient.getInstance().registerToken(token, traceId, error -> {
            registeringToken = false;
            if (error == 0) {
                Logger2.debug(TAG, "registerToken success");
                notifyRegisterSuccess();
            } else {
                Logger2.warn(TAG, "registerToken failed, errorCode=" + error);
                notifyRegisterFailed(error);
            }
            return true;
        });
    }

    /**
     * DONE is set before the event is posted, so a subscriber that calls isLoggedIn sees true
     * while an account is cached. The sign check runs only when the "privacy_agreed" preference is
     * true, and it uses the cached access token and user id.
     */
    private void notifyRegisterSuccess() {
        status = LoginStatus.DONE;
        if (SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(), "privacy_agreed")) {
            SignService.getInstance().checkSign(accountInfo.getAccessToken(), AppContextHolder.getAppContext(),
                    accountInfo.getUserId());
        }
        EventBusHelper.postSticky(new AccountStateEvent(
                AccountStateEvent.LoginState.SUCCESS, accountInfo));
        reportResult(0);
    }

    /**
     * The status stays BEGIN_REGISTER on failure, so the next onGetToken or updateAccountInfo
     * registers again. The event carries the server error code, and the reported result is 7.
     */
    private void notifyRegisterFailed(int error) {
        AccountStateEvent event = new AccountStateEvent(
                AccountStateEvent.LoginState.FAIL, accountInfo);
        event.setCode(error);
        EventBusHelper.postSticky(event);
        reportResult(7);
    }

    private void unregisterAccountReceiver() {
        // The flag check matters because Android throws IllegalArgumentException when asked to
        // unregister a receiver that is not registered.
        if (accountReceiverRegistered) {
            AppContextHolder.getAppContext().unregisterReceiver(accountExitReceiver);
            accountReceiverRegistered = false;
            Logger2.info(TAG, "Account receiver is unregistered.");
        }
    }

    private void startHomeActivity() {
        Intent intent = new Intent(AppContextHolder.getAppContext(), HomeActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity. CLEAR_TOP removes any activities stacked above an existing
        // HomeActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getAppContext().startActivity(intent);
    }

    private void registerAccountReceiver() {
        // The flag is set before the receiver is actually registered. unregisterAccountReceiver
        // and repeated calls check only this flag.
        if (accountReceiverRegistered) {
            // 避免重复注册
            Logger2.warn(TAG, "Account receiver is already registered.");
            return;
        }
        accountReceiverRegistered = true;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.id.ACTION_REMOVE_ACCOUNT");
        // The account app sends this broadcast; from API 33 a receiver of other apps' broadcasts
        // must say it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.getAppContext().registerReceiver(accountExitReceiver, intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            AppContextHolder.getAppContext().registerReceiver(accountExitReceiver, intentFilter);
        }
        Logger2.info(TAG, "Account receiver is registered.");
    }

    /**
     * 登出后清除账号信息
     */
    public void clearAccountState() {
        // Status goes back to INIT, so the next token starts a fresh login. The members list is
        // emptied in place, which also empties any list a caller got earlier from getMembers. The
        // push token, cached user id, registration flags and receiver are left as they are.
        accountInfo = null;
        status = LoginStatus.INIT;
        if (members != null) {
            members.clear();
        }
        selectedAccountId = "";
        SharedPreferencesUtils.setStringValue(AppContextHolder.getAppContext(),
                "my_last_selected_account", "");
    }

    /**
     * 选择账号登陆
     */
    public void startLogin() {
        // START_LOGIN is set before the helper call, so a login success delivered afterwards finds
        // status past INIT and goes on to register the token.
        status = LoginStatus.START_LOGIN;
        hwAccountClient.loginWithAuthByAidl();
    }

    /**
     * 开启绑定信息加载
     */
    public void startLoadBindInfo(HwAccountHelper.DataListCallback listener) {
        // The new listener replaces any earlier one. It receives the list from membersCallback
        // only after members has been updated.
        accountListener = listener;
        requestMembersList();
    }

    /**
     * 开启成员列表信息加载
     */
    public void requestMembersList() {
        // Unlike the other requests in this class, the member-list request does not change
        // pendingRequestCount.
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "startLoadBindInfo -> requestMembersList traceId:" + traceId);
        BindRequestClient.getInstance().requestStudentList(traceId, membersCallback);
    }

    /**
     * 开启卡片信息加载
     */
    public void startLoadCardInfo() {
        // Members with an empty id or with appVersion "default" are skipped. Each remaining member
        // gets two push queries to the child device, then app list, app usage and phone usage
        // requests. Together these add 4 to pendingRequestCount: 1 + 1 + 2. Example: two eligible
        // members add 8.
        if (members == null || members.isEmpty()) {
            EventBusHelper.postSticky(new StatusEvent(-1));
            return;
        }
        for (BindingAccount child : members) {
            String studentId = child.getBindingUserId();
            if (TextUtils.isEmpty(studentId)) {
                Logger2.error(TAG, "startLoadCardInfo -> studentId null");
                continue;
            }
            String version = child.getAppVersion();
            if ("default".equals(version)) {
                Logger2.debug(TAG, "startLoadCardInfo -> old parent control version");
                continue;
            }

            //触发对端下发最新的数据统计信息
            CommonPushClient.getInstance().sendQueryStatPushMessage(studentId);
            CommonPushClient.getInstance().sendQueryAppListPushMessage(studentId);
            requestAppList(studentId);
            requestAppUsage(studentId);
            requestPhoneUsage(studentId);
        }
    }

    /**
     * 开启策略信息加载
     */
    public void startLoadStrategyInfo() {
        // There is no empty-id check here; only members whose appVersion is "default" are skipped.
        // Each other member gets one query for all the pipe-separated strategy types and adds 1 to
        // pendingRequestCount, before the request is sent.
        if (members == null || members.isEmpty()) {
            EventBusHelper.postSticky(new StatusEvent(-1));
            return;
        }
        for (BindingAccount child : members) {
            String version = child.getAppVersion();
            if ("default".equals(version)) {
                Logger2.debug(TAG, "startLoadStrategyInfo -> old parent control version");
                continue;
            }
            pendingRequestCount++;
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "startLoadStrategyInfo -> requestQueryStrategy traceId:" + traceId);
            strategyRequester.queryStrategy(child.getBindingUserId(),
                    "availableDuration|sleepTimes|appLimit|blackUrls|switch|geoFence|noOperation|restReminder|antiScam|locationAlert",
                    traceId, strategyCallback);
        }
    }

    /**
     * 发送请求，向成员手机请求应用列表
     */
    private void requestAppList(final String studentId) {
        // The PDU is built first but only used when the student has no stored app list. Otherwise
        // the stored data is reused: a pool task counts the request and rebuilds the icon cache.
        final AppListRequestPdu appListRequestPdu = new AppListRequestPdu();
        appListRequestPdu.buildDefaultPdu();
        appListRequestPdu.setDstUserId(studentId);
        if (AppListDbHelper.getInstance().isStudentAppListEmpty(studentId)) {
            pendingRequestCount++;
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestAppList -> request app list traceId:" + traceId);
            appListRequestPdu.setTraceId(traceId);
            requestSender.requestAppList(appListRequestPdu, appListCallback);
        } else {
            ThreadPoolManager.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    // This increment happens on a pool thread, so getPendingCount read right after
                    // startLoadCardInfo may not include it yet.
                    pendingRequestCount++;
                    cleanUninstalledApps(studentId);
                }
            });
        }
    }

    private void requestAppUsage(String studentId) {
        // Callers already filter empty ids, so this check only matters for other callers. App
        // usage is requested at seven-day granularity, and the counter goes up before the request
        // is sent.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "requestAppUsage -> get null accountInfo");
            return;
        }
        StatisticsRequestPdu statisticsRequestPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildAppUsageStatType(statisticsRequestPdu);
        StatReqPduBuilder.buildSevenDayStatGran(statisticsRequestPdu);
        statisticsRequestPdu.setDstUserId(studentId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "requestAppUsage -> request appUsage data traceId:" + traceId);
        statisticsRequestPdu.setTraceId(traceId);
        pendingRequestCount++;
        requestSender.requestStatistics(statisticsRequestPdu, appUsageCallback);
    }

    private void requestPhoneUsage(String studentId) {
        //手机使用时长分为今天和近7天两个信息
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "requestUsageStat -> get null accountInfo");
            return;
        }
        // Both requests go to phoneUsageCallback, and each adds 1 to the counter, so every student
        // with an id contributes 2 here.
        StatisticsRequestPdu statisticsRequestPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildPhoneUsageStatType(statisticsRequestPdu);
        StatReqPduBuilder.buildToDayStatGran(statisticsRequestPdu);
        statisticsRequestPdu.setDstUserId(studentId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "requestUsageStat -> request Today traceId:" + traceId);
        statisticsRequestPdu.setTraceId(traceId);
        pendingRequestCount++;
        requestSender.requestStatistics(statisticsRequestPdu, phoneUsageCallback);

        // 查询七天的
        StatisticsRequestPdu sevenDayRequestPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildPhoneUsageStatType(sevenDayRequestPdu);
        StatReqPduBuilder.buildSevenDayStatGran(sevenDayRequestPdu);
        sevenDayRequestPdu.setDstUserId(studentId);
        String sevenDayTraceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "requestUsageStat -> request seven day traceId:" + sevenDayTraceId);
        sevenDayRequestPdu.setTraceId(sevenDayTraceId);
        pendingRequestCount++;
        requestSender.requestStatistics(sevenDayRequestPdu, phoneUsageCallback);
    }

    /**
     * 清除未安装的应用
     * @param studentId 学生id
     */
    private void cleanUninstalledApps(String studentId) {
        // An empty or null package map posts StatusEvent(3) at once. Otherwise icons are loaded
        // for every package name, and StatusEvent(3) is posted when the LoadCounter reports that
        // loading has finished.
        Map<String, String> packageMap = AppListDbHelper.getInstance().getPackageNameMap(
                studentId, false);
        if (packageMap == null || packageMap.isEmpty()) {
            EventBusHelper.postSticky(new StatusEvent(3));
        } else {
            List<String> packages = new ArrayList<>(packageMap.keySet());
            AppListDbHelper.LoadCounter loadCounter = new AppListDbHelper.LoadCounter(
                    new AppListDbHelper.OnLoadFinishListener() {
                @Override
                public void onLoadFinished() {
                    EventBusHelper.postSticky(new StatusEvent(3));
                }
            });
            AppListDbHelper.getInstance().initIconCache(packages, loadCounter);
        }
    }

    private void notifyMembersLoaded(List<BindingAccount> members) {
        // Without a listener from startLoadBindInfo, the loaded list is only stored, not handed to
        // anyone.
        if (accountListener != null) {
            accountListener.onDataLoaded(members);
        }
    }

    /**
     * 设置当前选中的用户
     */
    public void setSelectedAccountId(String id) {
        // This is kept in memory only; unlike clearSelectedAccount, nothing is written to
        // preferences.
        selectedAccountId = id;
    }

    public void setCachedUserId(String id) {
        cachedUserId = id;
    }

    /**
     * 设置成员列表
     */
    public void setMembers(List<BindingAccount> members) {
        // The reference is stored as given, and null is accepted; a null list makes both loaders
        // post StatusEvent(-1).
        this.members = members;
    }

    /**
     * 清除选中用户信息
     */
    public void clearSelectedAccount() {
        // These are the same two steps that clearAccountState runs for the selection.
        selectedAccountId = "";
        SharedPreferencesUtils
                .setStringValue(AppContextHolder.getAppContext(),
                        "my_last_selected_account", "");
    }

    /**
     * 获取账号信息
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * 获取成员列表
     */
    public List<BindingAccount> getMembers() {
        // The live list is returned without a copy, so the caller sees clearAccountState's
        // in-place clearing and any later setMembers only if it calls again.
        return members;
    }

    /**
     * 获取当前选中的帐号
     */
    public String getSelectedAccountId() {
        // When the in-memory id is empty, the persisted "my_last_selected_account" value is
        // returned instead.
        if (TextUtils.isEmpty(selectedAccountId)) {
            return SharedPreferencesUtils.getStringValue(AppContextHolder.getAppContext(),
                    "my_last_selected_account");
        }
        return selectedAccountId;
    }

    /**
     * 获取缓存的用户Id
     */
    public String getCachedUserId() {
        // The fallback reads the same "my_last_selected_account" key as getSelectedAccountId.
        if (TextUtils.isEmpty(cachedUserId)) {
            return SharedPreferencesUtils.getStringValue(AppContextHolder.getAppContext(),
                    "my_last_selected_account");
        }
        return cachedUserId;
    }

    /**
     * 递减待处理数量
     */
    public void decrementPendingCount() {
        // This is a plain int with no locking. It is incremented on the caller's thread and, in
        // requestAppList, on a pool thread.
        pendingRequestCount--;
    }

    /**
     * 当前待处理的消息数量
     */
    public int getPendingCount() {
        return pendingRequestCount;
    }

    /**
     * 上报登录结果
     */
    public void reportResult(int result) {
        // Builds a one-entry map holding the result as a string and reports it under event
        // 800001321; this class passes 0 on success and 7 on failure.
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("result", String.valueOf(result));
        ReporterUtils.reportMap(800001321, map);
    }

    /**
     * 账号是否发生改变
     */
    public boolean isAccountChanged(AccountInfo info) {
        // A null info counts as a change; with no cached account the answer is false; otherwise a
        // null or different current id is a change. Example: cached "a" with info "a" gives false;
        // info "b" gives true.
        if (info == null) {
            return true;
        }
        if (accountInfo == null) {
            return false;
        }
        String currentUserId = accountInfo.getUserId();
        return currentUserId == null || !currentUserId.equals(info.getUserId());
    }

    /**
     * 登录状态枚举
     */
    enum LoginStatus {
        /**
         * 状态初始值
         */
        INIT,
        /**
         * 状态为已获取推送 Token
         */
        ON_TOKEN,
        /**
         * 状态为已启动登录
         */
        START_LOGIN,
        /**
         * 状态为已开始注册
         */
        BEGIN_REGISTER,
        /**
         * 状态为已结束，处于登录状态
         */
        DONE;
    }
}
