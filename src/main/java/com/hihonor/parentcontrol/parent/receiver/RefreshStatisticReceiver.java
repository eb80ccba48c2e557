package com.hihonor.parentcontrol.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;

/**
 * Receives the refresh broadcast that PhoneUsageDbHelper (dataType 0) and AppUsageDbHelper
 * (dataType 1) send when their stored statistics are older than today, and rolls that table over
 * to today. The helper then posts StatRepResponseEvent, on which the screens query again.
 */
public class RefreshStatisticReceiver extends BroadcastReceiver {
    /**
     * Action of the refresh broadcast.
     */
    public static final String ACTION_REFRESH = "com.hihonor.parentcontrol.parent.Action.refresh.db.data";

    /**
     * Permission the sender holds; declared in the manifest.
     */
    public static final String PERMISSION_REFRESH = "com.hihonor.parentcontrol.parent.statistics.REFRESH";

    private static final String TAG = "RefreshStatisticReceiver";

    private static final int DATA_TYPE_PHONE_USAGE = 0;

    private static final int DATA_TYPE_APP_USAGE = 1;

    private boolean registered = false;

    /**
     * Registers on the application context, once, for broadcasts sent under PERMISSION_REFRESH.
     */
    public synchronized void register() {
        if (registered) {
            return;
        }
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            Logger2.error(TAG, "register -> get null context");
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_REFRESH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only this app sends the broadcast.
            context.registerReceiver(this, filter, PERMISSION_REFRESH, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter, PERMISSION_REFRESH, null);
        }
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_REFRESH.equals(intent.getAction())) {
            return;
        }
        int dataType = intent.getIntExtra("dataType", -1);
        Logger2.debug(TAG, "onReceive -> refresh dataType:" + dataType);
        switch (dataType) {
            case DATA_TYPE_PHONE_USAGE:
                ThreadPoolManager.getInstance().postRunnable(
                        () -> PhoneUsageDbHelper.getInstance().updateUsageStatDb());
                break;
            case DATA_TYPE_APP_USAGE:
                ThreadPoolManager.getInstance().postRunnable(
                        () -> AppUsageDbHelper.getInstance().updateUsageStatDb());
                break;
            default:
                Logger2.warn(TAG, "onReceive -> unknown dataType");
        }
    }
}
