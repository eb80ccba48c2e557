/*
 * Handles the result of a locate request for a student's location-alert rule. It parses the
 * student id, the rule id, the reported position and a result code. It stops early when the
 * bind-account helper reports the status flag set for that student. It then loads each alert rule
 * matching the rule id and student. For each rule, a successful locate is compared with the rule's
 * target point using a great-circle distance: under 500 m counts as arrived (0), otherwise left
 * (1). A failed locate gives 2. The outcome is sent through AlertLogic's LocationAlertNotifier
 * with the rule's user name and place name.
 */
package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.logic2.AlertLogic;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动定位处理
 *
 */
public class StartLocateCmdHandler implements CmdHandler {
    private static final String TAG = "StartLocateCmdHandler";

    /**
     * Threshold in meters, since the distance below is in meters.
     */
    private static final double LOCATION_ARRIVE_DISTANCE = 500;

    /**
     * Haversine great-circle distance in meters between two points given in degrees. Degrees are
     * converted to radians, half-angle sines are combined with the latitude cosines, and the
     * central angle is scaled by the radius. For example, two points 0.001° of latitude apart give
     * about 6378137 × 0.0000175 ≈ 111 m.
     */
    private static double getDistance(double longitudeFrom, double latitudeFrom, double longitudeTo,
                                       double latitudeTo) {
        Logger2.debug(TAG, "getDistance() --> longitude0:" + longitudeFrom + ", latitude0:" + latitudeFrom
                + ", longitude1:" + longitudeTo + ", latitude1:" + latitudeTo);
        // Equatorial earth radius in meters.
        double earthRadius = 6378137.0;

        double earthAngle1 = latitudeFrom * Math.PI / 180;
        double earthAngle2 = latitudeTo * Math.PI / 180;

        double diffAngle1 = earthAngle1 - earthAngle2;
        double diffAngle2 = (longitudeFrom - longitudeTo) * Math.PI / 180;

        double sinDiffAngle1 = Math.sin(diffAngle1 / 2);
        double sinDiffAngle2 = Math.sin(diffAngle2 / 2);

        double result = 2
                * Math.asin(Math.sqrt(sinDiffAngle1 * sinDiffAngle1
                + Math.cos(earthAngle1) * Math.cos(earthAngle2) * sinDiffAngle2 * sinDiffAngle2));
        result *= earthRadius;
        return result;
    }

    // 0: arrived, 1: left
    private int getIsArrived(double targetLongitude, double targetLatitude, double currentLongitude,
                             double currentLatitude) {
        // getDistance takes longitude before latitude for each point, which matches the argument
        // order here.
        double distance = getDistance(targetLongitude, targetLatitude, currentLongitude, currentLatitude);
        Logger2.debug(TAG, "getIsArrived() --> distance=" + distance);
        // Strictly below 500 m counts as arrived; exactly 500 m counts as left.
        if (distance < LOCATION_ARRIVE_DISTANCE) {
            return 0;
        }

        return 1;
    }

    private void processLocationResult(Context context, String studentId, double latitude, double longitude,
                                       int resultCode, AlertRule alertRuleTmp) {
        // 2: location failed, device unreachable
        int isArrived = 2;
        // Only result code 0 gets a distance check; any other code keeps the value 2.
        if (resultCode == 0) {
            isArrived = getIsArrived(alertRuleTmp.getLongitude(), alertRuleTmp.getLatitude(), longitude,
                    latitude);
        }
        Logger2.debug(TAG, "processLocationResult mIsArrived:" + isArrived);
        AlertLogic.LocationAlertNotifier notifier = new AlertLogic.LocationAlertNotifier(context,
                studentId, alertRuleTmp.getUserName(), isArrived, alertRuleTmp.getPlaceName());
        notifier.send();
    }

    @Override
    public void processCommand(Context context, String paramsFromCmdMessage) {
        String studentId = null;
        int alertRuleId = -1;
        double latitude = 0f;
        double longitude = 0f;
        int resultCode = 0;
        // If alarmRuleId is missing, alertRuleId stays -1 and the check below rejects the command.
        // A failed locate carries no position, which reads as 0, 0. A missing resultCode alone
        // leaves 0, which is treated as success.
        try {
            JSONObject jsonObj = new JSONObject(paramsFromCmdMessage);
            studentId = jsonObj.getString("studentId");
            // Returns before the rule id is read, so no alert is sent for students with this flag.
            // A missing studentId throws before this check and is rejected below.
            if (BindAccountDbHelper.getInstance().isStatusFlagSet(studentId)) {
                Logger2.info(TAG, "Current user is support geofence, Don`t reminder ");
                return;
            }
            alertRuleId = jsonObj.getInt("alarmRuleId");
            // Missing coordinates default to 0 instead of throwing, so parsing continues to the
            // result code.
            latitude = jsonObj.optDouble("latitude", 0f);
            longitude = jsonObj.optDouble("longitude", 0f);
            resultCode = jsonObj.getInt("resultCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(studentId) || alertRuleId < 0) {
            Logger2.warn(TAG, "processStudentCommand error, " + "userId or alertRuleId is invalid.");
            return;
        }
        AlertRuleDbHelper alertRuleDb = AlertRuleDbHelper.getInstance();
        // Every matching rule gets its own notification; a null list sends nothing.
        List<AlertRule> rules = alertRuleDb.getRuleByIdAndUser(context, alertRuleId, studentId);
        if (rules != null) {
            for (AlertRule rule : rules) {
                processLocationResult(context, studentId, latitude, longitude, resultCode, rule);
            }
        }
    }
}
