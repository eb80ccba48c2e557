/*
 * Builds and decorates the app list for the app management screen. queryVisibleApps joins the
 * student's application rows with the package-to-label map and the app type map. It drops packages
 * listed in a resource array and rows with status 0, then returns the result sorted.
 * loadAppNameAndIcon then walks such a list, giving each entry a pinyin sort key and an icon,
 * either cached or loaded through AppListDbHelper with the shared LoadCounter.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppInfoTable;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 应用管理页面，应用列表信息查询和加工模块
 *
 */
public class ManageAppHelper {
    private static final String TAG = "ManageAppHelper";

    /**
     * 获取拼音
     */
    public static CharSequence getPinyinFromName(CharSequence charSequence) {
        if (charSequence == null) {
            Logger2.warn(TAG, "getPinyinFromName -> name is null");
            return null;
        }
        // PinyinHelper returns null for empty text, so a null or an empty name both end with no
        // sort key.
        return PinyinHelper.getInstance().toPinyin(charSequence.toString());
    }

    /**
     * 批量加载name、icon
     */
    public static void loadAppNameAndIcon(Context context, List<AppInfo> tables, AppListDbHelper.LoadCounter counter) {
        if (context == null || tables == null || tables.size() == 0 || counter == null) {
            Logger2.error(TAG, "loadAppNameAndIcon -> ge invalid params");
            return;
        }
        for (Iterator<AppInfo> iterator = tables.iterator(); iterator.hasNext(); ) {
            AppInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            // startDelayedFinish fires on the final iterator item, just before that item's own
            // load is requested. Null entries are skipped and start nothing.
            if (!iterator.hasNext()) {
                counter.startDelayedFinish();
            }
            loadNameAndIcon(info, counter);
        }
    }

    /**
     * Sets the sort key from the title, not the package name, then applies a cached icon or asks
     * loadAppIcon to fetch one against the counter.
     */
    public static void loadNameAndIcon(AppInfo info, AppListDbHelper.LoadCounter counter) {
        if (info == null || TextUtils.isEmpty(info.getPackageName()) || counter == null) {
            Logger2.error(TAG, "loadAppNameAndIcon2 -> get invalid params");
            return;
        }
        // 获取并设置AppInfo名字拼音信息
        info.setSortName(getPinyinFromName(info.getTitle()));
        Drawable cacheIcon = AppListDbHelper.getInstance().getCachedIcon(info.getPackageName());
        if (cacheIcon != null) {
            info.setIcon(cacheIcon);
        } else {
            AppListDbHelper.getInstance().loadAppIcon(info, counter);
        }
    }

    /**
     * 将application表的数据组装到应用列表，用于限制应用列表界面
     *
     * @param context context
     * @return List<AppInfo>
     */
    public static List<AppInfo> queryVisibleApps(Context context, String studentId) {
        List<AppInfo> appInfoList = new ArrayList<>(0);

        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryAppsTypes -> null context or empty student id");
            return appInfoList;
        }

        // 获取手机所有应用的map<packageName,label>
        Map<String, String> appMap = AppListDbHelper.getInstance().getPackageNameMap(studentId, true);

        // 过滤的白名单
        String[] appNameArray = context.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
        // The resource list is copied into a TreeSet so each row's package can be checked by
        // lookup.
        TreeSet<String> appNameList = new TreeSet<>();
        for (String string : appNameArray) {
            appNameList.add(string);
        }

        // 表示所有的applicaton信息
        List<AppInfoTable> tables = AppListDbHelper.getInstance().queryByStudentId(studentId);

        // Every early exit returns an empty list rather than null, so callers can iterate the
        // result directly.
        if (tables == null || tables.isEmpty()) {
            Logger2.error(TAG, "queryAppsTypes -> get empty tables");
            return appInfoList;
        }

        if (appMap == null || appMap.isEmpty()) {
            Logger2.error(TAG, "queryAppsTypes -> get empty map");
            return appInfoList;
        }

        Logger2.debug(TAG, "queryAppsTypes -> get tables.size:" + tables.size());

        // 表示完整的app的类型表<packageName,type>
        Map<String, Integer> appTypeMap = AppTimeProviderHelper.getAppTypes(context, studentId);

        for (AppInfoTable table : tables) {
            if (table == null || TextUtils.isEmpty(table.getPackage())) {
                Logger2.warn(TAG, "queryAppsTypes -> get illegal table");
                continue;
            }
            String pkg = table.getPackage();

            // 过滤白名单中的应用,可配置resourse
            if (appNameList.contains(pkg)) {
                Logger2.debug(TAG, "queryAppsInfo -> app in white list, invisible it");
                continue;
            }

            // 0: 未安装
            if (table.getStatus() == 0) {
                Logger2.warn(TAG, "queryAppsTypes -> table donot install");
                continue;
            }

            // appName stays null when the package is missing from appMap, and the row is still
            // added.
            String appName = appMap.get(pkg);

            // Packages with no entry in the type map get type 1.
            int type = appTypeMap.containsKey(pkg) ? appTypeMap.get(pkg) : 1;
            appInfoList.add(new AppInfo(pkg, appName, type));
        }
        // Sorted by AppInfo's own comparison.
        Collections.sort(appInfoList);
        return appInfoList;
    }
}
