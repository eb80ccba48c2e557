/*
 * Checks runtime permissions against the app's context. Three methods report which of a fixed pair
 * of location permissions, or a caller-given list, are granted or missing. allGranted evaluates
 * the int results of a permission request. Each checking method catches NoSuchMethodError from
 * checkSelfPermission and logs it, then returns what it has collected so far.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /**
     * Coarse and fine location, the set both location checks iterate over.
     */
    private static final String[] LOCATION_PERMISSIONS =
            new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    /**
     * Returns the location permissions not granted, in array order. A null context yields an empty
     * list. If a check throws, the entries already added are still returned.
     */
    public static List<String> getDeniedLocationPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (context == null) {
            Logger2.error("PermissionsUtil", "getDeniedPermissions -> get null context");
            return permissions;
        }

        try {
            for (String permission : LOCATION_PERMISSIONS) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
        } catch (NoSuchMethodError e) {
            Logger2.error("PermissionsUtil", "getDeniedPermissions() NoSuchMethodError");
        } catch (Exception exception) {
            Logger2.error("PermissionsUtil", "getDeniedPermissions() Exception");
        }

        return permissions;
    }

    /**
     * A null or empty result array counts as not granted, so an empty request result returns
     * false. Otherwise a single non-granted entry makes the whole answer false.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) {
            Logger2.error("PermissionsUtil", "allGranted grantResults is null ");
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取所有未获得的权限
     *
     * @param context 上下文
     * @param permissions 权限列表
     * @return 所有未获得权限列表
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> result = new ArrayList<>();
        if (context == null) {
            Logger2.error("PermissionsUtil", "getDeniedPermissions - > get null context");
            return result;
        }

        if (permissions == null || permissions.length == 0) {
            Logger2.warn("PermissionsUtil", "getDeniedPermissions -> permissions is empty");
            return result;
        }
        // Only NoSuchMethodError is caught here. Any other exception from checkSelfPermission,
        // such as one from a null permission string, goes to the caller.
        try {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        } catch (NoSuchMethodError e) {
            Logger2.error("PermissionsUtil", "NoSuchMethodError!");
        }

        return result;
    }

    /**
     * 获取所有已经获得的权限
     *
     * @param context 上下文
     * @return 所有已获得的权限
     */
    public static List<String> getGrantedLocationPermissions(Context context) {
        List<String> result = new ArrayList<>();
        if (context == null) {
            Logger2.error("PermissionsUtil", "getGrantedPermissions -> get null context");
            return result;
        }
        try {
            // The inverse of getDeniedLocationPermissions. Between them, the two lists split
            // LOCATION_PERMISSIONS.
            for (String permission : LOCATION_PERMISSIONS) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        } catch (NoSuchMethodError noSuchMethodError) {
            Logger2.error("PermissionsUtil", "getGrantedPermissions -> NoSuchMethodError");
        }
        return result;
    }
}
