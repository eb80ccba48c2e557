/*
 * Builds app lists for the selected account from ManageAppHelper's visible apps, each filled with
 * usage time and time-limit status. getInstance refreshes the singleton's userId on every call.
 * getAppInfoByTypeList picks the full list or a union of filtered groups, reports failure for bad
 * input or an empty result, and otherwise reports once names and icons finish loading. The full
 * list is cached per account under a lock.
 */
package com.hihonor.parentcontrol.parent.usecase;

import android.content.Context;

import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.ManageAppHelper;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.AppTime;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Local data source for getting app list.
 */
public class LocalAppInfoDataSource implements AppInfoDataSource {
    private static final String TAG = "GetAppInfoDataSource";

    private static volatile LocalAppInfoDataSource instance;

    private final Object lock = new Object();
    private List<AppInfo> cachedAppInfos;
    private String cachedUserId;
    /**
     * The account id used for every query. Each getInstance call overwrites it, so all holders of
     * the instance use the id from the latest call.
     */
    private String userId;

    private LocalAppInfoDataSource() {

    }

    /**
     * get instance.
     *
     * @return LocalAppInfoDataSource instance.
     */
    public static synchronized LocalAppInfoDataSource getInstance() {
        if (instance == null) {
            instance = new LocalAppInfoDataSource();
        }
        instance.userId = AccountLoginClient.getInstance().getSelectedAccountId();
        return instance;
    }

    @Override
    public void getAppInfoByTypeList(List<Integer> typeList, Context context, final LoadCallback callback) {
        List<AppInfo> result = null;
        if (context == null) {
            Logger2.error(TAG, "getAppInfoByTypeList -> context is null!");
        } else if (typeList == null || typeList.size() == 0) {
            Logger2.error(TAG, "getAppInfoByTypeList -> typeList is null!");
        } else if (typeList.contains(0)) {
            // type 0 and type 4 both load the full app list
            result = getAllAppInfo(context, 0);
        } else if (typeList.contains(4)) {
            // Type 4 also loads the full list but always queries again, since only type 0 may
            // reuse the cache.
            result = getAllAppInfo(context, 4);
        } else {
            // Example: [1, 3] gives third-party apps followed by launcher apps. Any list
            // containing 0 or 4 never reaches this branch.
            result = filterAppInfosByType(typeList, context);
        }
        // Failure covers a null context, an empty or null type list and an empty or null result. A
        // null callback means nothing is reported.
        if (result == null || result.size() == 0) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        final List<AppInfo> loadedApps = result;
        AppListDbHelper.OnLoadFinishListener listener = new AppListDbHelper.OnLoadFinishListener() {
            @Override
            public void onLoadFinished() {
                if (callback != null) {
                    callback.onLoaded(loadedApps);
                }
            }
        };
        // ManageAppHelper gets a copy of the list, while the callback receives the original list
        // once the LoadCounter's listener fires.
        ManageAppHelper.loadAppNameAndIcon(context, new ArrayList<>(result), new AppListDbHelper.LoadCounter(listener));
    }

    private List<AppInfo> filterAppInfosByType(List<Integer> typeList, Context context) {
        List<AppInfo> allApps = ManageAppHelper.queryVisibleApps(context, userId);
        fillAppUsageTime(context, allApps);
        List<AppInfo> launcherApps = new ArrayList<>(0);
        List<AppInfo> thirdPartApps = new ArrayList<>(0);
        List<AppInfo> preApps = new ArrayList<>(0);
        for (AppInfo data : allApps) {
            int appType = data.getType();
            // Stored type 1 counts as launcher and 2 as preinstalled; anything else is
            // third-party. The requested type numbers map differently below.
            if (appType == 1) {
                launcherApps.add(data);
            } else if (appType == 2) {
                preApps.add(data);
            } else {
                thirdPartApps.add(data);
            }
        }

        List<AppInfo> result = new ArrayList<>(0);
        // Requested 1 selects third-party, 2 preinstalled and 3 launcher apps. A repeated type
        // adds its apps again, and unknown types are only logged.
        for (int type : typeList) {
            if (type == 1) {
                result.addAll(thirdPartApps);
            } else if (type == 2) {
                result.addAll(preApps);
            } else if (type == 3) {
                result.addAll(launcherApps);
            } else {
                Logger2.warn(TAG, "type not illegal");
            }
        }
        return result;
    }

    /**
     * get all app data by use case
     *
     * @param context application context
     * @param type    get all app data type; for type 0 a list already loaded for the same account is reused
     * @return all app data
     */
    public List<AppInfo> getAllAppInfo(Context context, int type) {
        if (context == null) {
            Logger2.error(TAG, "getAllAppInfo -> context is null!");
            // With a null context, whatever is cached is returned, possibly null, without taking
            // the lock.
            return cachedAppInfos;
        }
        synchronized (lock) {
            // Reuse needs a non-null cache, type 0 and the same account id as the last load. Any
            // other call reloads and replaces the cache, so a type 4 call also refreshes what type
            // 0 later reuses.
            if (cachedAppInfos != null && type == 0 && Objects.equals(cachedUserId, userId)) {
                Logger2.warn(TAG, "getAllAppInfo -> data for tyep all had get");
            } else {
                cachedUserId = userId;
                cachedAppInfos = ManageAppHelper.queryVisibleApps(context, userId);
                fillAppUsageTime(context, cachedAppInfos);
            }
        }
        return cachedAppInfos;
    }

    private void fillAppUsageTime(Context context, List<AppInfo> allApps) {
        if (allApps == null || allApps.isEmpty()) {
            return;
        }
        for (AppInfo app : allApps) {
            if (app == null) {
                continue;
            }
            // Total usage time is stored as the app's priority. An app without AppTime data keeps
            // its existing priority and time-limit values.
            AppTime appTime = AppTimeProviderHelper.getAppTime(context, app.getPackageName(), userId);
            if (appTime == null) {
                Logger2.error(TAG, "queryAppTotalTime -> appTime is null");
                continue;
            }
            app.setPriority(appTime.getTimeTotal());
            app.setTimeLimited(appTime.isStatusActive());
        }
    }
}
