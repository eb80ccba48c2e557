/*
 * Builds and posts a "no response" alert for a student. It parses the name, id, address and
 * coordinates from JSON. It then computes a display time from the student's configured hour and
 * minute, which default to 18:00, plus the command's duration in hours. The time and an optional
 * location (direction words plus degree-minute-second strings) are formatted into a localized
 * message. Finally it reports an event code, sets up the alert sound from the student's
 * enforce-remind setting and sends the notification keyed by student id.
 */
package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.NoResponseConfig;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.presenter.AudioVolumeHelper;
import com.hihonor.parentcontrol.parent.presenter.NotificationPresenter;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无响应提醒
 *
 */
public class NoResponseRemindCmdHandler implements CmdHandler {
    private static final String TAG = "NoResponseRemindCmdHandler";

    @Override
    public void processCommand(Context context, String paramsFromCmdMessage) {
        if (context == null || paramsFromCmdMessage == null) {
            Logger2.error(TAG, "context or messageObj is null.");
            return;
        }

        String userName = null;
        String studentId = "";
        String address = null;
        double longitude = 0;
        double latitude = 0;
        // Defaults for when the per-user lookup below is skipped because parsing stopped before
        // it.
        int hour = 18;
        int min = 0;
        NoResponseConfig noResponseConfig = NoResponseConfig.getInstance();
        try {
            JSONObject jsonObj = new JSONObject(paramsFromCmdMessage);
            userName = jsonObj.getString("userName");
            studentId = jsonObj.getString("studentId");
            address = jsonObj.getString("address");
            longitude = jsonObj.getDouble("longitude");
            latitude = jsonObj.getDouble("latitude");
            // Stored per-user time overrides the 18:00 default; the lookups pass the same
            // defaults.
            if (!TextUtils.isEmpty(studentId)) {
                hour = noResponseConfig.getTimeHourForUser(studentId, 18);
                min = noResponseConfig.getTimeMinuteForUser(studentId, 0);
            }
            // Duration is added to the hour without wrapping. For example, a stored 18:30 with
            // duration 2 gives hour 20, min 30, shown as "20 hours 30 min". If any key before this
            // one is missing, the duration is never added.
            int duration = jsonObj.getInt("duration");
            hour += duration;
        } catch (JSONException e) {
            Logger2.error(TAG, "processStudentCommand occur JSONException.");
        }

        // The student id is read second, so this rejects commands missing userName or studentId. A
        // later missing key only leaves defaults, such as a 0, 0 position.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "processStudentCommand userId is null.");
            return;
        }

        // A value of exactly 0 picks west for longitude and south for latitude.
        String longitudeDirection = context.getResources()
                .getString(longitude > 0 ? R.string.east_longitude : R.string.west_longitude);
        String latitudeDirection = context.getResources()
                .getString(latitude > 0 ? R.string.north_latitude : R.string.south_latitude);

        // The count picks the plural form and is also the formatted argument.
        String hourStr = context.getResources().getQuantityString(R.plurals.left_hour, hour, hour);
        String minStr = context.getResources().getQuantityString(R.plurals.left_min, min, min);
        // Minutes are appended only when nonzero, so 20:00 shows just the hour text.
        if (min != 0) {
            hourStr = context.getResources().getString(R.string.hour_min, hourStr, minStr);
        }

        String message;
        // A 0, 0 position, including the default left by a missing key, is treated as no location,
        // and the shorter message without address or coordinates is used.
        if (longitude == 0 && latitude == 0) {
            Logger2.info(TAG, "notify without location message.");
            message = context.getResources().getString(R.string.no_action_ntf_without_location, userName, hourStr);
        } else {
            message = context.getResources().getString(R.string.no_action_ntf, userName, hourStr, address,
                    latitudeDirection, CommonUtils.toDmsString(latitude), longitudeDirection,
                    CommonUtils.toDmsString(longitude));
        }
        ReporterUtils.reportCode(800001348);

        boolean isEnforceRemindSwitchOn = noResponseConfig.getEnforceRemindSwitch(studentId, false);
        AudioVolumeHelper.startVolumeMute(context, isEnforceRemindSwitchOn,
                ProtectionMode.NO_ACTION.getSoundResId());
        NotificationPresenter.sendNoActionNotification(context, ProtectionMode.NO_ACTION, message, studentId);
        Logger2.info(TAG, "processStudentCommand isEnforceRemindSwitchOn = " + isEnforceRemindSwitchOn);
    }

}
