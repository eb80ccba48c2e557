/*
 * Tracks the user's consent to the user agreement and the privacy policy. The accepted version
 * numbers are kept in SharedPreferences, and getAgreementState folds them into a 0 to 3 state,
 * read by isAllAgreed. saveAgreed and revokeAgreement write those preferences and notify
 * SignService, and the show methods open the two documents' activities. The version keys written
 * by saveAgreed are the ones getAgreementState reads back.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.parentcontrol.parent.agreement.SignService;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.activity.ParentControlPrivacyActivity;
import com.hihonor.parentcontrol.parent.ui.activity.UserAgreementActivity;
import com.hihonor.push.sdk.HonorInstanceId;

public class PrivacyAgreementHelper {

    /**
     * 获取签约要求的状态
     *
     * 0 为均不需要同意， 1 为单独要求用户协议， 2 为单独要求隐私， 3 为包含隐私+用户协议
     * @param context 上下文
     * @return 状态
     */
    public static int getAgreementState(Context context) {
        int privacyVersion = getPrivacyVersion(context);
        int userAgreementVersion = getAgreementVersion(context);
        int state = 0;
        // Adds 1 when the stored agreement version is not 2, and 2 when the stored privacy version
        // is not 7. For example, agreement 2 with privacy 5 gives 0 + 2 = 2, and two values that
        // differ from both give 3.
        if (userAgreementVersion == 2) {
            state += 0;
        } else {
            state += 1;
        }

        if (privacyVersion == 7) {
            state += 0;
        } else {
            state += 2;
        }
        return state;
    }

    public static int getAgreementVersion(Context context) {
        // Reads back the value saveAgreed stores under "agreement_version_key".
        return SharedPreferencesUtils.getIntValueOrMinusOne(context,
                "agreement_version_key");
    }

    public static int getPrivacyVersion(Context context) {
        return SharedPreferencesUtils.getIntValueOrMinusOne(context, "privacy_version_key");
    }

    public static boolean isAllAgreed(int agreementState) {
        return agreementState == 0;
    }

    public static void saveAgreed(Context context, int agreementVersion, int privacyVersion) {
        // The flag and both versions are written first, then SignService.checkSign is called with
        // empty strings for its first and third arguments.
        SharedPreferencesUtils.setBooleanValue(context, "privacy_agreed", true);
        SharedPreferencesUtils.setIntPreference(context, "agreement_version_key", agreementVersion);
        SharedPreferencesUtils.setIntPreference(context, "privacy_version_key", privacyVersion);
        SignService.getInstance().checkSign("", context, "");
    }

    public static void revokeAgreement(Context context) {
        // Clears the consent flag and turns off the push client's automatic initialisation. It
        // then reads the stored access token and the signed-in user's id, which is empty when
        // there is no account info, for the unsign call below.
        SharedPreferencesUtils.setBooleanValue(context, "privacy_agreed", false);
        HonorInstanceId.getInstance(context).setAutoInitEnabled(false);
        String token = SharedPreferencesUtils.getStringValue(context, "accessToken");
        String userId = AccountLoginClient.getInstance().getAccountInfo() == null
                ? "" : AccountLoginClient.getInstance().getAccountInfo().getUserId();
        // The stored token and the signed-in account's user id are sent only when
        // SignService.isValidUserId accepts the token; otherwise empty strings are passed.
        if (SignService.isValidUserId(token)) {
            SignService.getInstance().checkUnSign(token, context, userId);
        } else {
            SignService.getInstance().checkUnSign("", context, "");
        }
    }

    public static void showAgreement(Context context) {
        // Only ActivityNotFoundException is caught. If the activity is missing, the error is
        // logged and nothing is shown.
        Intent intent = new Intent(context, UserAgreementActivity.class);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noActivity) {
            Logger2.error("PrivacyAgreementHelper", "showAgreement with ActivityNotFoundException");
        }
    }

    public static void showPrivacy(Context context) {
        // Same pattern as showAgreement, for the privacy activity.
        Intent intent = new Intent(context, ParentControlPrivacyActivity.class);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noActivity) {
            Logger2.error("PrivacyAgreementHelper", "showPrivacy with ActivityNotFoundException");
        }
    }
}
