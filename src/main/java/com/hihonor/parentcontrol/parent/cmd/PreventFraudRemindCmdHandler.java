/*
 * Turns an anti-fraud command into a parent notification. processCommand parses the fraud type,
 * phone number, app name, student name and student id. After checking the id, it hands them to
 * sendPreventFraudNotification. That method picks a localized message by type: 1 uses the app
 * name, 2 (SMS) and 3 (call) use the phone number. Only once a message is built does it report an
 * event code, set up the anti-fraud alert sound from the student's enforce-remind preference, and
 * post the notification. Unknown types or an empty required field end the flow with only a warning
 * log.
 */
package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.presenter.AudioVolumeHelper;
import com.hihonor.parentcontrol.parent.presenter.NotificationPresenter;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * antifraud service
 *
 */
public class PreventFraudRemindCmdHandler implements CmdHandler {
    private static final String TAG = "PreventFraudRemindCmdHandler";

    /**
     * 发送拦截提醒消息
     *
     * @param context          Context
     * @param preventFraudType fraudType
     * @param preventFraudStr  preventFraudStr
     * @param preventFraudName preventFraudName
     * @param studentUserName  studentUserName
     * @param studentID        studentID
     */
    private void sendPreventFraudNotification(Context context, int preventFraudType, String preventFraudStr,
                                               String preventFraudName, String studentUserName, String studentID) {
        // Assigned only on the switch branches that break, so every path reaching the reporting
        // below has a message.
        String fraudMessage;
        // 1: app, 2: sms, 3: call
        switch (preventFraudType) {
            // App type needs the app name; the phone number value is ignored here.
            case 1:
                if (TextUtils.isEmpty(preventFraudName)) {
                    Logger2.warn(TAG, "preventFraudAppName is null.");
                    return;
                }
                fraudMessage = context.getResources().getString(R.string.anti_fraud_ntf_app,
                        studentUserName, preventFraudName);
                break;
            // Call type formats the phone number into the call message.
            case 3:
                if (TextUtils.isEmpty(preventFraudStr)) {
                    Logger2.warn(TAG, "call preventFraudPhoneNumber is null.");
                    return;
                }
                fraudMessage = context.getResources().getString(R.string.anti_fraud_ntf_num,
                        studentUserName, preventFraudStr);
                break;
            // SMS type uses the same phone number field but the SMS message text.
            case 2:
                if (TextUtils.isEmpty(preventFraudStr)) {
                    Logger2.warn(TAG, "sms preventFraudPhoneNumber is null.");
                    return;
                }
                fraudMessage = context.getResources().getString(R.string.anti_fraud_ntf_msg,
                        studentUserName, preventFraudStr);
                break;
            // Also reached with -1, the default when the type key fails to parse.
            default:
                Logger2.warn(TAG, "invalid prevent fraud type.");
                return;
        }
        // Reporting, sound setup and notification happen only after a message was built for a
        // valid type.
        ReporterUtils.reportCode(800001345);
        boolean isEnforceRemindSwitchOn = SharedPreferencesUtils.getBooleanValueForUser(context, studentID,
                "prevent_fraud_enforce_remind_switch");
        AudioVolumeHelper.startVolumeMute(context, isEnforceRemindSwitchOn,
                ProtectionMode.ANTI_FRAUD.getSoundResId());
        NotificationPresenter.sendAntiFraudNotification(context, ProtectionMode.ANTI_FRAUD, fraudMessage);
        Logger2.info(TAG,
                "sendPreventFraudNotification preventFraudType = " + preventFraudType
                        + ", isEnforceRemindSwitchOn = " + isEnforceRemindSwitchOn);

    }

    @Override
    public void processCommand(Context context, String paramsFromCmdMessage) {
        if (context == null || paramsFromCmdMessage == null) {
            Logger2.error(TAG, "context or messageObj is null.");
            return;
        }

        // -1 matches no case and marks a type that was never parsed.
        int preventFraudType = -1;
        String preventFraudStr = null;
        String preventFraudName = null;
        String studentUserName = null;
        String studentID = "";
        // The user id is the last key read, so any missing key throws before it is set. The id
        // then stays "" and the check below drops the command, which means a notification needs
        // all five keys present.
        try {
            JSONObject jsonObj = new JSONObject(paramsFromCmdMessage);
            preventFraudType = jsonObj.getInt("type");
            preventFraudStr = jsonObj.getString("phoneNumber");
            preventFraudName = jsonObj.getString("appName");
            studentUserName = jsonObj.getString("userName");
            studentID = jsonObj.getString("userId");
        } catch (JSONException e) {
            Logger2.error(TAG, "processStudentCommand occur JSONException.");
        }

        if (TextUtils.isEmpty(studentID)) {
            Logger2.error(TAG, "processStudentCommand userId is null.");
            return;
        }
        sendPreventFraudNotification(context, preventFraudType, preventFraudStr, preventFraudName, studentUserName,
                studentID);
    }

}
