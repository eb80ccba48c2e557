/*
 * Reports whether the device has an active network that is connected, using the
 * ConnectivityManager from the application context.
 */
package com.hihonor.parentcontrol.parent.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.hihonor.parentcontrol.parent.log.Logger2;

public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        // A null context, a missing ConnectivityManager and the lack of an active network all
        // count as offline and return false.
        if (context == null) {
            Logger2.error("NetworkUtil", "isNetworkConnect get null context");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.e("NetworkUtil", "can not get ConnectivityManager");
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                Log.i("NetworkUtil", "there is no active network");
                return false;
            } else {
                // NetworkInfo.isConnected is false while the active network is still connecting,
                // so only an established connection returns true.
                boolean netState = networkInfo.isConnected();
                Log.i("NetworkUtil", "network state is:" + netState);
                return netState;
            }
        }
    }
}
