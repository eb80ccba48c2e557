/*
 * Keeps the parent side's local table of each child's apps and resolves app icons for display.
 * Rows pass through toContentValues and fromCursor, and are written by insertOrUpdate and
 * deleteByStudentId on top of the base provider helper. Icons come first from the platform
 * PackageManager, then from the market through AppInfoManager, and last from the child device.
 * Each icon found goes into an in-memory cache keyed by package name. Asynchronous requests are
 * counted by a LoadCounter, which calls its listener when the pending requests end or when a
 * three-second timer fires. A per-student map from package to app name is also cached in memory
 * and dropped when that student's installed list is rewritten.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.callback.AppIconCallback;
import com.hihonor.parentcontrol.parent.callback.IconLoadCallback;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.data.appinfo.AppInfoManager;
import com.hihonor.parentcontrol.parent.datastructure.AppIconInfo;
import com.hihonor.parentcontrol.parent.datastructure.AppInfoTable;
import com.hihonor.parentcontrol.parent.datastructure.AppInstalledInfo;
import com.hihonor.parentcontrol.parent.event.IconLoadFinishEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.client.CommonPushClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用列表本地数据库操作帮助类
 *
 */
public class AppListDbHelper extends BaseProviderHelper<AppInfoTable> {
    private static final String TAG = "AppListDbHelper";

    /**
     * A usage record may carry this package name. The icon lookups in loadUsageIcon,
     * fetchUsageIconFromMarket and initIconCache query HIMOVIE_PACKAGENAME in its place.
     */
    private static final String LOCAL_HIMOVIE_PACKAGENAME = "local.com.huawei.himovie";

    private static final String HIMOVIE_PACKAGENAME = "com.huawei.himovie";

    /**
     * 类实例对象
     */
    private static volatile AppListDbHelper instance;

    /**
     * 包名与应用名的映射数据（不持久化保存）
     */
    private Map<String, Map<String, String>> packageNameCache = new HashMap<>();

    /**
     * 应用包名与应用图标的映射关系缓存（不持久化保存）
     */
    private Map<String, Drawable> iconCache = new HashMap<>();


