package com.hihonor.parentcontrol.parent.presenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.apptime.AppUsageHelper;
import com.hihonor.parentcontrol.parent.data.AppUsageTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.IconLoadFinishEvent;
import com.hihonor.parentcontrol.parent.event.UsageStatEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.view.AppIconView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AppUsagePresenter
 */
public class AppUsagePresenter extends BasePresenter {
    private static final String TAG = "AppUsagePresenter";
    private AppIconView view;
    /**
     * Shared by both parse calls in queryAppUsage. When its loads finish, the view list is
     * refreshed with setIconCount(0).
     */
    private AppListDbHelper.LoadCounter iconLoader = new AppListDbHelper.LoadCounter(
            new AppListDbHelper.OnLoadFinishListener() {
                @Override
                public void onLoadFinished() {
                    view.setIconCount(0);
                }
            });

    public AppUsagePresenter(AppIconView view) {
        this.view = view;
    }

    /**
     * 查询app使用情况统计
     */
    private void queryAppUsage(final String studentId) {
        // An empty id returns without posting anything, as does an empty query result below, so
        // the view keeps what it shows.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.info(TAG, "queryAppUsage -> get empty studentId");
            return;
        }
        // Queried on a pool thread. The result comes back as a UsageStatEvent, which loadSuccess
        // receives on the main thread.
        ThreadPoolManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                Logger2.info(TAG, "queryAppUsage -> start query studentId:" + StringMasker.mask(studentId));
                final List<AppUsageTable> stats = AppUsageDbHelper.getInstance().queryByStudentId(studentId);
                if (stats == null || stats.isEmpty()) {
                    Logger2.warn(TAG, "queryAppUsage -> no data in db");
                    return;
                }
                Map<String, String> appMap = AppListDbHelper.getInstance().getPackageNameMap(studentId, true);
                // Integer.MAX_VALUE as the limit keeps every app. The call with 0 becomes the
                // previous stats and the call with 7 the current stats.
                AppUsageListEvent allUsageEvent = AppUsageHelper
                        .parseTopNAppList(stats, appMap, Integer.MAX_VALUE, 0, iconLoader);
                AppUsageListEvent weekUsageEvent = AppUsageHelper
                        .parseTopNAppList(stats, appMap, Integer.MAX_VALUE, 7, iconLoader);
                UsageStatEvent usageStatEvent = new UsageStatEvent(0);
                usageStatEvent.setPreviousStats(allUsageEvent);
                usageStatEvent.setCurrentStats(weekUsageEvent);
                EventBusHelper.post(usageStatEvent);
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData() {
        Logger2.debug(TAG, "loadData -> start load data");
        String studentId = AccountLoginClient.getInstance().getSelectedAccountId();
        queryAppUsage(studentId);
    }

    /**
     * 加载完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadSuccess(UsageStatEvent usageStatEvent) {
        Logger2.debug(TAG, "loadSuccess -> load data success");
        view.showScreen(usageStatEvent);
    }

    /**
     * 处理图标刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIcon(IconLoadFinishEvent iconLoadFinishEvent) {
        // Events missing a package name or an icon are dropped.
        if (iconLoadFinishEvent == null || TextUtils.isEmpty(iconLoadFinishEvent.getPackageName())
                || iconLoadFinishEvent.getIcon() == null) {
            return;
        }
        Logger2.info(TAG, "limit refreshIcon  iconLoadFinishEvent->" + iconLoadFinishEvent.toString());
        String packageName = iconLoadFinishEvent.getPackageName();
        Drawable drawable = iconLoadFinishEvent.getIcon();

        view.setAppIcon(packageName, drawable);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
