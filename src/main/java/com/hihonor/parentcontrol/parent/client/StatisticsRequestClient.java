/*
 * Sends app-list and statistics requests for a child to MembersRequestAgent on ThreadPoolManager
 * and reports the replies through callbacks. Building the client registers a date-change receiver
 * on the application context and also registers RefreshStatisticReceiver, so the first getInstance
 * call starts this listening. On each date change both the phone usage and app usage tables are
 * told to update. The request methods only queue a task whose onResult maps the reply's result
 * code to the matching callback call.
 */
package com.hihonor.parentcontrol.parent.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.callback.AppListCallback;
import com.hihonor.parentcontrol.parent.callback.StatisticsCallback;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsResponsePdu;
import com.hihonor.parentcontrol.parent.agent.MembersRequestAgent;
import com.hihonor.parentcontrol.parent.receiver.RefreshStatisticReceiver;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 发送从设备实时统计的请求
 *
 */
public class StatisticsRequestClient {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built client.
     */
    private static volatile StatisticsRequestClient instance;

    private MembersRequestAgent membersAgent = null;

    private RefreshStatisticReceiver refreshReceiver = new RefreshStatisticReceiver();

    /**
     * Ignores null intents and any action other than ACTION_DATE_CHANGED. Both usage updates run
     * inside onReceive, one after the other.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                Logger2.debug("StatisticsRequestClient", "onReceive -> receive date change broadcast");
                // 日期变化时刷新使用统计数据
                PhoneUsageDbHelper.getInstance().updateUsageStatDb();
                AppUsageDbHelper.getInstance().updateUsageStatDb();
            }
        }
    };

    /**
     * Registration happens in the constructor, so each client that is built registers both
     * receivers again.
     */
    public StatisticsRequestClient() {
        membersAgent = new MembersRequestAgent();
        registerDateReceiver();
    }

    /**
     * 获取单例对象
     *
     */
    public static StatisticsRequestClient getInstance() {
        if (instance == null) {
            // The lock is LocationRequestClient.class, the same monitor
            // LocationRequestClient.getInstance uses, so creating either client waits for the
            // other.
            synchronized (LocationRequestClient.class) {
                if (instance == null) {
                    instance = new StatisticsRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * The receiver is registered without a handler, so Android calls onReceive on the main thread,
     * where the database updates then run.
     */
    private void registerDateReceiver() {
        IntentFilter dateChangeFilter = new IntentFilter();
        dateChangeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        AppContextHolder.getAppContext().registerReceiver(dateChangedReceiver,
                dateChangeFilter);
        refreshReceiver.register();
    }

    /**
     * Always returns true because the task is only queued; the outcome comes back only through the
     * callback.
     */
    public boolean requestAppList(AppListRequestPdu request, AppListCallback callback) {
        AppListTask task = new AppListTask(request, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
        return true;
    }

    public boolean requestStatistics(StatisticsRequestPdu request, StatisticsCallback callback) {
        StatisticsTask task = new StatisticsTask(request, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
        return true;
    }

    private class AppListTask extends BaseTask<AppListResponsePdu> {
        AppListRequestPdu request;

        AppListCallback callback;

        AppListTask(AppListRequestPdu request, AppListCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onResult(AppListResponsePdu result) {
            // With no callback nothing is reported. If the result or the request is null,
            // onError(7) is called, since the request is needed for its destination user id. Code
            // 0 passes that id and the whole response to onAppListLoaded; any other code goes to
            // onError unchanged.
            if (callback != null) {
                if (result == null || request == null) {
                    Logger2.error("StatisticsRequestClient", "AppListResponsePdu result null or request null");
                    callback.onError(7);
                } else {
                    if (0 == result.getResultCode()) {
                        callback.onAppListLoaded(request.getDstUserId(), result);
                    } else {
                        callback.onError(result.getResultCode());
                    }
                }
            }
        }

        @Override
        public AppListResponsePdu run() {
            // run does not check request; the null check happens only later, in onResult.
            return membersAgent.requestAppList(request);
        }
    }

    private class StatisticsTask extends BaseTask<StatisticsResponsePdu> {
        StatisticsRequestPdu request;

        StatisticsCallback callback;

        StatisticsTask(StatisticsRequestPdu request, StatisticsCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onResult(StatisticsResponsePdu result) {
            // Failures go to onStatisticsCount, not to a separate error method. When the result or
            // request is missing it gets an empty user id and code 7, and otherwise the
            // destination user id and the reply's code. Example: a reply with code 2 for user X
            // gives onStatisticsCount(X, 2), while code 0 gives onStatisticsLoaded(X, statistics).
            if (callback != null) {
                if (result == null || request == null) {
                    Logger2.error("StatisticsRequestClient", "StatisticsResponsePdu result null or request null");
                    callback.onStatisticsCount("", 7);
                } else {
                    if (0 == result.getResultCode()) {
                        callback.onStatisticsLoaded(request.getDstUserId(), result.getStatistics());
                    } else {
                        callback.onStatisticsCount(request.getDstUserId(), result.getResultCode());
                    }
                }
            }
        }

        @Override
        public StatisticsResponsePdu run() {
            // The request is passed to the agent unchecked, and the reply it returns goes to
            // onResult.
            return membersAgent.requestStatistics(request);
        }
    }
}
