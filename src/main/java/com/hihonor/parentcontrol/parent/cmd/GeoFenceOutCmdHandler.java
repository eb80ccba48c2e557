/*
 * Turns a geofence-exit command into an alert to the parent. It parses the student's position,
 * name, rule id and extra remark from JSON, then reverse-geocodes the coordinates asynchronously.
 * Only inside that callback does it set up the alert sound from the student's enforce-remind
 * preference, post the anti-lost notification with the resolved address, and report an event code.
 * A command missing its student id, user name or a nonzero rule id produces no notification.
 */
package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.callback.ResultCallback;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.presenter.AudioVolumeHelper;
import com.hihonor.parentcontrol.parent.presenter.NotificationPresenter;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapGeocoder;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 围栏预警分发处理
 *
 */
public class GeoFenceOutCmdHandler implements CmdHandler {
    private static final String TAG = "GeoFenceOutCmdHandler";

    @Override
    public void processCommand(Context context, String paramsFromCmdMessage) {
        double latitude = 0;
        double longitude = 0;
        String userName = "";
        String studentId = "";
        String exRemind = "";
        int ruleId = 0;
        // Keys are read in order, and the first missing one throws and skips the rest. Because the
        // student id is read fifth, it is only set when the lat, lng, userName and rule id keys
        // all parsed. Only geofence_ex_remind can be missing while processing continues, leaving
        // it "".
        try {
            JSONObject jsonObj = new JSONObject(paramsFromCmdMessage);
            latitude = jsonObj.getDouble("lat");
            longitude = jsonObj.getDouble("lng");
            userName = jsonObj.getString("userName");
            ruleId = jsonObj.getInt("geofence_rule_id");
            studentId = jsonObj.getString("geofence_student_id");
            exRemind = jsonObj.getString("geofence_ex_remind");
        } catch (JSONException e) {
            Logger2.error(TAG, "GeoFenceOutCmdHandler processStudentCommand error:" + e.getLocalizedMessage());
        }

        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "processStudentCommand studentId is null.");
            return;
        }

        // Only logs the problem; a 0, 0 position still goes on to geocoding and the notification.
        if (latitude == 0 && longitude == 0) {
            Logger2.error(TAG, "current location exception");
        }
        // A rule id of 0 counts as no rule, so the command ends silently without an alert.
        if (!TextUtils.isEmpty(userName) && ruleId != 0) {
            // The parsed locals are reassigned above, so the anonymous callback needs these final
            // copies to capture them.
            double finalLongitude = longitude;
            double finalLatitude = latitude;
            String finalUserName = userName;
            int finalRuleId = ruleId;
            String finalStudentId = studentId;
            String finalExRemind = exRemind;
            AMapGeocoder aMapGeocoder = new AMapGeocoder();
            aMapGeocoder.reverseGeocode(context, latitude, longitude, new ResultCallback<LocationData>() {
                @Override
                public void onResult(LocationData address) {
                    String displayAddr = address.getAddress();
                    boolean isEnforceRemindSwitchOn = SharedPreferencesUtils.getBooleanValueForUser(context,
                            finalStudentId, "geofence_enforce_remind_switch");
                    // Sound setup happens before the notification is posted, using the anti-lost
                    // sound resource.
                    AudioVolumeHelper.startVolumeMute(context, isEnforceRemindSwitchOn,
                            ProtectionMode.ANTI_LOST.getSoundResId());
                    NotificationPresenter.sendAntiLostNotification(context, finalUserName, displayAddr,
                            finalRuleId, finalLongitude, finalLatitude, finalExRemind);
                    ReporterUtils.reportCode(800001342);
                    Logger2.info(TAG,
                            "sendAntiLostNtf isEnforceRemindSwitchOn " + isEnforceRemindSwitchOn);
                }
            });
        }
    }
}
