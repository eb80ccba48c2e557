package com.hihonor.parentcontrol.parent.data.appinfo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.agent.AppIconRequestAgent;
import com.hihonor.parentcontrol.parent.callback.AppIconCallback;
import com.hihonor.parentcontrol.parent.callback.IconLoadCallback;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppIconInfo;
import com.hihonor.parentcontrol.parent.datastructure.AppInfoTable;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppIconInfoRspPdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

/**
 * Loads app icons that the parent's phone cannot take from its own PackageManager: first the icon
 * stored in app_list, then the child's uploaded icon through the message dispatch server
 * (AppIconRequestAgent).
 * Work runs on the thread pool. IconLoadCallback is called on the main thread, as is every
 * onFinish, so the AppListDbHelper.LoadCounter is only touched there. AppIconCallback.onAppIconLoaded
 * and onError run on the worker thread, because the receiver downloads the icon there.
 */
public class AppInfoManager {
    /**
     * No icon is stored for the package.
     */
    public static final int ERROR_NO_STORED_ICON = -1;

    /**
     * The server gave no response.
     */
    public static final int ERROR_NO_RESPONSE = -2;

    /**
     * The server answered without icon info.
     */
    public static final int ERROR_NO_ICON_INFO = -3;

    private static final String TAG = "AppInfoManager";

    private static volatile AppInfoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AppIconRequestAgent iconRequestAgent = new AppIconRequestAgent();

    private AppInfoManager() {
    }

    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the icon of packageName. With a stored icon, callback.onIconLoaded gets it. Without,
     * callback.onError(ERROR_NO_STORED_ICON) is called and the child is asked for the icon through
     * AppListDbHelper.fetchIconFromChild, which sets it on appInfo or usageInfo when it comes.
     * callback.onFinish is called last in both cases.
     */
    public void requestAppInfo(String packageName, AppInfo appInfo, AppUsageInfo usageInfo,
            AppListDbHelper.LoadCounter loader, IconLoadCallback callback) {
        ThreadPoolManager.getInstance().postRunnable(() -> {
            Drawable icon = loadStoredIcon(packageName);
            mainHandler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (icon != null) {
                    callback.onIconLoaded(icon);
                } else {
                    callback.onError(ERROR_NO_STORED_ICON);
                    // The child is asked before onFinish, so the loader counts this request
                    // before the caller's own release.
                    AppListDbHelper.getInstance().fetchIconFromChild(packageName, appInfo, usageInfo, loader);
                }
                callback.onFinish();
            });
        });
    }

    /**
     * Asks the server for the icon info (URL and update time) that the child uploaded for
     * packageName.
     */
    public void requestAppIcon(String packageName, AppIconCallback callback) {
        ThreadPoolManager.getInstance().postRunnable(() -> {
            try {
                AppIconInfoRspPdu response = TextUtils.isEmpty(packageName) ? null
                        : iconRequestAgent.requestAppIcon(packageName, TraceIdGenerator.generate());
                if (callback == null) {
                    return;
                }
                if (response == null) {
                    callback.onError(ERROR_NO_RESPONSE);
                } else if (response.getResultCode() != 0) {
                    callback.onError(response.getResultCode());
                } else {
                    AppIconInfo iconInfo = response.getAppIconInfo();
                    if (iconInfo == null) {
                        callback.onError(ERROR_NO_ICON_INFO);
                    } else {
                        callback.onAppIconLoaded(iconInfo);
                    }
                }
            } catch (RuntimeException e) {
                Logger2.error(TAG, "requestAppIcon -> get exception: " + e.getClass().getSimpleName());
                if (callback != null) {
                    callback.onError(ERROR_NO_RESPONSE);
                }
            } finally {
                if (callback != null) {
                    mainHandler.post(callback::onFinish);
                }
            }
        });
    }

    private Drawable loadStoredIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppInfoTable table = AppListDbHelper.getInstance().queryFirstByPackage(packageName);
        if (table == null) {
            return null;
        }
        return CommonUtils.toBitmapDrawable(table.getIcon());
    }
}
