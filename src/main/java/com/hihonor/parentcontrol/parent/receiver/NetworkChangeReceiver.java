package com.hihonor.parentcontrol.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * Posts an empty message with the given what to a handler each time connectivity changes, while
 * registered.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    private final int msgWhat;

    private Context context;

    private Handler handler;

    public NetworkChangeReceiver(int msgWhat) {
        this.msgWhat = msgWhat;
    }

    /**
     * A second register while registered does nothing.
     */
    public void register(Context context, Handler handler) {
        if (context == null || handler == null || this.context != null) {
            Logger2.warn(TAG, "register ->> skipped.");
            return;
        }
        this.context = context;
        this.handler = handler;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(this);
        context = null;
        handler = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(msgWhat);
        }
    }
}
