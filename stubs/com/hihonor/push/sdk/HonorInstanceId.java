/* Stand-in for the push SDK class HonorInstanceId (not served by any registry). getPushToken() returns the SHA-256
 * (hex) of "<package name>:<device id>", the device id being system property standin.device.id or else the
 * device's ANDROID_ID; when system property standin.push.errorCode is set it throws ApiException with that code
 * instead (the push service refusing). setAutoInitEnabled keeps its flag for the process. */
package com.hihonor.push.sdk;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.push.sdk.common.data.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HonorInstanceId {
    private static volatile boolean autoInitEnabled;

    private final Context context;

    private HonorInstanceId(Context context) {
        this.context = context;
    }

    public static HonorInstanceId getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new HonorInstanceId(app != null ? app : context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public String getPushToken() throws ApiException {
        String error = System.getProperty("standin.push.errorCode");
        if (error != null) {
            throw new ApiException(Integer.parseInt(error.trim()), "push token refused (standin.push.errorCode)");
        }
        String deviceId = System.getProperty("standin.device.id");
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new ApiException(-1, e.getMessage());
        }
    }
}