    /**
     * 获取类实例对象
     *
     * @return 类实例对象
     */
    public static AppListDbHelper getInstance() {
        // Double-checked locking: the volatile field lets other threads see a fully built helper,
        // and the second check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (AppListDbHelper.class) {
                if (instance == null) {
                    instance =
                            new AppListDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取应用名称列表查询插入数据
     *
     * @param table 应用名称列表数据表实体
     * @return 插入、查询的数据
     */
    private ContentValues toContentValues(
            AppInfoTable table) {
        // Inserts and updates both use this full column set, so an update also overwrites
        // studentId, deviceId, icon and status with whatever the entity holds; an entity passed to
        // an update therefore needs every field filled, as saveIconBytesAndUrl does by loading
        // rows first.
        ContentValues values = new ContentValues();
        values.put("studentId", table.getStudentId());
        values.put("deviceId", table.getDeviceId());
        values.put("package", table.getPackage());
        values.put("packageName", table.getPackageName());
        values.put("packageDesc", table.getPackageDesc());
        values.put("updateTime", table.getUpdateTime());
        values.put("icon", table.getIcon());
        values.put("status", table.getStatus());
        return values;
    }

    @Override
    protected ContentValues toValues(AppInfoTable table) {
        return toContentValues(table);
    }

    @Override
    protected ContentValues toUpdateValues(AppInfoTable table) {
        return toContentValues(table);
    }

    @Override
    protected AppInfoTable fromCursor(Cursor cursor) {
        AppInfoTable table = new AppInfoTable();
        // A null cursor yields an empty entity rather than null, so callers always get an object
        // back.
        if (null == cursor) {
            return table;
        }

        // Columns are looked up by name for each row, and those names must match the keys written
        // in toContentValues.
        String studentId =
                cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId =
                cursor.getString(cursor.getColumnIndex("deviceId"));
        String pkgName =
                cursor.getString(cursor.getColumnIndex("package"));
        String appName =
                cursor.getString(cursor.getColumnIndex("packageName"));
        String desc =
                cursor.getString(cursor.getColumnIndex("packageDesc"));
        long updateTime =
                cursor.getLong(cursor.getColumnIndex("updateTime"));
        byte[] icon =
                cursor.getBlob(cursor.getColumnIndex("icon"));
        int status =
                cursor.getInt(cursor.getColumnIndex("status"));

        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setPackage(pkgName);
        table.setPackageName(appName);
        table.setPackageDesc(desc);
        table.setUpdateTime(updateTime);
        table.setIcon(icon);
        table.setStatus(status);

        return table;
    }

    /**
     * 从本地获取应用图标
     *
     * @param packageName 应用包名
     * @return 应用图标
     */
    private Drawable loadIconFromPackageManager(String packageName) {

        // Returns null both when no PackageManager is available and when the package is not
        // installed; the load methods treat either case as a local miss and go on to the market.
        PackageManager pm = AppContextHolder.getAppContext().getPackageManager();

        Drawable drawable = null;
        if (pm == null) {
            Logger2.error(TAG, "loadAppIconByPm -> error: pm is null");
            return null;
        }

        try {
            // Flag 0 asks for no extra metadata because only the icon is needed. A found icon is
            // cached under the name that was queried, so when loadUsageIcon passes
            // HIMOVIE_PACKAGENAME the cache key is that name, not the usage record's name.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            drawable = appInfo.loadIcon(pm);
            if (null != drawable) {
                iconCache.put(packageName, drawable);
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger2.warn(TAG, "loadAppIconByPm -> get NameNotFoundException");
        }
        return drawable;
    }

    /**
     * 从应用市场获取图标
     *
     * @param appInfo appInfo
     * @param loader  loader
     */
    private void fetchIconFromMarket(AppInfo appInfo,
            LoadCounter loader) {
        final String packageName = appInfo.getPackageName();
        // The counter is raised before the request is sent, so it cannot reach zero between
        // sending and the callback; the matching release is in onFinish.
        loader.acquire();
        AppInfoManager.getInstance().requestAppInfo(packageName, appInfo, null,
                loader, new IconLoadCallback() {
                    @Override
                    public void onIconLoaded(Drawable drawable) {
                        appInfo.setIcon(drawable);
                        iconCache.put(packageName, drawable);
                    }

                    @Override
                    public void onError(int result) {
                        Logger2.warn(TAG, "requestAppIconUrl appInfo->"
                                + " no data from app market, use default icon, err:" + result);
                        // On a market error the entity gets the platform default icon, but nothing
                        // is cached, so getCachedIcon for this package still returns null.
                        appInfo.setIcon(AppContextHolder.getAppContext()
                                .getDrawable(android.R.drawable.sym_def_app_icon));
                    }

                    @Override
                    public void onFinish() {
                        if (null != loader) {
                            loader.release();
                        }
                    }
                });
    }

    /**
     * 从应用市场获取图标
     *
     * @param usageInfo usageInfo
     * @param loader    loader
     */
    private void fetchUsageIconFromMarket(AppUsageInfo usageInfo,
            LoadCounter loader) {
        final String packageName = usageInfo.getPackageName();
        loader.acquire();
        // The market is queried with the mapped name, but the result is cached under the usage
        // record's own package name, so getCachedIcon with that name finds it later.
        String marketPackageName =
                LOCAL_HIMOVIE_PACKAGENAME.equals(packageName) ? HIMOVIE_PACKAGENAME
                        : packageName;
        AppInfoManager.getInstance().requestAppInfo(marketPackageName, null,
                usageInfo, loader, new IconLoadCallback() {
                    @Override
                    public void onIconLoaded(Drawable drawable) {
                        usageInfo.setIcon(drawable);
                        iconCache.put(packageName, drawable);
                    }

                    @Override
                    public void onError(int result) {
                        Logger2.warn(TAG, "requestAppIconUrl usageInfo->"
                                + " no data from app market, use default icon, err:" + result);
                        usageInfo.setIcon(AppContextHolder.getAppContext()
                                .getDrawable(android.R.drawable.sym_def_app_icon));
                    }

                    @Override
                    public void onFinish() {
                        if (null != loader) {
                            loader.release();
                        }
                    }
                });
    }

    /**
     * 从应用市场获取图标
     *
     * @param packageName 应用包名
     * @param loader      loader
     */
    private void fetchIconFromMarketByPackage(String packageName,
            LoadCounter loader) {
        // Called only from initIconCache, for packages PackageManager cannot find. With no entity
        // to update, success only fills the cache and failure leaves the package out of it.
        loader.acquire();
        AppInfoManager.getInstance().requestAppInfo(packageName, null, null,
                loader, new IconLoadCallback() {
                    @Override
                    public void onIconLoaded(Drawable drawable) {
                        iconCache.put(packageName, drawable);
                    }

                    @Override
                    public void onError(int result) {
                        Logger2.warn(TAG, "requestAppIconUrl init->"
                                + " no data from app market, err:" + result);
                    }

                    @Override
                    public void onFinish() {
                        if (null != loader) {
                            loader.release();
                            Logger2.debug(TAG, "requestAppIconUrl -> finish, num:"
                                    + loader.pendingCount);
                        }
                    }
                });
    }

    /**
     * 是否从本地加载应用图标
     *
     * @return true
     */
    private boolean isIconLoadEnabled() {
        // Always true, so every load path tries PackageManager before the market.
        return true;
    }

    /**
     * 根据包名，从缓存中获取应用图标
     *
     * @param pkgName 包名
     * @return 应用图标
     */
    public Drawable getCachedIcon(String pkgName) {
        // Returns null for an empty name and for any package not yet in the cache.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        if (iconCache != null && iconCache.containsKey(pkgName)) {
            return iconCache.get(pkgName);
        }
        return null;
    }

    /**
     * 通过包名查询应用
     *
     * @param packageName packageName
     * @return AppListTable
     */
    public AppInfoTable queryFirstByPackage(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Rows of any student match the package, so when several students have the same app, the
        // first row the query returns is used.
        List<AppInfoTable> resultList = queryByPackage(packageName);
        if (null == resultList || resultList.isEmpty()) {
            Logger2.warn(TAG, "query no data about package:" + packageName);
        }

        for (AppInfoTable table : resultList) {
            if (null != table) {
                return table;
            }
        }
        return null;
    }

    /**
     * 只查询数据库一条数据的情况下，直接返回状态
     *
     * @param packageName packageName
     * @return 为1表示应用已安装 为-1表示应用信息未知
     */
    public int getStatusByPackage(String packageName) {
        // The stored status is returned only when exactly one row exists for the package across
        // all students; no rows or several rows give -1. Stored statuses are 1 from
        // saveInstalledApps and 0 from saveUninstalledApps.
        List<AppInfoTable> resultList = queryByPackage(packageName);
        if (!(resultList != null && resultList.size() == 1)) {
            return -1;
        }
        AppInfoTable appInfoTable = resultList.get(0);
        return appInfoTable.getStatus();
    }

    /**
     * 根据学生ID和包名查询
     *
     * @param studentId   studentId
     * @param packageName packageName
     * @return resultList
     */
    public List<AppInfoTable> queryByStudentAndPackage(String studentId, String packageName) {
        // Values go in as selection arguments rather than being joined into the clause, so a
        // package name containing quotes needs no escaping.
        String selection = "studentId=? and package=?";
        String[] selectionArgs = {studentId, packageName};
        return query(new AppInfoTable(), selection, selectionArgs);
    }

    /**
     * 根据包名
     *
     * @param packageName packageName
     * @return resultList
     */
    public List<AppInfoTable> queryByPackage(String packageName) {
        String selection = "package=?";
        String[] selectionArgs = {packageName};
        return query(new AppInfoTable(), selection, selectionArgs);
    }

    /**
     * 通过学生ID查询应用列表
     *
     * @param studentId 学生ID
     * @return 应用列表
     */
    public List<AppInfoTable> queryByStudentId(String studentId) {
        // The student ID is masked before logging.
        Logger2.debug(TAG, "queryByStudentId -> query studentId:" + StringMasker.mask(studentId));
        String selection = "studentId=?";
        String[] selectionArgs = {studentId};
        List<AppInfoTable> resultList = query(new AppInfoTable(), selection, selectionArgs);
        Logger2.debug(TAG, "queryByStudentId -> query result.size:" + resultList.size());
        return resultList;
    }

    /**
     * 返回包名与应用名的映射列表
     *
     * @param studentId studentId
     * @param useCache  是否提示使用缓存数据
     * @return Map
     */
    public Map<String, String> getPackageNameMap(String studentId, boolean useCache) {
        // The cache is read only when useCache is true. With false the map is rebuilt from the
        // database and then replaces the cached one, so a forced refresh also changes what later
        // cached reads return.
        if (null != packageNameCache) {
            if (packageNameCache.containsKey(studentId) && useCache) {
                Logger2.debug(TAG, "queryPkgNameMapByStudentId -> find cache, return it");
                return packageNameCache.get(studentId);
            }
        }

        Map<String, String> packageNameMap = new HashMap<>();
        List<AppInfoTable> appInfoTableList = queryByStudentId(studentId);
        // An empty result is returned but not cached, so the next call queries the database again.
        if (null == appInfoTableList || appInfoTableList.isEmpty()) {
            Logger2.error(TAG, "queryPkgNameMapByStudentId -> query no data");
            return packageNameMap;
        }

        for (AppInfoTable table : appInfoTableList) {
            if (null == table || TextUtils.isEmpty(table.getPackage())) {
                Logger2.error(TAG, "queryPkgNameMapByStudentId -> get invalid table");
                continue;
            }

            // When a package appears in more than one row, the app name from the first row is
            // kept.
            if (!packageNameMap.containsKey(table.getPackage())) {
                packageNameMap.put(table.getPackage(), table.getPackageName());
            }
        }

        Logger2.debug(TAG, "queryPkgNameMapByStudentId"
                + " -> get pkg name map size:" + packageNameMap.size());

        savePackageNameCache(studentId, packageNameMap);

        return packageNameMap;
    }

    /**
     * 为app设置图标
     * 查本地读图标，本地未命中则到应用市场查询
     *
     * @param appInfo 应用信息
     * @param loader  加载计数器
     */
    public void loadAppIcon(AppInfo appInfo,
            LoadCounter loader) {
        // Without a loader the call returns at once, before even the local lookup, because the
        // market fallback needs the loader for counting.
        if (null == appInfo
                || TextUtils.isEmpty(appInfo.getPackageName())
                || null == loader) {
            return;
        }

        /*
         * 由开关决定是否从本地获取图标
         */
        if (isIconLoadEnabled()) {
            // A local hit sets the icon synchronously and never touches the loader, so only market
            // requests change its pending count.
            Drawable localIcon = loadIconFromPackageManager(appInfo.getPackageName());
            if (null != localIcon) {
                appInfo.setIcon(localIcon);
                return;
            }
        }

        /*
         * 本地没有获取到，向应用市场请求
         */
        fetchIconFromMarket(appInfo, loader);
    }

    /**
     * 为appUsage设置图标
     * 查本地读图标，本地未命中则到应用市场查询
     *
     * @param usageInfo 应用信息
     * @param loader    加载计数器
     */
    public void loadUsageIcon(AppUsageInfo usageInfo,
            LoadCounter loader) {
        if (null == usageInfo
                || TextUtils.isEmpty(usageInfo.getPackageName())
                || null == loader) {
            return;
        }

        /*
         * 由开关决定是否从本地获取图标
         */
        if (isIconLoadEnabled()) {
            Drawable localIcon;
            String packageName = usageInfo.getPackageName();
            // The local lookup uses the mapped name, so the cache entry written by
            // loadIconFromPackageManager is keyed by HIMOVIE_PACKAGENAME rather than the usage
            // record's name.
            if (LOCAL_HIMOVIE_PACKAGENAME.equals(packageName)) {
                localIcon = loadIconFromPackageManager(HIMOVIE_PACKAGENAME);
            } else {
                localIcon = loadIconFromPackageManager(packageName);
            }
            if (null != localIcon) {
                usageInfo.setIcon(localIcon);
                return;
            }
        }

        /*
         * 本地没有获取到，向应用市场请求
         */
        fetchUsageIconFromMarket(usageInfo, loader);
    }

    /**
     * 删除该学生的旧数据后将appList写入数据库
     *
     * @param appInstalledInfo 已安装应用信息
     * @return 是否全部写入成功
     */
    public boolean saveInstalledApps(AppInstalledInfo appInstalledInfo) {
        if (null == appInstalledInfo
                || TextUtils.isEmpty(appInstalledInfo.getStudentId())) {
            Logger2.error(TAG, "saveAppListInfo -> get illegal AppInstalledInfo");
            return false;
        }

        List<AppInfoTable> appList = appInstalledInfo.getAppList();
        if (null == appList || appList.isEmpty()) {
            Logger2.error(TAG, "saveAppListInfo -> get null appList");
            return false;
        }

        Logger2.debug(TAG, "saveAppListInfo -> get appList.size:" + appList.size());

        String studentId = appInstalledInfo.getStudentId();
        String deviceId = appInstalledInfo.getDeviceId();
        // All rows for the student are deleted first, so afterwards the table holds exactly the
        // valid entries of appList; apps missing from the new list lose their rows, including rows
        // that saveUninstalledApps marked with status 0.
        boolean result = deleteByStudentId(studentId);
        // A failed delete does not stop the inserts, but its false stays in the AND. Example:
        // delete true and three writes true, true, false give false overall, and the cached name
        // map is kept.
        for (AppInfoTable appInfoTable : appList) {
            if (appInfoTable == null || TextUtils.isEmpty(appInfoTable.getPackage())) {
                Logger2.warn(TAG, "saveAppListInfo -> get invalid table");
                continue;
            }
            appInfoTable.setStudentId(studentId);
            appInfoTable.setDeviceId(deviceId);
            // Status 1 marks the app as installed; getStatusByPackage returns it.
            appInfoTable.setStatus(1);
            result &= insertOrUpdate(appInfoTable);
            Logger2.debug(TAG, "saveAppListInfo -> insert result:" + result);
        }

        // The student's cached name map is dropped only when every step succeeded; otherwise the
        // earlier map stays cached and getPackageNameMap with useCache true still returns it.
        if (result) {
            clearPackageNameCache(studentId);
        }

        return result;
    }

    /**
     * 保存缓存
     *
     * @param studentId studentId
     * @param listCache listCache
     */
    public void savePackageNameCache(String studentId, Map<String, String> listCache) {
        // Null IDs and null maps are refused, so this method never stores a null key or value in
        // the cache.
        if (null == studentId || null == listCache) {
            Logger2.error(TAG, "saveCache -> get null cache or id");
            return;
        }
        if (null == packageNameCache) {
            packageNameCache = new HashMap<>();
        }
        packageNameCache.put(studentId, listCache);
    }

    /**
     * 更新已删除应用列表数据到数据库
     *
     * @param appInstalledInfo 已删除应用信息
     * @return 插入结果
     */
    public boolean saveUninstalledApps(AppInstalledInfo appInstalledInfo) {
        if (null == appInstalledInfo
                || TextUtils.isEmpty(appInstalledInfo.getStudentId())) {
            Logger2.error(TAG, "saveUninstalledAppInfo -> get illegal AppInstalledInfo");
            return false;
        }

        List<AppInfoTable> appList = appInstalledInfo.getAppList();

        if (null == appList || appList.isEmpty()) {
            Logger2.error(TAG, "saveUninstalledAppInfo -> get null appList");
            return false;
        }

        Logger2.debug(TAG, "saveUninstalledAppInfo -> get appList.size:" + appList.size());

        String studentId = appInstalledInfo.getStudentId();
        String deviceId = appInstalledInfo.getDeviceId();
        // Unlike saveInstalledApps, nothing is deleted first: each listed package is upserted by
        // student and package, and rows for other apps stay as they are.
        boolean result = false;
        for (AppInfoTable appInfoTable : appList) {
            if (appInfoTable == null || TextUtils.isEmpty(appInfoTable.getPackage())) {
                Logger2.warn(TAG, "saveUninstalledAppInfo -> get invalid table");
                continue;
            }
            appInfoTable.setStudentId(studentId);
            appInfoTable.setDeviceId(deviceId);
            // Status 0 marks the app as uninstalled, so getStatusByPackage returns 0 for it; the
            // package-name cache is not cleared here.
            appInfoTable.setStatus(0);
            result = insertOrUpdate(appInfoTable);
            Logger2.debug(TAG, "saveUninstalledAppInfo -> insert result:" + result);
        }

        return result;
    }

    /**
     * 保存app的icon
     *
     * @param packageName pkg
     * @param desc        图标链接
     * @param bitmapByte  bitmapByte
     * @param updateTime  更新时间
     */
    public void saveIconBytesAndUrl(String packageName, String desc,
            byte[] bitmapByte, long updateTime) {
        if (TextUtils.isEmpty(packageName)) {
            Logger2.error(TAG, "saveAppIconByteStrAndUrl -> get empty params");
            return;
        }

        // Every row with this package is updated, whatever its student, and each row is matched
        // back by its own student ID and package. A failed update is logged and the loop goes on.
        List<AppInfoTable> tableList = queryByPackage(packageName);
        if (tableList == null || tableList.isEmpty()) {
            Logger2.warn(TAG, "saveAppIconByteStrAndUrl -> query no data from app list table");
            return;
        }

        for (AppInfoTable table : tableList) {
            if (null == table) {
                continue;
            }
            // desc receives the icon URL. updateTime is compared later in fetchIconFromChild to
            // decide whether the stored bytes are current.
            table.setIcon(bitmapByte);
            table.setUpdateTime(updateTime);
            table.setPackageDesc(desc);

            boolean result = updateIconRecord(table);
            if (!result) {
                Logger2.error(TAG, "update fail, package:" + packageName);
            }
        }
    }

    /**
     * 小孩端没有应用列表的通知
     *
     * @param studentId 学生ID
     */
    public void notifyStudentHasNoApps(String studentId) {
        if (studentId == null || studentId.equals("")) {
            return;
        }

        List<AppInfoTable> resultList = queryByStudentId(studentId);
        // Only when the local table has no rows for the student does this ask the child by push
        // message to send its app list. It then posts a sticky event, so a subscriber that
        // registers later still gets it.
        if (resultList.isEmpty()) {
            /*
             * 发送推送内容，向小孩索取应用列表
             */
            CommonPushClient.getInstance().sendQueryAppListPushMessage(studentId);
            /*
             * 本地没数据，发送事件
             */
            EventBusHelper.postSticky(new StatRepResponseEvent(1, 2));
        }

    }

    /**
     * 小孩应用列表是否是空的
     *
     * @param studentId 学生id
     * @return 是否是空的
     */
    public boolean isStudentAppListEmpty(String studentId) {
        // An empty student ID gives false without querying, so it is not reported as an empty
        // list.
        boolean isAppListEmpty = false;

        if (!TextUtils.isEmpty(studentId)) {
            List<AppInfoTable> resultList = queryByStudentId(studentId);
            if (null == resultList || resultList.isEmpty()) {
                isAppListEmpty = true;
            }

        }
        return isAppListEmpty;
    }

    /**
     * 清理对应studentId的缓存
     *
     * @param studentId studentId
     */
    public void clearPackageNameCache(String studentId) {
        // Only this student's entry is removed; the maps of other students stay cached.
        if (null == studentId) {
            Logger2.error(TAG, "clearCache -> get null cache or id");
            return;
        }

        if (null != packageNameCache) {
            packageNameCache.remove(studentId);
        }
    }

    /**
     * 删除数据
     *
     * @param studentId studentId
     * @return 是否删除成功
     */
    public boolean deleteByStudentId(String studentId) {
        // An empty ID returns false without deleting anything.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(logTag, "deleteByStudentId -> get invalid params");
            return false;
        }

        String selection = "studentId=?";
        String[] selectionArgs = {studentId};
        AppInfoTable table = new AppInfoTable();

        return super.deleteWhere(table, selection, selectionArgs);
    }

    /**
     * 如果应用信息、图标无法下载，则向小孩索要应用图标
     *
     * @param packageName 应用包名
     * @param appInfo     应用信息
     * @param usageInfo   应用使用信息
     * @param loader      加载计数器
     */
    public void fetchIconFromChild(String packageName, AppInfo appInfo,
            AppUsageInfo usageInfo, final LoadCounter loader) {
        Logger2.info(TAG, "getAppIconFromChild pkgName" + packageName);

        // Last source of icons. The loader is optional here: when one is given it is acquired
        // before the request and released in onFinish.
        if (null != loader) {
            loader.acquire();
        }

        AppInfoManager.getInstance().requestAppIcon(packageName, new AppIconCallback() {
            @Override
            public void onAppIconLoaded(AppIconInfo iconInfo) {
                Logger2.info(TAG, "getAppIconFromChild onResponse > info=" + iconInfo.toString());
                BitmapDrawable icon;

                // With no icon URL, the child is asked to upload the icon, and the method returns
                // without setting an icon or a cache entry.
                if (TextUtils.isEmpty(iconInfo.getIconUrl())) {
                    CommonPushClient.getInstance().sendUpdateIconPushMessage(packageName);
                    return;
                }
                //查看数据库是否有数据，如果有数据且是最新，就用数据库
                AppInfoTable appInfoTable = AppListDbHelper.getInstance()
                        .queryFirstByPackage(packageName);
                // Downloads only when there is no stored row or the child's timestamp is newer.
                // Example: stored 100 and reported 150 downloads and saves; a reported value of
                // 100 or less reuses the stored bytes. The stored row may belong to any student
                // with this package.
                if (null == appInfoTable || iconInfo.getUpdateTime() > appInfoTable.getUpdateTime()) {
                    // The download runs inside this callback, on whatever thread AppInfoManager
                    // uses to deliver it.
                    byte[] bitmapByte = CommonUtils.getBitmapDataFromUrl(iconInfo.getIconUrl());
                    if (null == bitmapByte) {
                        Logger2.warn(TAG, "getAppIconFromChild onResponse > bitmapByte is null");
                        return;
                    }
                    Bitmap bitmap = CommonUtils.decodeBitmap(bitmapByte);
                    if (null == bitmap) {
                        Logger2.warn(TAG, "getAppIconFromChild bytes2Bitmap bitmap is null");
                        return;
                    }
                    icon = new BitmapDrawable(bitmap);
                    // The bytes, URL and timestamp are saved, so the next response with the same
                    // timestamp takes the else branch and skips the download.
                    AppListDbHelper.getInstance().
                            saveIconBytesAndUrl(packageName, iconInfo.getIconUrl(),
                                    bitmapByte, iconInfo.getUpdateTime());
                } else {
                    Logger2.info(TAG, "getAppIconFromChild  not need update");
                    // Stored bytes are converted here, and the result is cached and set without a
                    // null check.
                    icon = CommonUtils.toBitmapDrawable(appInfoTable.getIcon());
                }

                // Cached before the targets are updated, so getCachedIcon returns the child icon
                // even for standalone requests.
                iconCache.put(packageName, icon);

                if (null != appInfo) {
                    appInfo.setIcon(icon);
                }
                if (null != usageInfo) {
                    usageInfo.setIcon(icon);
                }
                // A standalone request, with no entity and no loader, reports the icon only
                // through this event, which is marked as uploaded.
                if (appInfo == null && usageInfo == null && loader == null) {
                    IconLoadFinishEvent event = new IconLoadFinishEvent();
                    event.setPackageName(packageName);
                    event.setIcon(icon);
                    event.setUploaded(true);
                    EventBusHelper.post(event);
                    Logger2.info(TAG, "getAppIconFromChild  success send event");
                }

            }

            @Override
            public void onError(int errorCode) {
                Logger2.warn(TAG, "getAppIconFromChild  onError > errorCode=" + errorCode);
            }

            @Override
            public void onFinish() {
                Logger2.warn(TAG, "getAppIconFromChild  onFinish ");
                if (null != loader) {
                    loader.release();
                }
            }
        });

    }

    /**
     * 初始化图标缓存
     *
     * @param pkgList 需要缓存的包名
     * @param loader  加载计数器
     */
    public void initIconCache(List<String> pkgList,
            final LoadCounter loader) {
        // Returns early when there are no packages or no loader, so the loader's finish timer is
        // never started in those cases.
        if (pkgList == null || pkgList.isEmpty()) {
            return;
        }
        if (null == loader) {
            return;
        }

        Iterator<String> iterator = pkgList.iterator();
        PackageManager pm = AppContextHolder.getAppContext().getPackageManager();
        Drawable drawable;

        while (iterator.hasNext()) {
            String pkgName = iterator.next();

            // The timer starts while the last package is handled, before the cache and lookup
            // checks, so it starts even when that package is skipped. Example: for [a, b, c] it
            // starts at c. If all three are local hits, nothing is released and the timer calls
            // the listener after three seconds; if a went to the market and its request ends
            // afterwards, the release brings the count to zero and the listener fires early.
            if (iterator.hasNext() == false) {
                Logger2.debug(TAG, "initIconCache -> no app next, open switch");
                loader.startDelayedFinish();
            }

            if (iconCache.containsKey(pkgName)) {
                continue;
            }

            if (!isIconLoadEnabled()) {
                continue;
            }

            if (pm == null) {
                continue;
            }

            try {
                // The mapped name is used for the lookup, but the icon is cached under the
                // original name, which differs from loadIconFromPackageManager.
                String tmpPackageName = LOCAL_HIMOVIE_PACKAGENAME
                        .equals(pkgName) ? HIMOVIE_PACKAGENAME : pkgName;
                ApplicationInfo appInfo = pm.getApplicationInfo(tmpPackageName, 0);
                drawable = appInfo.loadIcon(pm);
                if (null != drawable) {
                    iconCache.put(pkgName, drawable);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Logger2.warn(TAG, "initIconCache -> get NameNotFoundException");
                // Only packages that PackageManager cannot find go to the market; when an
                // installed package yields a null icon, it is simply not cached.
                fetchIconFromMarketByPackage(pkgName, loader);
            }

        }
    }

    /**
     * 按学生ID和包名更新应用记录
     *
     * @param table 表实体
     * @return 是否更新成功
     */
    private boolean updateIconRecord(AppInfoTable table) {
        if (null == table) {
            Logger2.error(TAG, "update -> get null table");
            return false;
        }

        // Matches on both student and package, and writes the full column set from toUpdateValues.
        String selection = "studentId=? and package=?";
        String[] selectionArgs = {table.getStudentId(), table.getPackage()};

        Logger2.debug(TAG, "update -> update package icon url");
        return super.updateWhere(table, selection, selectionArgs);
    }

    /**
     * 数据库中已有记录则更新，否则插入
     *
     * @param appInfoTable 表实体
     * @return 是否成功
     */
    public boolean insertOrUpdate(AppInfoTable appInfoTable) {
        if (appInfoTable == null) {
            Logger2.error(TAG, "insertOrUpdate -> get null table");
            return false;
        }
        boolean result;
        String studentId = appInfoTable.getStudentId();
        String pkg = appInfoTable.getPackage();
        Logger2.debug(TAG, "insertOrUpdate -> query list, package:" + pkg);
        // The key is the pair of student ID and package, so the same package for two students
        // gives two separate rows.
        List<AppInfoTable> tableList = queryByStudentAndPackage(studentId, pkg);

        if (tableList == null || tableList.isEmpty()) {
            Logger2.info(TAG, "insertOrUpdate"
                    + " -> data not in database, insert it");
            result = super.insert(appInfoTable);
        } else {
            Logger2.info(TAG, "insertOrUpdate -> old data is in database, update it");
            String selection = "studentId=? and package=?";
            String[] selectionArgs = {studentId, pkg};
            result = super.updateWhere(appInfoTable, selection, selectionArgs);

        }

        return result;
    }

    /**
     * 图标加载事件监听者
     */
    public interface OnLoadFinishListener {
        /**
         * 加载完成
         */
        void onLoadFinished();
    }

    /**
     * 图标加载计数器
     */
    public static class LoadCounter {
        /**
         * 未完成的任务数
         */
        private int pendingCount = 0;
        /**
         * 加载监听器
         */
        private OnLoadFinishListener listener;

        /**
         * 加载状态，启动延时任务后为true，完成通知后复位
         */
        private volatile boolean loading = false;

        /**
         * 构造函数
         *
         * @param listener 监听器
         */
        public LoadCounter(OnLoadFinishListener listener) {
            this.listener = listener;
        }

        /**
         * 检测事件是否完成
         */
        private void tryFinishLoad() {
            // Fires only after startDelayedFinish has set loading, so releases that reach zero
            // before then do nothing. Clearing loading stops the timer from calling the listener a
            // second time.
            if (pendingCount <= 0 && loading && listener != null) {
                Logger2.debug(TAG, "check -> finish load");
                loading = false;
                listener.onLoadFinished();
            }
        }

        /**
         * 延时任务到期，结束加载
         */
        private void runDelayedFinish() {
            // Timeout path: calls the listener even while requests are still pending, unless
            // tryFinishLoad has already done so and cleared loading.
            if (listener != null && loading) {
                Logger2.debug(TAG, "delayTask -> finish load");
                loading = false;
                listener.onLoadFinished();
            }
        }

        /**
         * 增加pending
         */
        public void acquire() {
            // Counts one outstanding asynchronous icon request; each acquire is expected to be
            // matched by one release.
            pendingCount++;
        }

        /**
         * 减少pending并检测是否完成
         */
        public void release() {
            // Extra releases push the count below zero, and tryFinishLoad treats any value of zero
            // or less as done.
            pendingCount--;
            tryFinishLoad();
        }

        /**
         * 启动延期完成的任务
         */
        public void startDelayedFinish() {
            Logger2.warn(TAG, "openSwitch -> start delay task");
            loading = true;
            // The Handler is bound to the main looper, so the timeout runs on the main thread no
            // matter which thread calls this. Each call posts another timer, and only a timer that
            // still finds loading set calls the listener.
            final Handler handler = new Handler(Looper.getMainLooper());
            /*
             * 加载超时时间
             */
            final long loadDelayMillis = 3 * 1000L;
            // Three seconds after this call the listener runs, if loading is still set by then.
            handler.postDelayed(() -> LoadCounter.this.runDelayedFinish(), loadDelayMillis);
        }
    }

}
