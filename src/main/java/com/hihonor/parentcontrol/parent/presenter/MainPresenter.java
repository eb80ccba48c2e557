/*
 * Runs the parent's main screen for the bound child accounts. It keeps an in-memory list of
 * children and the index of the selected one, and fills that list from the server or from the
 * session cache. For the selected child it sends requests for phone usage, app usage, app list,
 * location, strategy and messages. Each usage or app-list response is written to a database helper
 * under the QueryStatCardDataTask class lock. A sticky StatRepResponseEvent then loops back
 * through statReportSuccess, which starts a background query task that redraws the cards. Numbered
 * Handler messages carry timeouts and refresh signals to the hosting screen. Methods that read the
 * selected child do nothing until bindAccounts has been filled.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.MessageHelper;
import com.hihonor.parentcontrol.parent.apptime.NotificationHelper;
import com.hihonor.parentcontrol.parent.apptime.RefreshHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.AppListCallback;
import com.hihonor.parentcontrol.parent.callback.ChartCallback;
import com.hihonor.parentcontrol.parent.callback.LocationCallback;
import com.hihonor.parentcontrol.parent.callback.StatisticsCallback;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.callback.StudentListCallback;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.client.CommonPushClient;
import com.hihonor.parentcontrol.parent.client.LocationRequestClient;
import com.hihonor.parentcontrol.parent.client.StatisticsRequestClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppInstalledInfo;
import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatReqPduBuilder;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsRequestPdu;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.AuthResultEvent;
import com.hihonor.parentcontrol.parent.event.BindSuccessEvent;
import com.hihonor.parentcontrol.parent.event.IconLoadFinishEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.event.TripleStringEvent;
import com.hihonor.parentcontrol.parent.event.ValueEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.task.QueryStatCardDataTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.view.AppListView;
import com.hihonor.parentcontrol.parent.ui.activity.AboutActivity;
import com.hihonor.parentcontrol.parent.ui.activity.AddOtherAccountActivity;
import com.hihonor.parentcontrol.parent.ui.activity.BindAccountGuideActivity;
import com.hihonor.parentcontrol.parent.ui.activity.IntroduceActivity;
import com.hihonor.parentcontrol.parent.ui.activity.StudentAccountInfoActivity;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.MapUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter between the main screen's AppListView and the request clients, database helpers and
 * EventBus. Callbacks and subscribers all work on the shared bindAccounts list and
 * currentChildIndex.
 */
public class MainPresenter extends BasePresenter {
    private static final String TAG = "MainPresenter";
    /**
     * Receives every UI update. Callbacks that may arrive off the main thread go through
     * view.runOnUi.
     */
    private AppListView view;
    /**
     * Same singleton as AccountLoginClient.getInstance(), assigned in the constructor. It holds
     * the member list and the selected account id that getCurrentAccountId reads.
     */
    private AccountLoginClient accountSession;
    /**
     * Ordered children of the logged-in parent; the order sets the switching and "next child"
     * order. updateBindAccount and updateBindAccountFromCache replace it whole, bindSuccess
     * appends to it and unbindSuccess removes from it.
     */
    private List<BindingAccount> bindAccounts = new ArrayList<>();
    private Context context;
    /**
     * Index into bindAccounts for the child on screen. It can be stale after the list changes, so
     * getCurrentChild and the start/switch methods bounds-check it before use.
     */
    private int currentChildIndex = 0;
    private LocationRequestClient locationClient;
    private StatisticsRequestClient statisticsClient;
    /**
     * Supplied by the owner screen. This presenter only posts numbered messages to it (100 to 107)
     * and removes 104 and 107 by child id.
     */
    private Handler handler;
    /**
     * Per-student refresh bookkeeping, keyed by part names "appUsage", "usageStat", "strategy" and
     * "requestLocation". sendRefreshMessage asks it whether every part for the selected child has
     * finished.
     */
    private RefreshHelper statusTracker;
    /**
     * When true, an empty phone-usage response returns without posting the follow-up query event,
     * so no card redraw is triggered for it.
     */
    private boolean phoneUsageFallback = false;
    /**
     * Same rule as phoneUsageFallback, applied to empty app-usage responses.
     */
    private boolean appUsageFallback = false;

    /**
     * Answer to the student-list request. A non-empty list rebuilds bindAccounts first, because
     * the card, strategy and message steps that follow locate the selected child through
     * getCurrentChild. An empty or null list only clears the cached selected id.
     */
    private StudentListCallback membersCallback = new StudentListCallback() {
        @Override
        public void onStudentsLoaded(List<StudentInfo> studentInfos) {
            if (studentInfos == null || studentInfos.size() == 0) {
                Logger2.warn(TAG, "onMembers -> null");
                cacheAccountUid("");
                return;
            }
            updateBindAccount(studentInfos);
            handleUpdateCards();
            handleUpdateStrategy(false);
            handleUpdateMessage();
        }

        @Override
        public void onError(int errorCode) {
            Logger2.error(TAG, "mOnMembersInterface onError -> errorCode is " + errorCode);
            // Only error 200005 is acted on. It drops the cached members and the selection, then
            // blanks the detail area and hides the more menu on the UI thread; every other code is
            // only logged.
            if (errorCode == 200005) {
                AccountLoginClient.getInstance().setMembers(null);
                AccountLoginClient.getInstance().clearSelectedAccount();
                view.runOnUi(() -> {
                    view.showAppDetail(null);
                });
                view.runOnUi(() -> {
                    view.hideMore();
                });
            }
        }
    };

    /**
     * Stores the child's installed and uninstalled apps, each tagged with the requesting userId.
     * It then posts StatRepResponseEvent(0, 1), which statReportSuccess turns into queryByType and
     * a fresh card query from the database.
     */
    private AppListCallback appListCallback = new AppListCallback() {
        @Override
        public void onAppListLoaded(String userId, AppListResponsePdu responsePdu) {
            List<AppInstalledInfo> appInfoList = responsePdu.getAppListInfo();
            // An empty installed list ends the call before the uninstalled list is read, so
            // uninstalled entries are saved only alongside at least one installed entry.
            if (appInfoList == null || appInfoList.isEmpty()) {
                Logger2.error(TAG, "mOnGetAppList -> get empty appListInfo");
                return;
            }
            // All three response callbacks lock on this class object. Their database writes and
            // the event posted afterwards therefore run one callback at a time.
            synchronized (QueryStatCardDataTask.class) {
                Logger2.info(TAG, "mOnGetAppList onResponse -> appListInfo.size:" + appInfoList.size());
                for (AppInstalledInfo appInstalledInfo : appInfoList) {
                    if (appInstalledInfo == null) {
                        Logger2.warn(TAG, "mOnGetAppList onResponse -> get null statistic info");
                        continue;
                    }
                    appInstalledInfo.setStudentId(userId);
                    AppListDbHelper.getInstance().saveInstalledApps(appInstalledInfo);
                }
                List<AppInstalledInfo> uninstalledAppInfoList = responsePdu.getUninstalledAppListInfo();
                if (uninstalledAppInfoList != null && !uninstalledAppInfoList.isEmpty()) {
                    for (AppInstalledInfo uninstalledApp : uninstalledAppInfoList) {
                        if (uninstalledApp == null) {
                            Logger2.warn(TAG, "mOnGetAppList onResponse -> get null statistic info");
                            continue;
                        }
                        uninstalledApp.setStudentId(userId);
                        AppListDbHelper.getInstance().saveUninstalledApps(uninstalledApp);
                    }
                }
                EventBusHelper.post(new StatRepResponseEvent(0, 1));
            }
        }

        @Override
        public void onError(int errorCode) {
            Logger2.error(TAG, "mOnGetAppList onError -> code:" + errorCode);
        }
    };

