/*
 * Makes sure the camera permission is granted before opening HmsScanActivity. On API 23 and later
 * a missing permission is requested with code 1, and the scan then starts only if it is granted.
 * The activity always finishes itself, and after a request it sets RESULT_OK whether or not the
 * permission was granted.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.SdkVersionUtils;
import com.hihonor.parentcontrol.parent.util2.PermissionsUtil;

import java.util.List;

/**
 * 检查相机权限并拉起扫描
 */
public class CheckCameraPermissionActivity extends Activity {
    private void checkAndRequestPermission() {
        if (SdkVersionUtils.isMarshmallowOrLater()) {
            String[] permissionArr = {
                Manifest.permission.CAMERA
            };
            // 获取其中未授权的权限
            List<String> deniedPermissions = PermissionsUtil.getDeniedPermissions(getApplicationContext(), permissionArr);
            // Finishing is left to onRequestPermissionsResult here.
            if (deniedPermissions.size() > 0) {
                Logger2.debug("CheckCameraPermissionActivity", "checkPermission -> requestPermissions begin.");
                // 检测到权限被拒绝，则向用户申请权限
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    1);
                return;
            }
        }

        // Reached below API 23 or when the permission is already granted; the scan starts at once
        // and no result is set.
        startScan();
        finish();
    }

    private void startScan() {
        // 拉起SCAN
        Intent intent = new Intent(this, HmsScanActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug("CheckCameraPermissionActivity", "onCreate -> begin.");
        super.onCreate(savedInstanceState);

        checkAndRequestPermission();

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
        if (requestCode == 1) {
            // Empty results, such as an interrupted dialog, count as a denial; both paths set
            // RESULT_OK, so the caller cannot tell them apart.
            if (grantResults == null || grantResults.length <= 0 || !PermissionsUtil.allGranted(grantResults)) {
                // 有未允许的权限
                setResult(RESULT_OK);
                finish();
                return;
            }

            startScan();
            setResult(RESULT_OK);
            finish();
        }
    }
}
