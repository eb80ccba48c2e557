/*
 * Checks the coarse and fine location permissions and requests the missing ones with code 0 on API
 * 23 and later. It finishes with RESULT_OK when everything is granted, either already or after the
 * request, and with RESULT_CANCELED otherwise. Only after a request does it report the current
 * status of each location permission.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.SdkVersionUtils;
import com.hihonor.parentcontrol.parent.util2.PermissionsUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 申请定位权限检查Activity
 */
public class CheckLocationPermissionActivity extends Activity {
    private void checkAndRequestLocationPermission() {
        if (SdkVersionUtils.isMarshmallowOrLater()) {
            String[] permissionArr = {
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            };
            // 获取其中未授权的权限
            List<String> deniedPermissions = PermissionsUtil.getDeniedPermissions(getApplicationContext(), permissionArr);
            // Finishing and reporting are left to onRequestPermissionsResult here.
            if (deniedPermissions.size() > 0) {
                Logger2.debug("CheckLocationPermissionActivity",
                    "checkAndRequestLocationPermission -> requestPermissions begin.");
                // 检测到权限被拒绝，则向用户申请权限
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    0);
                return;
            }
        }

        // When nothing was missing, nothing is reported.
        setResult(RESULT_OK);
        finish();
    }

    private void reportDeniedPermissions() {
        // Reads the current state again from PermissionsUtil instead of using grantResults; empty
        // names are skipped, and denied ones are also logged.
        List<String> deniedPerms = PermissionsUtil.getDeniedLocationPermissions(this);
        for (String item : deniedPerms) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            reportPermission(item, false);
            Logger2.warn("CheckLocationPermissionActivity", item + " false.");
        }

        List<String> grantedPerms = PermissionsUtil.getGrantedLocationPermissions(this);
        for (String item : grantedPerms) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            reportPermission(item, true);
        }
    }

    private void reportPermission(String item, boolean openStatus) {
        // Granted permissions report event 800001102 and denied ones report 800001103, each with
        // the permission name as a parameter.
        int errorCode = openStatus
            ? 800001102
            : 800001103;

        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("permissionName", item);
        ReporterUtils.reportMap(errorCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRequestLocationPermission();
    }

    @Override
    public void setTheme(int resId) {
        // Ignores resId and uses VersionCompat.getFlagFour unless it equals
        // VersionCompat.sdkVersionCode.
        int theme = VersionCompat.getFlagFour();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Any denied permission, or empty results, gives RESULT_CANCELED.
            if (grantResults != null && grantResults.length > 0 && PermissionsUtil.allGranted(grantResults)) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            // Reporting runs after both outcomes, before the activity finishes.
            reportDeniedPermissions();
            finish();
        }
    }
}
