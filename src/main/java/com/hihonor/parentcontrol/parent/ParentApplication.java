/*
 * Sets up the app process when it starts. MultiDex is installed first. onCreate then stores the
 * application as the shared context and starts URL config, activity tracking, the event bus, the
 * push token and message presenters, and analytics, in that order. Only in the main process, whose
 * name equals the package name, does it register lifecycle callbacks. These count started
 * activities and ask MainActivity to refresh when the app comes back to the foreground. setTheme
 * overrides any requested theme with the one chosen by VersionCompat.
 */
package com.hihonor.parentcontrol.parent;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.agreement.ActivityTracker;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.HiAnalyticsUtils;
import com.hihonor.parentcontrol.parent.push.handler.PushMessagePresenter;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenPresenter;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.ui.activity.MainActivity;

import java.util.List;

public class ParentApplication extends Application {
    private boolean isMainProcess = true;

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Number of activities between onStart and onStop; zero means no activity of this
            // process is visible.
            private int startedCount = 0;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // Only the step from 0 to 1 counts as returning to the foreground; starting a
                // second activity while one is visible makes the count 2 and triggers nothing.
                if (startedCount != 1) {
                    return;
                }
                // The refresh happens only when the activity that brings the app forward is
                // MainActivity; other activities coming first do not refresh it.
                if (activity != null && activity instanceof MainActivity) {
                    Logger2.debug(ParentApplication.class.getSimpleName(), "step into checkAppBackToForeground "
                            + "MainActivity");
                    ((MainActivity) activity).onRefreshRequested();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Paired with the increment in onActivityStarted so the count returns to zero once
                // every started activity has stopped.
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; it returns
     * an empty string when the activity service cannot be obtained or no entry matches.
     */
    private static String getCurrentProcessName(Context context) {
        String processName = "";
        // instanceof is false for null as well, so this also covers a missing service.
        if (!(context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager)) {
            return processName;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return processName;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
            }
        }
        return processName;
    }

    private void initComponents() {
        initSdks();
    }

    private void initSdks() {
        new PushTokenPresenter().start();
        new PushMessagePresenter().start();
    }

    /**
     * A secondary process carries a suffix after the package name, and an empty name from
     * getCurrentProcessName never matches, so both give false.
     */
    private boolean checkMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded by the code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the other initialisers run, so anything below that reads
        // AppContextHolder sees a non-null value.
        AppContextHolder.setAppContext(this);
        UrlConfig.init(this);

        ActivityTracker.INSTANCE.register(this);
        EventBusHelper.initEventBus();
        initComponents();
        HiAnalyticsUtils.init(this);
        // Replaces the default of true with the real check, and is evaluated after the SDKs above
        // have been started in every process.
        isMainProcess = checkMainProcess(this);
        if (isMainProcess) {
            registerActivityCallbacks();
        }
    }

    @Override
    public void setTheme(int resid) {
        // The requested theme resid is ignored. The theme from VersionCompat.getFlagOne() is applied
        // unless it equals sdkVersionCode, in which case no theme is set.
        int themeId = VersionCompat.getFlagOne();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        }
    }
}
