/* Stand-in for the account SDK class CloudAccount (not served by any registry): the signed-in account as handed to a
 * LoginHandler, built from the stand-in's account store (com.hihonor.honorid.u.a_2). getUserInfo answers on the main
 * looper with the account's nickname and headPictureUrl settings, or error 31 once the account is signed out. */
package com.hihonor.cloudservice.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.cloudservice.common.handler.CloudRequestHandler;
import com.hihonor.honorid.core.data.HonorAccount;
import com.hihonor.honorid.core.data.UserInfo;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

public class CloudAccount {
    private final Bundle fields;

    public CloudAccount(HonorAccount account) {
        fields = account.toBundle();
    }

    public String getUserId() {
        return fields.getString(HonorAccount.USER_ID);
    }

    public String getAccountName() {
        return fields.getString(HonorAccount.NAME);
    }

    public String getDeviceId() {
        return fields.getString("deviceId");
    }

    public String getDeviceType() {
        return fields.getString("deviceType");
    }

    public String getAccountType() {
        return fields.getString("accountType");
    }

    public String getServiceToken() {
        return fields.getString("serviceToken");
    }

    public String getAccessToken() {
        return fields.getString("accessToken");
    }

    public void getUserInfo(Context context, String queryRange, CloudRequestHandler handler) {
        HonorAccount current = com.hihonor.honorid.u.a_2.a(context).current();
        boolean signedIn = current != null && current.w().equals(getUserId());
        Bundle result = new Bundle();
        if (signedIn) {
            Bundle now = current.toBundle();
            result.putParcelable("userInfo", new UserInfo(now.getString("nickname"), now.getString("headPictureUrl")));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn) {
                handler.onFinish(result);
            } else {
                handler.onError(new ErrorStatus(31, "Account hasnot login"));
            }
        });
    }
}