    /**
     * Handles the seven-day app-usage response. The refresh flag is set to done before the payload
     * is checked, so an empty answer still counts toward a finished refresh.
     */
    private StatisticsCallback appUsageCallback = new StatisticsCallback() {
        @Override
        public void onStatisticsLoaded(String userId, List<StatisticsInfo> statisticsInfos) {
            statusTracker.updateRefreshState(userId, "appUsage", true);
            sendRefreshMessage();
            synchronized (QueryStatCardDataTask.class) {
                if (statisticsInfos == null || statisticsInfos.isEmpty()) {
                    Logger2.error(TAG, "mOnGetAppUsage onResponse -> get empty statistics, query old data");
                    // With the fallback flag set, an empty answer stops here and posts nothing;
                    // without it, the query event is posted anyway so the cards redraw from older
                    // stored data.
                    if (appUsageFallback) {
                        return;
                    }
                    EventBusHelper.post(new StatRepResponseEvent(0, 1));
                    return;
                }
                Logger2.info(TAG, "mOnGetAppUsage onResponse -> statistics.size:" + statisticsInfos.size());
                for (StatisticsInfo statisticsInfo : statisticsInfos) {
                    if (statisticsInfo == null) {
                        Logger2.warn(TAG, "mOnGetAppUsage onResponse -> get null statistic info");
                        continue;
                    }
                    statisticsInfo.setStudentId(userId);
                    AppUsageDbHelper.getInstance().saveUsageStatInfo(statisticsInfo);
                }
                // Count 1 in the event sends statReportSuccess to queryByType(1), which submits
                // the same card task as count 0.
                EventBusHelper.post(new StatRepResponseEvent(0, 1));
            }
        }

        // Failure path: the part is marked as not refreshed, but sendRefreshMessage is still
        // called so the refresh state is re-checked.
        @Override
        public void onStatisticsCount(String userId, int errorCode) {
            Logger2.error(TAG, "mOnGetAppUsage onError -> code:" + errorCode);
            statusTracker.updateRefreshState(userId, "appUsage", false);
            sendRefreshMessage();
        }
    };

    /**
     * Receives both the today and the seven-day phone-usage responses, because requestUsageStat
     * passes this callback to both requests. Each response sets the "usageStat" flag and posts its
     * own StatRepResponseEvent(0, 0).
     */
    private StatisticsCallback phoneUsageCallback = new StatisticsCallback() {
        @Override
        public void onStatisticsLoaded(String userId, List<StatisticsInfo> statisticsInfos) {
            statusTracker.updateRefreshState(userId, "usageStat", true);
            sendRefreshMessage();
            synchronized (QueryStatCardDataTask.class) {
                if (statisticsInfos == null || statisticsInfos.isEmpty()) {
                    Logger2.error(TAG, "mOnGetPhoneUsage onResponse -> get empty statistics, query old data");
                    if (phoneUsageFallback) {
                        return;
                    }
                    EventBusHelper.post(new StatRepResponseEvent(0, 0));
                    return;
                }
                Logger2.info(TAG, "mOnGetPhoneUsage onResponse -> statistics.size:" + statisticsInfos.size());
                for (StatisticsInfo statisticsInfo : statisticsInfos) {
                    if (statisticsInfo == null) {
                        Logger2.warn(TAG, "mOnGetPhoneUsage onResponse -> get null statistic info");
                        continue;
                    }
                    statisticsInfo.setStudentId(userId);
                    PhoneUsageDbHelper.getInstance().saveUsageStatInfo(statisticsInfo);
                }
                EventBusHelper.post(new StatRepResponseEvent(0, 0));
            }
        }

        @Override
        public void onStatisticsCount(String userId, int errorCode) {
            Logger2.error(TAG, "mOnGetPhoneUsage onError -> code:" + errorCode);
            statusTracker.updateRefreshState(userId, "usageStat", false);
            sendRefreshMessage();
        }
    };

    /**
     * Result sink for QueryStatCardDataTask. Chart data arrives off the main thread and is handed
     * to the view through runOnUi; errors are only logged.
     */
    private ChartCallback statCardCallback = new ChartCallback() {
        @Override
        public void onError(int errorCode) {
            Logger2.error(TAG, "onQueryStatCardDataFail -> errorCode:" + errorCode);
        }

        @Override
        public void onChartData(TimeLimitEvent timeLimitEvent, AppUsageListEvent appUsageListEvent) {
            Logger2.info(TAG, "onQueryStatCardDataSuccess.");
            view.runOnUi(() -> {
                view.showLimitUsage(timeLimitEvent, appUsageListEvent);
            });
        }
    };

    /**
     * Given to every QueryStatCardDataTask. When the app list load finishes it shows the empty
     * state on the UI thread.
     */
    private AppListDbHelper.OnLoadFinishListener refreshListener = new AppListDbHelper.OnLoadFinishListener() {
        @Override
        public void onLoadFinished() {
            view.runOnUi(() -> {
                view.showEmptyState();
            });
        }
    };

    /**
     * Stores the view, context and handler, and caches the singleton clients and refresh tracker.
     * No request is sent until initBindMembers or an event handler runs.
     */
    public MainPresenter(AppListView view, Context context, Handler handler) {
        this.view = view;
        this.context = context;
        accountSession = AccountLoginClient.getInstance();
        this.handler = handler;
        locationClient = LocationRequestClient.getInstance();
        statisticsClient = StatisticsRequestClient.getInstance();
        statusTracker = RefreshHelper.getInstance();
    }


