/*
 * Loads the selected child's usage statistics for the statistics screen. loadData takes the
 * selected account id, and queryUsageStat reads the stored usage tables on a ThreadPoolManager
 * thread. It posts a TimeLimitStatEvent for today and then one for the week. loadSuccess receives
 * each posted event on the main thread and passes it to StatusView.showStatus, so the view is
 * updated once or twice per load. If any weekly table is older than the start of today, a refresh
 * broadcast is sent instead of the week event.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.apptime.UsageStatHelper;
import com.hihonor.parentcontrol.parent.data.PhoneUsageTable;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.view.StatusView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 统计页面Presenter
 */
public class UsageStatPresenter extends BasePresenter {
    private static final String TAG = "UsageStatPresenter";

    private StatusView view;

    public UsageStatPresenter(StatusView view, Context context) {
        this.view = view;
    }

    /**
     * Returns true as soon as one non-null table has a cycle time before the start of today; null
     * entries are skipped and an empty list gives false. Example: if today starts at T, a table
     * with cycle time T-1 makes it true, while one with cycle time T does not.
     */
    private boolean hasStaleData(List<PhoneUsageTable> weekTableList) {
        for (PhoneUsageTable table : weekTableList) {
            if (table != null && table.getCycleTime() < TimeUtils.getTodayStartTime()) {
                return true;
            }
        }
        return false;
    }

    private void queryUsageStat(final String studentId) {
        // For an empty or null id, nothing is queried and no event is posted, so the view keeps
        // what it already shows.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.info(TAG, "queryUsageStat -> get empty studentId");
            return;
        }
        ThreadPoolManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                Logger2.info(TAG,
                        "queryUsageStat -> start query studentId:" + StringMasker.mask(studentId));
                // Granularity 1 gives the tables behind the event logged as today's; granularity 7
                // below gives those behind the week event.
                List<PhoneUsageTable> tables = PhoneUsageDbHelper.getInstance().
                        queryTablesByGranularity(studentId, 1);
                TimeLimitStatEvent todayEvent = UsageStatHelper.parseUsageStats(tables);
                Logger2.debug(TAG, "queryUsageStat -> post today event:" + todayEvent);
                // Today's event is posted before the weekly check, so the view receives it even
                // when the weekly data turns out to be stale.
                EventBusHelper.post(todayEvent);

                tables = PhoneUsageDbHelper.getInstance().
                        queryTablesByGranularity(studentId, 7);
                // Stale weekly data ends the task here. Only the refresh broadcast is sent, and no
                // week event follows.
                if (hasStaleData(tables)) {
                    Logger2.debug(TAG, "queryAppUsage -> db is too old, need refresh");
                    PhoneUsageDbHelper.getInstance().sendRefreshBroadcast();
                    return;
                }
                TimeLimitStatEvent weekEvent = UsageStatHelper.parseUsageStats(tables);
                Logger2.debug(TAG, "queryUsageStat -> post week event:" + weekEvent);
                EventBusHelper.post(weekEvent);
            }
        });
    }

    public void loadData() {
        Logger2.info(TAG, "loadData -> start load data");
        String studentId = AccountLoginClient.getInstance().getSelectedAccountId();
        queryUsageStat(studentId);
    }

    /**
     * Receives both the daily and the weekly event from the pool thread, moved to the main thread,
     * and shows each one as it arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadSuccess(TimeLimitStatEvent event) {
        Logger2.info(TAG, "loadSuccess -> load data success");
        view.showStatus(event);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
