/* Stand-in for the push SDK service HonorMessageService (not served by any registry); the app's
 * service.HmsPushMessageService extends it.
 * Delivering a push message (tests, start command): HonorMessageService.deliver(context, content) finds the
 * HonorMessageService subclass declared in the app's manifest (<service android:name=...>), creates it on the given
 * context, and calls onCreate, onMessageReceived(new DataMessage(content)) and onDestroy on the calling thread.
 * deliver(context, serviceClass, content) does the same for a named class. */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.hihonor.push.sdk.bean.DataMessage;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(DataMessage message) {
    }

    public static void deliver(Context context, String content) {
        deliver(context, declaredService(context), content);
    }

    public static void deliver(Context context, Class<? extends HonorMessageService> serviceClass, String content) {
        HonorMessageService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
        Context app = context.getApplicationContext();
        service.attachBaseContext(app != null ? app : context);
        service.onCreate();
        try {
            service.onMessageReceived(new DataMessage(content));
        } finally {
            service.onDestroy();
        }
    }

    private static Class<? extends HonorMessageService> declaredService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> type = Class.forName(info.name, false, context.getClassLoader());
                if (HonorMessageService.class.isAssignableFrom(type) && type != HonorMessageService.class) {
                    return type.asSubclass(HonorMessageService.class);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read the services of " + context.getPackageName(), e);
        }
        throw new IllegalStateException("no HonorMessageService declared in the manifest of " + context.getPackageName());
    }
}