    /**
     * Cache-only card refresh used at startup: no network request, just a card task with
     * forceRefresh false for the selected child. It is skipped for a missing child, an empty id or
     * a child whose app version is "default".
     */
    private void updateCardsFromCache() {
        BindingAccount child = getCurrentChild();
        if (child == null) {
            Logger2.error(TAG, "handleUpdateCardsFromCache -> get null present child account info");
            return;
        }

        String studentId = child.getBindingUserId();
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "handleUpdateCardsFromCache -> get empty student id");
            return;
        }
        if (!isChildVersionOk(studentId)) {
            Logger2.debug(TAG, "handleUpdateCardsFromCache -> child version old");
            return;
        }
        submitStatTask(studentId, false);
    }

    private boolean isLocationCacheTimedOut(String studentId) {
        return LocationDbHelper.getInstance().isCacheTimedOut(studentId);
    }

    /**
     * True once the tracker reports every part for the selected child finished. This gates the
     * delayed message 100.
     */
    private boolean isStatusRefreshEnabled() {
        return statusTracker.isRefreshFinished(getCurrentAccountId());
    }

    /**
     * Target of StatRepResponseEvent with stat 0. Types 0 and 1 both rebuild the cards from the
     * database for the selected child. Example: phoneUsageCallback posts (0, 0), so
     * statReportSuccess calls queryByType(0) and submitStatTask(id, false).
     */
    private void queryByType(int type) {
        BindingAccount child = getCurrentChild();
        if (child == null) {
            Logger2.error(TAG, "queryByType -> accountInfo null.");
            return;
        }

        String studentId = child.getBindingUserId();
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryByType -> studentId null.");
            return;
        }

        switch (type) {
            case 0:
            case 1:
                submitStatTask(studentId, false);
                break;
            default:
                Logger2.error(TAG, "queryByType -> get unknow type code:" + type);
        }
    }

    /**
     * Runs after unbindSuccess has removed the child. With no children left it clears the
     * selection, sends message 102 and resets the limit and usage cards to empty events. Otherwise
     * it selects the first remaining child, redraws it, and posts both query events (counts 1 and
     * 0) so its cards reload from the database.
     */
    private void handleUnbindCompleted() {
        if (bindAccounts.size() == 0) {
            Logger2.debug(TAG, "unbindSuccess, mBindAccounts.size() == 0");
            //更新解绑时默认清除用户数据和定位数据
            view.showAppDetail(null);
            cacheAccountUid("");
            handler.sendEmptyMessage(102);
            //更新解绑时默认清除用户数据和定位数据
            view.showLimit(new TimeLimitEvent(true));
            view.showUsage(new AppUsageListEvent());
            view.hideMore();
        } else {
            Logger2.debug(TAG, "unbindSuccess, mBindAccounts.size() != 0");
            //解绑时重新加载默认账号数据
            currentChildIndex = 0;
            if (currentChildIndex >= 0) {
                if (currentChildIndex < bindAccounts.size()) {
                    String accountId = bindAccounts.get(currentChildIndex).getBindingUserId();
                    cacheAccountUid(accountId);
                    view.showAppData(bindAccounts.get(currentChildIndex));
                    view.showAppDetail(bindAccounts.get(currentChildIndex));
                    view.updateAppData(null);
                    EventBusHelper.post(new StatRepResponseEvent(0, 1));
                    EventBusHelper.post(new StatRepResponseEvent(0, 0));
                    refreshChildLocation(accountId);
                }
            }
        }
    }


    /**
     * Sends a new location request only when the cached location for this child has timed out.
     * showUser runs in both cases so the view redraws from whatever is cached.
     */
    private void refreshChildLocation(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "refreshChildLocationWithCacheByUsrId -> get invalid studentId");
            return;
        }
        if (isLocationCacheTimedOut(studentId)) {
            Logger2.info(TAG, "refreshChildLocationWithCacheByUsrId -> request location");
            requestMemberLocation(studentId);
            view.showUser(studentId);
        } else {
            view.showUser(studentId);
        }
    }

    /**
     * Sends the number of bound children as the "count" parameter of a numeric report event.
     */
    private void reportChildCount(int childCount) {
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("count", String.valueOf(childCount));
        ReporterUtils.reportMap(800001127, params);
    }

    /**
     * Reports strategy query outcome and elapsed milliseconds. Example: begin 1000 and current
     * time 1350 give time "350". Manual refreshes use a different event id from automatic ones.
     */
    private void reportStrategyResult(long begin, boolean result, boolean isManual) {
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("result", String.valueOf(result));
        long end = System.currentTimeMillis();
        String time = String.valueOf(end - begin);
        params.put("time", time);
        int reportEvent = isManual ? 800001329 : 800001330;
        ReporterUtils.reportMap(reportEvent, params);
    }

    /**
     * Builds a default app-list PDU addressed to the child, with a fresh trace id for log
     * correlation. The reply goes to appListCallback.
     */
    private void requestAppList(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "requestAppList -> get null accountInfo");
            return;
        }

        if (statisticsClient == null) {
            Logger2.error(TAG, "requestAppList -> get null mStatisticsRequestClient");
            return;
        }

        AppListRequestPdu pdu = new AppListRequestPdu();
        pdu.buildDefaultPdu();
        pdu.setDstUserId(studentId);
        String traceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "requestAppList -> request app list traceId:" + traceId);
        pdu.setTraceId(traceId);
        statisticsClient.requestAppList(pdu, appListCallback);
    }

    /**
     * Requests seven-day app-usage statistics for the child; the reply goes to appUsageCallback.
     */
    private void requestAppUsage(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "requestAppUsage -> get null accountInfo");
            return;
        }

        if (statisticsClient == null) {
            Logger2.error(TAG, "requestAppUsage -> get null mStatisticsRequestClient");
            return;
        }

        StatisticsRequestPdu statisticsRequestPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildAppUsageStatType(statisticsRequestPdu);
        StatReqPduBuilder.buildSevenDayStatGran(statisticsRequestPdu);
        statisticsRequestPdu.setDstUserId(studentId);
        String traceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "requestAppUsage -> request appUsage data traceId:" + traceId);
        statisticsRequestPdu.setTraceId(traceId);
        statisticsClient.requestStatistics(statisticsRequestPdu, appUsageCallback);
    }

    /**
     * Target of StatRepResponseEvent with stat 1: 0 for phone usage, 1 for app usage, 2 for app
     * list. It always uses the currently selected child, not an id from the event. An empty id is
     * rejected inside each request method.
     */
    private void requestByType(int type) {
        String studentId = getCurrentAccountId();
        switch (type) {
            case 0:
                requestUsageStat(studentId);
                break;
            case 1:
                requestAppUsage(studentId);
                break;
            case 2:
                requestAppList(studentId);
                break;
            default:
                Logger2.error(TAG, "requestByType -> get unknow type code:" + type);
        }
    }

    /**
     * Takes a child position and starts up to two asynchronous jobs. A reverse geocode caches the
     * simple and detailed address and sends message 105 with the userId. A static map request
     * caches the bitmap and sends message 101.
     */
    private void requestStaticMap(final String userId, final String longitude, final String latitude) {
        Logger2.info(TAG, "requestStaticMap -> begin");
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            Logger2.warn(TAG, "requestStaticMap -> null para");
            return;
        }
        double longitudeDouble = Double.parseDouble(longitude);
        double latitudeDouble = Double.parseDouble(latitude);
        // Both coordinates within 0.0001 of zero count as no position. Example: "0.00005" and
        // "0.00002" are skipped, while "0.00005" and "30.5" go ahead.
        if (Math.abs(longitudeDouble) < 0.0001 && Math.abs(latitudeDouble) < 0.0001) {
            Logger2.warn(TAG, "requestStaticMap -> null para");
            return;
        }
        try {
            // The geocoder takes latitude before longitude, the reverse of this method's parameter
            // order. Message 105 is sent only when an address came back.
            new AMapGeocoder().reverseGeocode(context, Double.parseDouble(latitude), Double.parseDouble(longitude),
                    data -> {
                        if (data != null) {
                            LocationDbHelper.getInstance().saveCacheAddress(userId, data.getSimpleAddress());
                            LocationDbHelper.getInstance().saveCacheAddressAlt(userId, data.getDetailAddress());
                            Message msg = handler.obtainMessage(105);
                            msg.obj = userId;
                            handler.sendMessage(msg);
                        }
                    });
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "requestStaticMap -> NumberFormatException");
        }
        // The version check comes after the geocode, so a child whose app version is "default"
        // still gets an address but no map image; showUser redraws it with the cached data.
        if (!isChildVersionOk(userId)) {
            view.showUser(userId);
            return;
        }
        MapUtils.MapCallback callback = new MapUtils.MapCallback() {
            @Override
            public void onMapLoaded(Bitmap bitmap) {
                Logger2.debug(TAG, "onGetMap");
                if (bitmap != null) {
                    LocationDbHelper.getInstance().saveCacheBitmap(userId, bitmap);
                } else {
                    Logger2.error(TAG, "get map fail!");
                }
                // Sent even when the bitmap is null, so the screen is told the map request ended
                // whether or not an image was cached.
                Message msg = handler.obtainMessage(101);
                msg.obj = userId;
                handler.sendMessage(msg);
            }
        };
        MapUtils.requestStaticMap(longitude, latitude, callback);
    }

    /**
     * Sends two phone-usage requests for the child, one for today and one for the last seven days.
     * Each has its own trace id, and both replies go to phoneUsageCallback.
     */
    private void requestUsageStat(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "requestUsageStat -> get null accountInfo");
            return;
        }

        if (statisticsClient == null) {
            Logger2.error(TAG, "requestUsageStat -> get null mStatisticsRequestClient");
            return;
        }
        StatisticsRequestPdu todayPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildPhoneUsageStatType(todayPdu);
        StatReqPduBuilder.buildToDayStatGran(todayPdu);
        todayPdu.setDstUserId(studentId);
        String todayTraceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "requestUsageStat -> request Today traceId:" + todayTraceId);
        todayPdu.setTraceId(todayTraceId);
        statisticsClient.requestStatistics(todayPdu, phoneUsageCallback);

        StatisticsRequestPdu sevenDayPdu = new StatisticsRequestPdu();
        StatReqPduBuilder.buildPhoneUsageStatType(sevenDayPdu);
        StatReqPduBuilder.buildSevenDayStatGran(sevenDayPdu);
        sevenDayPdu.setDstUserId(studentId);
        String sevenDayTraceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "requestUsageStat -> request seven day traceId:" + sevenDayTraceId);
        sevenDayPdu.setTraceId(sevenDayTraceId);
        statisticsClient.requestStatistics(sevenDayPdu, phoneUsageCallback);
    }

    /**
     * Schedules message 100 one second later, and only when every tracked refresh part for the
     * selected child is finished. Each response callback calls this, so the message normally
     * follows the last of them.
     */
    private void sendRefreshMessage() {
        if (handler == null) {
            Logger2.error(TAG, "sendRefreshMessage -> mHandler null");
            return;
        }
        if (isStatusRefreshEnabled()) {
            handler.sendEmptyMessageDelayed(100, 1000L);
        }
    }

    /**
     * Non-cancelable dialog shown when the child limit is reached. Only the button closes it.
     */
    private void showBindFullDialog() {
        Logger2.info(TAG, "showBindFullDialog enter.");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.bind_full_alert_title));
        // The quantity 2 picks the plural form and also fills the format argument, matching the
        // limit of two children checked in startAddAccount.
        builder.setMessage(context.getResources().getQuantityString(R.plurals.bind_full_alert_message, 2, 2));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.bind_full_alert_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    Logger2.info(TAG, "showBindFullDialog -> click and dismiss.");
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * One step of the retry cycle that asks a child to report its state, tracked in the child's
     * unread count. Each call under 3 adds one, marks sourceType 1, schedules message 107 with the
     * child id ten seconds later, and sends a state-query push. Example: counts 0, 1 and 2 each
     * trigger a push; at 3 the cycle is cleared instead.
     */
    private void repeatRequestChild(BindingAccount child) {
        int unreadCount = child.getUnreadCount();
        if (unreadCount < 3) {
            Logger2.info(TAG, "repeat request child id : " + StringMasker.maskId(child.getBindingUserId()));
            unreadCount += 1;
            child.setUnreadCount(unreadCount);
            child.setSourceType(1);
            Message msg = handler.obtainMessage(107);
            msg.obj = child.getBindingUserId();
            handler.sendMessageDelayed(msg, 10000L);
            CommonPushClient.getInstance().sendQueryStatePushMessage(child.getBindingUserId());
        } else {
            clearRepeatRequest(child);
        }
    }

    /**
     * Merges server student data with local state. The bind status comes from the local database,
     * and the avatar bitmap is downloaded and decoded in the calling thread. The result replaces
     * the in-memory list, the session members and the stored table; then a status and location
     * request is sent for each child.
     */
    private void updateBindAccount(List<StudentInfo> bindStudentInfo) {
        if (bindStudentInfo == null || bindStudentInfo.size() == 0) {
            Logger2.warn(TAG, "updateBindAccount -> bindStudentInfo null parameter");
            return;
        }
        Logger2.info(TAG, "updateBindAccount -> account size " + bindStudentInfo.size());
        AccountInfo parentAccount = AccountLoginClient.getInstance().getAccountInfo();
        String parentId = "";
        if (parentAccount != null) {
            parentId = parentAccount.getUserId();
        }
        // The new list is built completely before bindAccounts is cleared and refilled, so the
        // list is never replaced with half-built entries.
        List<BindingAccount> tempBindAccounts = new ArrayList<>(0);
        for (StudentInfo student : bindStudentInfo) {
            BindingAccount account = new BindingAccount(student);
            // 存储本次登录的家长id
            account.setParentUserId(parentId);
            // 读取绑定缓存
            account.setBindStatus(BindAccountDbHelper.getInstance().getBindStatus(account.getBindingUserId()));
            account.setIcon(CommonUtils.getBitmapDataFromUrl(account.getIconUrl()));
            account.setAvatarBitmap(CommonUtils.decodeBitmap(account.getIcon()));
            tempBindAccounts.add(account);
        }
        bindAccounts.clear();
        bindAccounts.addAll(tempBindAccounts);
        // set local cache
        accountSession.setMembers(tempBindAccounts);
        BindAccountDbHelper.getInstance().replaceAll(tempBindAccounts);

        for (BindingAccount item : bindAccounts) {
            // request child state
            requestChildStatus(item.getBindingUserId(), false);
            requestMemberLocation(item.getBindingUserId());
        }
        // The member list touches views, so it is posted to the UI thread.
        view.runOnUi(() -> {
            updateMemberList();
        });
    }

    /**
     * Stores the selected child id both in shared preferences and in the session. An empty string
     * clears the selection.
     */
    private void cacheAccountUid(String accountId) {
        Logger2.info(TAG, "cacheAccountUid -> studentId: " + StringMasker.maskId(accountId));
        SharedPreferencesUtils.setStringValue(context, "my_last_selected_account", accountId);
        accountSession.setSelectedAccountId(accountId);
    }

    /**
     * Startup path using the session's members. Nothing is written back to the database, and
     * updateMemberList runs on the caller's thread.
     */
    private void updateBindAccountFromCache(List<BindingAccount> bindingAccounts) {
        Logger2.debug(TAG, "updateBindAccountFromCache -> account size " + bindingAccounts.size());
        bindAccounts.clear();
        bindAccounts.addAll(bindingAccounts);
        for (BindingAccount item : bindAccounts) {
            // request child state
            requestChildStatus(item.getBindingUserId(), false);
            requestMemberLocation(item.getBindingUserId());
        }
        updateMemberList();
    }

    private void cacheAccountUserName(String userName) {
        Logger2.debug(TAG, "cacheAccountUserName: " + StringMasker.maskName(userName));
        accountSession.setCachedUserId(userName);
    }

    /**
     * Restores the selection by stored id, falling back to index 0 when it is absent, then caches
     * that child's id and name. It also fills the secondary slot with the next child, wrapping
     * around. Example: three children with index 2 selected put index 0 in the slot; a single
     * child puts null there.
     */
    private void updateMemberList() {
        Logger2.debug(TAG, "updateMemberList start");
        if (bindAccounts == null || bindAccounts.size() <= 0) {
            view.showAppDetail(null);
        } else {
            int index = findCurrentChildIndex();
            currentChildIndex = index;
            // Not reached with findCurrentChildIndex's results, which always lie within the list
            // here. The guard keeps get() from throwing if that changes.
            if (currentChildIndex >= bindAccounts.size()) {
                Logger2.error(TAG, "currentChild inde out of bounds");
                return;
            } else if (currentChildIndex < 0) {
                Logger2.error(TAG, "currentChild inde out of bounds");
                return;
            }
            cacheAccountUid(bindAccounts.get(currentChildIndex).getBindingUserId());
            cacheAccountUserName(bindAccounts.get(currentChildIndex).getUserName());

            view.showAppDetail(bindAccounts.get(currentChildIndex));
            view.showAppData(bindAccounts.get(currentChildIndex));
            if (bindAccounts.size() > 1) {
                int nextIndex = index + 1;
                if (nextIndex >= bindAccounts.size()) {
                    nextIndex = 0;
                }
                view.updateAppData(bindAccounts.get(nextIndex));
            } else {
                view.updateAppData(null);
            }
            reportChildCount(bindAccounts.size());
        }
        view.showMore();

    }

    /**
     * Ends the retry cycle started by repeatRequestChild: it resets the unread count and
     * sourceType to 0 and drops the pending message 107 posted with this child's id.
     */
    private void clearRepeatRequest(BindingAccount child) {
        Logger2.info(TAG, "clear repeat quest child: " + StringMasker.maskId(child.getBindingUserId()));
        child.setSourceType(0);
        child.setUnreadCount(0);
        handler.removeMessages(107, child.getBindingUserId());
    }

    /**
     * Queues a background card query for the child. forceRefresh is true only when switching
     * children.
     */
    private void submitStatTask(String userId, boolean forceRefresh) {
        QueryStatCardDataTask queryStatCardDataTask = new QueryStatCardDataTask(userId, statCardCallback, refreshListener, forceRefresh);
        ThreadPoolManager.getInstance().submitTask(queryStatCardDataTask, queryStatCardDataTask);
    }

    /**
     * Removes every locally stored trace of the child: app times, groups, app lists, usage stats,
     * alert and daily time rules, deactivation rules, browser domains, and the bind record with
     * its preferences.
     */
    private void deleteDbByUserId(String bindStudentId) {
        Logger2.info(TAG, "deleteDbByUserId -> unbindSuccess delete db");
        AppTimeProviderHelper.clearAppTimesForStudent(context, bindStudentId);
        GroupInfoProviderHelper.deleteAllStudentId(context, bindStudentId);
        AppListDbHelper.getInstance().deleteByStudentId(bindStudentId);
        PhoneUsageDbHelper.getInstance().deleteByStudentId(bindStudentId);
        AppUsageDbHelper.getInstance().deleteByStudentId(bindStudentId);
        AlertRuleDbHelper.getInstance().deleteRulesByUserId(context, bindStudentId);
        DailyTimeRuleDbHelper.getInstance().deleteByStudentId(bindStudentId);
        // 清除本地勾选的禁用功能
        if (accountSession.getAccountInfo() != null) {
            String parentId = accountSession.getAccountInfo().getUserId();
            DeactivationTimeProviderHelper.getInstance().deleteRuleByUid(context, parentId, bindStudentId);
            BrowserUtils.deleteAllDomains(parentId, bindStudentId);
        }
        BindAccountDbHelper.getInstance().deleteByBindingUserId(bindStudentId);
        BindAccountDbHelper.getInstance().removePrefs(bindStudentId);

    }

    /**
     * 获取当前用户id
     *
     * @return 当前用户id
     */
    public static String getCurrentAccountId() {
        return AccountLoginClient.getInstance().getSelectedAccountId();
    }

    /**
     * Finds the index of the selected account in the bind list.
     *
     * @return index of the selected account, or 0 if it is not found
     */
    private int findCurrentChildIndex() {
        String selectedAccountId = getCurrentAccountId();
        if (TextUtils.isEmpty(selectedAccountId)) {
            return 0;
        }
        if (bindAccounts == null || bindAccounts.size() == 0) {
            return 0;
        }
        // Example: with bindAccounts [A, B] and B selected, the loop returns 1.
        int index = 0;
        int len = bindAccounts.size();
        for (; index < len; index++) {
            if (selectedAccountId.equals(bindAccounts.get(index).getBindingUserId())) {
                return index;
            }
        }
        // 未找到默认返回第一个。
        return 0;
    }

    /**
     * Returns null for an empty list or an out-of-range index. Callers take null to mean there is
     * nothing to do.
     */
    private BindingAccount getCurrentChild() {
        if (bindAccounts == null || bindAccounts.isEmpty()) {
            Logger2.error(TAG, "handleUpdateCards -> find no bind account");
            return null;
        }

        if (currentChildIndex < 0 || currentChildIndex >= bindAccounts.size()) {
            Logger2.error(TAG, "handleUpdateCards -> get illegal child index");
            return null;
        }
        return bindAccounts.get(currentChildIndex);
    }

    /**
     * Full network refresh of the selected child's cards. It sends a push asking the child to
     * report statistics, then requests phone usage, app usage, location and the app list, and
     * finally sends message 102. Children whose app version is "default" are skipped.
     */
    public void handleUpdateCards() {
        BindingAccount child = getCurrentChild();
        if (child == null) {
            Logger2.error(TAG, "handleUpdateCards -> get null present child account info");
            return;
        }
        String studentId = child.getBindingUserId();
        if (!isChildVersionOk(studentId)) {
            Logger2.debug(TAG, "handleUpdateCards -> child version old");
            return;
        }
        CommonPushClient.getInstance().sendQueryStatPushMessage(studentId);

        requestUsageStat(studentId);
        requestAppUsage(studentId);
        requestMemberLocation(studentId);
        requestAppList(studentId);

        Logger2.info(TAG, "handleUpdateCards -> sendEmptyMessage");
        handler.sendEmptyMessage(102);
    }

    /**
     * Needs both a selected child and a logged-in parent. The message update itself is done by a
     * MessageHelper built for the child's id.
     */
    public void handleUpdateMessage() {
        Logger2.info(TAG, "handleUpdateMessage");
        BindingAccount child = getCurrentChild();
        AccountInfo parent = accountSession.getAccountInfo();
        if (child == null || parent == null) {
            Logger2.error(TAG, "handleUpdateMessage -> get null account info");
            return;
        }
        if (!isChildVersionOk(child.getBindingUserId())) {
            Logger2.error(TAG, "handleUpdateMessage -> child version old");
            return;
        }
        String studentId = child.getBindingUserId();
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "handleUpdateMessage -> studentId id is empty.");
            return;
        }

        MessageHelper helper = new MessageHelper(context, studentId);
        helper.updateStdMessage();
    }

    /**
     * Queries the strategy types named in the pipe-separated list for the selected child. Time is
     * measured from before the request so the report covers the full round trip. The parent
     * captured here is used later when the response is applied.
     */
    public void handleUpdateStrategy(boolean isManual) {
        Logger2.info(TAG, "handleUpdateStrategy -> isManual: " + isManual);

        BindingAccount child = getCurrentChild();
        AccountInfo parent = accountSession.getAccountInfo();
        if (child == null || parent == null) {
            Logger2.error(TAG, "handleUpdateStrategy -> get null account info");
            return;
        }
        if (!isChildVersionOk(child.getBindingUserId())) {
            Logger2.debug(TAG, "handleUpdateStrategy -> child version old");
            return;
        }
        long currentTime = System.currentTimeMillis();

        String traceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "handleUpdateStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().queryStrategy(child.getBindingUserId(),
                "availableDuration|sleepTimes|appLimit|blackUrls|switch|geoFence|noOperation|restReminder|antiScam|locationAlert",
                traceId, new StrategyCallback() {
                    @Override
                    public void onStrategiesLoaded(List<StrategyInfo> strategyList, String userId) {
                        // The strategy flag is marked done before the null check, so even a null
                        // response completes the refresh tracking.
                        statusTracker.updateRefreshState(userId, "strategy", true);
                        sendRefreshMessage();
                        if (strategyList == null || userId == null) {
                            Logger2.warn(TAG, "IOnGetStrategy null parameter");
                            return;
                        }
                        // Each strategy is applied in turn, then the time-rule default check runs
                        // over the whole list. Message 106 tells the screen to redraw.
                        StrategyLoadHelper loadHelper = new StrategyLoadHelper(
                                parent.getUserId(), userId, context);
                        for (StrategyInfo strategyInfo : strategyList) {
                            loadHelper.applyStrategy(strategyInfo);
                        }
                        loadHelper.checkIsDefaultTimeRule(strategyList, userId);
                        if (handler != null) {
                            handler.sendEmptyMessage(106);
                        }
                        reportStrategyResult(currentTime, true, isManual);
                    }

                    @Override
                    public void onStrategyCount(int errorCode, String userId) {
                        Logger2.warn(TAG, "handleUpdateStrategy -> error:" + errorCode);
                        // On failure, the contract config is set to defaults for this child, and
                        // the refresh flag is set to false before the refresh check.
                        ContractUtils.setDefaultConfig(userId, true);
                        statusTracker.updateRefreshState(userId, "strategy", false);
                        sendRefreshMessage();
                        reportStrategyResult(currentTime, false, isManual);
                    }
                });
    }

    /**
     * Manual state query for the selected child. It passes isQuery true so a retry cycle already
     * in progress is not restarted.
     */
    public void handleUpdateStudentState() {
        BindingAccount child = getCurrentChild();
        if (child == null) {
            Logger2.error(TAG, "handleUpdateStudentState -> get null present child account info");
            return;
        }
        if (!isChildVersionOk(child.getBindingUserId())) {
            Logger2.debug(TAG, "handleUpdateStudentState -> child version old");
            return;
        }

        requestChildStatus(child.getBindingUserId(), true);
    }

    /**
     * Without the onCreate flag the student list is always fetched from the server. At creation, a
     * null member cache only sets the "isFirstQuery" preference, a non-empty cache draws from
     * cache without network, and an empty cache triggers a login followed by the list fetch.
     */
    public void initBindMembers(boolean isFromOnCreate) {
        Logger2.info(TAG, "initBindMembers -> isInit:" + isFromOnCreate);
        if (!isFromOnCreate) {
            final String traceId = TraceIdGenerator.generateTraceId();
            Logger2.info(TAG, "initBindMembers -> requestMembersList traceId:" + traceId);
            BindRequestClient.getInstance().requestStudentList(traceId, membersCallback);
            return;
        }
        List<BindingAccount> membersList = accountSession.getMembers();
        if (membersList == null) {
            SharedPreferencesUtils.setBooleanValue(context, "isFirstQuery", true);
            Logger2.info(TAG, "initBindMembers -> bind relation empty.");
        } else {
            if (!membersList.isEmpty()) { // use cache to draw view
                updateBindAccountFromCache(membersList);
                updateCardsFromCache();
                handleUpdateMessage();
            } else {
                // first auto login
                HwAccountHelper helper = new HwAccountHelper(false);
                helper.loginByUserIdWithCallback(new HwAccountHelper.LoginResultCallback() {
                    @Override
                    public void onLoginResult(AccountInfo acc, int loginState) {
                        // The list is only fetched when loginState is 0; any other state leaves
                        // the screen as it is.
                        if (loginState == 0) {
                            final String traceId = TraceIdGenerator.generateTraceId();
                            Logger2.info(TAG, "onLoginSuccess -> init requestMembersList traceId:" + traceId);
                            BindRequestClient.getInstance().requestStudentList(traceId, membersCallback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false only when a bound child with this id reports app version "default". An empty
     * id, a null list or an unknown id returns true.
     */
    public boolean isChildVersionOk(String accountId) {
        if (TextUtils.isEmpty(accountId) || bindAccounts == null) {
            return true;
        }
        for (BindingAccount account : bindAccounts) {
            if (accountId.equals(account.getBindingUserId())) {
                if ("default".equals(account.getAppVersion())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Before requesting, it schedules message 103 with the id in a "userId" bundle to fire 60
     * seconds later, and resets the child's location cache entry with false. Nothing is sent if
     * locationClient is null.
     */
    public void requestMemberLocation(String studentId) {
        Logger2.info(TAG, "requestMemberLocation start, studentId: " + StringMasker.maskId(studentId));
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "null user id, cannot request location");
            return;
        }
        if (locationClient != null) {
            Message msg = handler.obtainMessage(103);
            Bundle data = new Bundle();
            data.putString("userId", studentId);
            msg.setData(data);
            handler.sendMessageDelayed(msg, 60000L);
            LocationDbHelper.getInstance().resetCacheEntry(studentId, false);
            String traceId = TraceIdGenerator.generateTraceId();
            Logger2.info(TAG, "requestMemberLocation -> requestMembersLocation traceId:" + traceId);
            // LocationCallback has two methods, so it takes an anonymous class: result code 0
            // arrives as onLocationsLoaded, any other code as isLocationEnabled.
            locationClient.requestLocations(studentId, traceId, new LocationCallback() {
                @Override
                public void onLocationsLoaded(List<LocationsInfo> locations) {
                    Logger2.info(TAG, "request location success, code:" + 0);
                    // 设置状态为true
                    statusTracker.updateRefreshState(studentId, "requestLocation", true);
                    sendRefreshMessage();
                }

                @Override
                public boolean isLocationEnabled(int errCode) {
                    Logger2.error(TAG, "err code:" + errCode);
                    return false;
                }
            });
        }
    }

    /**
     * Starts or continues the state query for one child. When isQuery is true and a cycle is
     * running (sourceType 1), it returns without doing anything.
     */
    public void requestChildStatus(final String bindUserId, boolean isQuery) {
        for (BindingAccount account : bindAccounts) {
            String id = account.getBindingUserId();
            if (id == null) {
                continue;
            }
            if (!id.equals(bindUserId)) {
                continue;
            }
            if (isQuery) {
                // 如果正在重复请求，则不再启动
                if (account.getSourceType() == 1) {
                    Logger2.info(TAG, "repeat request child status has started.");
                    return;
                }
            }
            // This increments the unread count before the checks below, so the first call sees a
            // count of 1 and goes on to schedule message 104.
            repeatRequestChild(account);

            int bindStatus = account.getBindStatus();
            // Statuses 1 and 3 stay as they are; any other status goes up by one. Example: 0
            // becomes 1 and 2 becomes 3.
            if (bindStatus != 1 && bindStatus != 3) {
                bindStatus += 1;
                account.setBindStatus(bindStatus);
            }
            account.setVisible(true);
            // From the second attempt of a cycle on, message 104 is not rescheduled, leaving the
            // one set by the first attempt in place.
            if (account.getUnreadCount() > 1) {
                Logger2.info(TAG, "refresh the page from the first push message. "
                        + StringMasker.maskId(account.getBindingUserId()));
                return;
            }

            Message msg = handler.obtainMessage(104);
            msg.obj = id;
            // Any earlier 104 for this id is removed first, so only one 60-second status timeout
            // is pending per child.
            handler.removeMessages(104, id);
            handler.sendMessageDelayed(msg, 60000L);
            break;
        }
    }

    /**
     * Clears the tracker's flags for the selected child before a new round of requests.
     */
    public void resetRefreshState() {
        statusTracker.resetRefreshState(getCurrentAccountId());
    }

    public void setAppUsageFallback(boolean appUsageFallback) {
        this.appUsageFallback = appUsageFallback;
    }

    /**
     * Sticky and delivered on the main thread. It appends a minimal account holding only the new
     * id, makes it the selection, updates session members, then runs the card and strategy
     * refreshes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void bindSuccess(BindSuccessEvent event) {
        if (event == null) {
            Logger2.error(TAG, "bindSuccess -> null parameter");
            return;
        }
        Logger2.info(TAG, "bindSuccess -> " + event.toString());
        BindingAccount account = new BindingAccount();
        account.setBindingUserId(event.getUserId());
        cacheAccountUid(event.getUserId());
        bindAccounts.add(account);
        // Finds the first entry with the new id, which is the one just appended unless the id was
        // already in the list.
        currentChildIndex = findCurrentChildIndex();
        if (accountSession != null && accountSession.getAccountInfo() != null) {
            Logger2.info(TAG, "bindSuccess -> parentId: " +
                    StringMasker.maskId(accountSession.getAccountInfo().getUserId()));
        }
        AccountLoginClient.getInstance().setMembers(bindAccounts);
        //request update app list, strategy and statistic data
        handleUpdateCards();
        handleUpdateStrategy(false);
        // Removing the sticky event keeps it from being delivered again on the next registration.
        EventBusHelper.removeSticky(BindSuccessEvent.class);
        String traceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "bindSuccess -> sendContentRatingPushMessage traceId:" + traceId);
        ContentRatingUtils.sendContentRatingPushMessage(traceId);
    }

    public void setIsSupportContractFunc(String bindUserId) {
        if (TextUtils.isEmpty(bindUserId) || bindAccounts == null) {
            return;
        }
        for (BindingAccount account : bindAccounts) {
            if (bindUserId.equals(account.getBindingUserId())) {
                String version = account.getAppVersion();
                Logger2.debug(TAG, "isChildVersionNew AppVersion: " + version);
                int versionCompareResult = CommonUtils.compareVersion(version, "10.1.1.412");
                if (versionCompareResult == 1) {
                    ContractUtils.setVersionMatch(bindUserId, true);
                    Logger2.debug(TAG, "setIsSupportContractFunc version matched");
                    return;
                } else {
                    ContractUtils.setVersionMatch(bindUserId, false);
                    Logger2.debug(TAG, "setIsSupportContractFunc version not matched");
                }
            }

        }
    }

    public void setPhoneUsageFallback(boolean phoneUsageFallback) {
        this.phoneUsageFallback = phoneUsageFallback;
    }

    public void startAboutActivity() {
        Logger2.info(TAG, "start AboutActivity.");
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the detail page with the selected child's id. It does nothing when there are no
     * children and only logs when the index is out of range.
     */
    public void startAccountDetailsActivity() {
        Logger2.info(TAG, "start StudentAccountInfoActivity.");
        if (bindAccounts.size() == 0) {
            return;
        }
        if (currentChildIndex < bindAccounts.size() && currentChildIndex >= 0) {
            Intent intent = new Intent(context, StudentAccountInfoActivity.class);
            intent.putExtra("intent_user_id", bindAccounts.get(currentChildIndex).getBindingUserId());
            context.startActivity(intent);
        } else {
            Logger2.debug(TAG, "startAccountDetailsActivity -> mBindAccounts get mCurrentChild failed");
        }
    }

    /**
     * Branches on the number of children. With none, it opens the simplified bind guide; with two
     * or more, it shows the limit dialog and reports error code 4; with exactly one, it opens the
     * add-another-account page carrying the first child's id.
     */
    public void startAddAccount() {
        if (bindAccounts == null || bindAccounts.size() == 0) {
            // 当没有绑定孩子时，执行简化流程
            startBindAccountGuideActivity(true);
            return;
        }
        // 当已经绑定了孩子，弹出绑多个孩子的选择
        if (bindAccounts.size() >= 2) {
            showBindFullDialog();
            LinkedHashMap<String, String> params = ReporterUtils.newParams();
            params.put("errorCode", String.valueOf(4));
            ReporterUtils.reportMapWithContext(context, 800001128, params);
            return;
        }
        Intent beginIntent = new Intent(context, AddOtherAccountActivity.class);
        beginIntent.putExtra("intent_user_id", bindAccounts.get(0).getBindingUserId());
        context.startActivity(beginIntent);
        return;
    }

    public void startBindAccountGuideActivity(boolean isFromPopMenu) {
        Logger2.info(TAG, "start BindAccountTmpGuideActivity.");
        Intent intent = new Intent(context, BindAccountGuideActivity.class);
        intent.putExtra("is_from_pop_menu", isFromPopMenu);
        context.startActivity(intent);
    }

    public void startIntroduceActivity() {
        Logger2.info(TAG, "start IntroduceActivity.");
        Intent intent = new Intent(context, IntroduceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keyed by getParentAccountId, which returns the session's selected account id.
     */
    public boolean isStatusFlagSet() {
        return BindAccountDbHelper.getInstance().isStatusFlagSet(getParentAccountId());
    }

    public boolean supportsRestReminder() {
        return BindAccountDbHelper.getInstance().supportsRestReminder(getParentAccountId());
    }

    /**
     * Moves the selection to the next child, wrapping to 0. Example: with two children at index 1
     * it goes to 0, and index 1 fills the secondary slot. Cards are rebuilt with forceRefresh
     * true, and the content-rating push is sent only for children that pass the version check.
     */
    public void switchChild() {
        if (bindAccounts.size() < 2) {
            Logger2.warn(TAG, "beginSwitchChild but non other child exist");
            return;
        }
        currentChildIndex += 1;
        if (currentChildIndex >= bindAccounts.size()) {
            currentChildIndex = 0;
        }
        if (currentChildIndex >= 0) {
            if (currentChildIndex < bindAccounts.size()) {
                BindingAccount toAccount = bindAccounts.get(currentChildIndex);
                String accountId = bindAccounts.get(currentChildIndex).getBindingUserId();
                if (accountSession != null && accountSession.getAccountInfo() != null) {
                    String parentId = accountSession.getAccountInfo().getUserId();
                    Logger2.info(TAG, "switchChild -> studentId:" +
                            StringMasker.maskId(accountId) + " parentId: " + StringMasker.maskId(parentId));
                }
                cacheAccountUid(accountId);
                view.showAppDetail(toAccount);

                int nextIndex = currentChildIndex + 1;
                if (nextIndex >= bindAccounts.size()) {
                    nextIndex = 0;
                }
                view.updateAppData(bindAccounts.get(nextIndex));
                view.showAppData(toAccount);
                // Location is refreshed before the version check, so even a "default"-version
                // child gets its location redrawn.
                refreshChildLocation(accountId);
                if (isChildVersionOk(accountId)) {
                    submitStatTask(accountId, true);
                    String traceId = TraceIdGenerator.generateTraceId();
                    Logger2.info(TAG, "switchChild -> sendContentRatingPushMessage traceId:" + traceId);
                    ContentRatingUtils.sendContentRatingPushMessage(traceId);
                }
            }
        }
        view.showMore();
    }

    /**
     * Sticky position result where the token acts as the child's user id. On success the account
     * name and id are passed as longitude and latitude. On failure message 103 is sent at once,
     * with the same "userId" bundle the delayed location timeout uses.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDetailPosition(AuthResultEvent event) {
        Logger2.debug(TAG, "onDetailPosition -> begin");
        if (event == null || TextUtils.isEmpty(event.getToken())) {
            Logger2.warn(TAG, "onDetailPosition -> event null");
            EventBusHelper.removeSticky(AuthResultEvent.class);
            return;
        }
        if (event.isSuccess()) {
            requestStaticMap(event.getToken(), event.getAccountName(), event.getAccountId());
        } else {
            Message msg = handler.obtainMessage(103);
            Bundle data = new Bundle();
            data.putString("userId", event.getToken());
            msg.setData(data);
            handler.sendMessage(msg);
        }
        EventBusHelper.removeSticky(AuthResultEvent.class);
    }

    /**
     * The event's id, name and type are passed as user id, longitude and latitude. An empty id
     * returns without removing the sticky event; the empty event posted by unbindSuccess takes
     * this path.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetChildPosition(TripleStringEvent event) {
        Logger2.debug(TAG, "onGetChildPosition -> receive RemotePositioningEvent");
        if (event == null || TextUtils.isEmpty(event.getId())) {
            Logger2.warn(TAG, "onGetChildPosition -> skip the message");
            return;
        }
        requestStaticMap(event.getId(), event.getName(), event.getType());
        EventBusHelper.removeSticky(TripleStringEvent.class);
    }

    /**
     * The event size is the result code. On 0, with a value naming "availableDuration", the
     * remaining time for today is parsed from the event name for the logged-in parent and shown on
     * the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStrategyGenerate(TaggedValueEvent event) {
        if (event == null) {
            Logger2.error(TAG, "handleUpdateCards -> get null StrategyGenerateEvent");
            EventBusHelper.removeSticky(TaggedValueEvent.class);
            return;
        }
        int resultCode = event.getSize();
        String name = event.getValue();
        if (resultCode == 0) {
            if (name != null && name.contains("availableDuration")) {
                long todaySurplus = DailyTimeRuleDbHelper.getInstance().parseTodayTime(
                        AccountLoginClient.getInstance().getAccountInfo().getUserId(), event.getName());
                view.runOnUi(() -> {
                    view.setTime(todaySurplus);
                });
            }
            Logger2.debug(TAG, "onStrategyGenerate -> success " + name);
        }
        EventBusHelper.removeSticky(TaggedValueEvent.class);
    }

    /**
     * Handles the child's state reply: it stops the retry cycle, sets status 0 and saves it, sets
     * visibility from the event, and cancels the pending 104 timeout. The card is redrawn only if
     * this child is the one selected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStudentState(ValueEvent event) {
        if (event == null || TextUtils.isEmpty(event.getName())) {
            Logger2.warn(TAG, "onStudentState -> null event data.");
            return;
        }
        for (BindingAccount account : bindAccounts) {
            String id = account.getBindingUserId();
            if (id == null) {
                continue;
            }
            if (!id.equals(event.getName())) {
                continue;
            }
            Logger2.info(TAG, "receive child report to stop repeat request: " +
                    StringMasker.maskId(account.getBindingUserId()));
            clearRepeatRequest(account);
            account.setBindStatus(0);
            //更新数据库中子女的当前状态
            BindAccountDbHelper.getInstance().insertOrUpdate(account);
            account.setVisible(event.isEnabled());
            if (id.equals(getCurrentAccountId())) {
                view.showAppData(account);
            }
            handler.removeMessages(104, id);
            break;
        }
        EventBusHelper.removeSticky(ValueEvent.class);
    }

    /**
     * Not sticky, so only icons loaded while registered reach the view; events with no package
     * name or icon are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIcon(IconLoadFinishEvent iconLoadFinishEvent) {
        if (iconLoadFinishEvent == null || TextUtils.isEmpty(iconLoadFinishEvent.getPackageName())
                || iconLoadFinishEvent.getIcon() == null) {
            return;
        }
        Logger2.info(TAG, "limit refreshIcon  iconLoadFinishEvent->" + iconLoadFinishEvent.toString());
        String name = iconLoadFinishEvent.getPackageName();
        Drawable icon = iconLoadFinishEvent.getIcon();
        view.setAppIconView(name, icon);
    }

    /**
     * Route for the usage and app-list loop. Stat 0 rebuilds cards through queryByType and leaves
     * the sticky event in place. Stat 1 sends a network request through requestByType and then
     * removes the sticky event. Any other stat is only logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void statReportSuccess(StatRepResponseEvent event) {
        if (event == null) {
            Logger2.error(TAG, "statReportSuccess -> get null event");
            return;
        }
        int statCode = event.getStat();
        switch (statCode) {
            case 0:
                Logger2.debug(TAG, "statReportSuccess -> get query event");
                queryByType(event.getCount());
                break;
            case 1:
                Logger2.debug(TAG, "statReportSuccess -> get requests event");
                requestByType(event.getCount());
                EventBusHelper.removeSticky(StatRepResponseEvent.class);
                break;
            default:
                Logger2.warn(TAG, "statReportSuccess -> get unknown stat code");
        }
    }

    /**
     * Sticky unbind notice carrying the child's id. The matching child's local data and location
     * records are deleted, it leaves the in-memory list and session members, and its location
     * cache, strategy version cache and refresh state are cleared.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void unbindSuccess(StringEvent event) {
        Logger2.info(TAG, "unbindSuccess -> begin");
        if (event == null || TextUtils.isEmpty(event.getText())) {
            Logger2.warn(TAG, "unbindSuccess -> null event data");
            return;
        }
        int listSize = bindAccounts.size();
        if (listSize <= 0) {
            Logger2.warn(TAG, "unbindSuccess -> no bind account");
            return;
        }
        String unbindId = event.getText();
        for (int i = 0; i < listSize; i++) {
            if (bindAccounts.get(i).getBindingUserId().equals(unbindId)) {
                currentChildIndex = i;
                deleteDbByUserId(unbindId);
                if (accountSession.getAccountInfo() != null) {
                    LocationDbHelper.getInstance().deleteByParentAndUser(
                            accountSession.getAccountInfo().getUserId(), unbindId);
                } else {
                    Logger2.warn(TAG, "unbindSuccess deleteByUid but accountInfo is null");
                }
                bindAccounts.remove(currentChildIndex);

                AccountLoginClient.getInstance().setMembers(bindAccounts);

                LocationDbHelper.getInstance().resetCacheEntry(unbindId, true);
                StrategyRequestClient.getInstance().removeVersionCache(unbindId);
                statusTracker.clearRefreshState(unbindId);
                break;
            }

            // Checked after the match test, so a match at the last index breaks out before this
            // return.
            if (i == listSize - 1) {
                Logger2.warn(TAG, "unbindSuccess -> no unbind usrId");
                return;
            }
        }
        // Reached only when a child was removed. It resets the contract flags, cancels
        // notification 1007 and reselects through handleUnbindCompleted. An empty
        // TripleStringEvent is posted sticky as the position event.
        ContractUtils.resetContractFlags(unbindId);
        NotificationHelper.cancelNotification(context, null, 1007);

        handleUnbindCompleted();

        view.showMore();
        Logger2.debug(TAG, "unbindSuccess postSticky RemotePositioningEvent");
        EventBusHelper.postSticky(new TripleStringEvent());
        EventBusHelper.removeSticky(StringEvent.class);
    }

    /**
     * Returns the session's selected account id, the same value getCurrentAccountId reads.
     */
    public String getParentAccountId() {
        return accountSession.getSelectedAccountId();
    }

    /**
     * Falls back to the current date-time string when the tracker has no time stored for the
     * selected child.
     */
    public String getRefreshTime() {
        String timeString = statusTracker.getRefreshValue(getCurrentAccountId());
        return TextUtils.isEmpty(timeString) ? TimeUtils.getCurrentDateTimeString() : timeString;
    }

    public int getRuleVersion() {
        return BindAccountDbHelper.getInstance().getRuleVersion(getParentAccountId());
    }

    /**
     * Sets status 2 for the matching child, saves it and redraws its card. Unlike onStudentState
     * it leaves the retry cycle and pending messages alone.
     */
    public void handleQueryStudentStateTimeOut(String usrId) {
        if (TextUtils.isEmpty(usrId)) {
            Logger2.warn(TAG, "handleQueryStudentStateTimeOut -> usrId null");
            return;
        }
        Logger2.info(TAG, "handleQueryStudentStateTimeOut -> begin");
        for (BindingAccount account : bindAccounts) {
            String id = account.getBindingUserId();
            if (id == null) {
                continue;
            }
            if (!id.equals(usrId)) {
                continue;
            }
            account.setBindStatus(2);
            //更新数据库中子女的当前状态
            BindAccountDbHelper.getInstance().insertOrUpdate(account);
            view.showAppData(account);
            break;
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
