/*
 * Reads and sets a file-protection label on the app's main database file through the platform's
 * policy manager. Each public method first picks between two manager classes offering the same
 * calls, chosen by VersionCompat.isUseNewApi(), then between a string label ("SecurityLevel" equal
 * to "S3") and an older integer policy call, chosen by VersionCompat.isApi26OrLater(). Both
 * methods take the file path from getDbPath, so the check and the write target the same file.
 * Failures, including a missing platform method, are logged and swallowed: the check then reports
 * false and the setter simply returns.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;

import com.hihonor.android.fileprotect.HwSfpPolicyManager;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 数据库加密工具类
 */
public class SfpUtils {
    private static final String TAG = "SfpUtils";

    /**
     * 获取数据库路径
     *
     * @param context 上下文
     * @return 数据库路径
     */
    private static String getDbPath(Context context) {
        // The path is assembled by hand under the app's data directory rather than looked up
        // through the database framework; both public methods use it, so changing the file name
        // here moves both the read and the write to that file.
        return context.getDataDir().getPath() + "/databases/parentcontrol.parent.db";
    }

    /**
     * 数据库是否是加密状态
     *
     * @param context 上下文
     * @return 是否是加密状态
     */
    public static boolean isSecurityLevelSet(Context context) {
        // Starts false so that every path that does not positively confirm the level, including
        // each caught exception, returns false.
        boolean isSecurityLevelSet = false;
        try {
            // Both branches perform the same steps on manager classes from two different packages;
            // VersionCompat decides which one a device uses.
            if (VersionCompat.isUseNewApi()) {
                HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
                // getDefault() may return null, and the context is only checked here, after the
                // manager is fetched; either case ends the check as not set.
                if (context == null || policyManager == null) {
                    Logger2.error(TAG, "isSecurityLevelSet -> context or policyManager null.");
                    return false;
                }
                if (VersionCompat.isApi26OrLater()) {
                    String safeLevel =
                        policyManager.getLabel(context, getDbPath(context), "SecurityLevel");
                    // Comparing from the constant side yields false when getLabel returns null, so
                    // an unlabelled file counts as not set.
                    isSecurityLevelSet = "S3".equals(safeLevel);
                } else {
                    // On this branch the static policy call returns an integer protection type,
                    // and only the value 3 counts as set; any other value keeps the default false.
                    int protectLevel = HwSfpPolicyManager.getPolicyProtectType(context, getDbPath(context));
                    if (protectLevel == 3) {
                        isSecurityLevelSet = true;
                    }
                }
            } else {
                // Same check as above, through the manager class from the other package.
                com.huawei.fileprotect.HwSfpPolicyManager policyManager =
                    com.huawei.fileprotect.HwSfpPolicyManager.getDefault();
                if (context == null || policyManager == null) {
                    Logger2.error(TAG, "isSecurityLevelSet -> context or policyManager null.");
                    return false;
                }
                if (VersionCompat.isApi26OrLater()) {
                    String safeLevel =
                        policyManager.getLabel(context, getDbPath(context), "SecurityLevel");
                    isSecurityLevelSet = "S3".equals(safeLevel);
                } else {
                    int protectLevel = com.huawei.fileprotect.HwSfpPolicyManager.getPolicyProtectType(
                        context, getDbPath(context));
                    if (protectLevel == 3) {
                        isSecurityLevelSet = true;
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "isSecurityLevelSet -> NoSuchMethodError.");
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "isSecurityLevelSet -> FileNotFoundException.");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "isSecurityLevelSet -> IllegalAccessException.");
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "isSecurityLevelSet -> IllegalArgumentException.");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "isSecurityLevelSet -> IllegalStateException.");
        }
        return isSecurityLevelSet;
    }

    /**
     * 设置数据库加密等级
     *
     * @param context 上下文
     */
    public static void setSecurityLevel(Context context) {
        // Uses the same two version checks as isSecurityLevelSet, so on a given device the write
        // and the later read go through the same manager class and the same API branch.
        try {
            if (VersionCompat.isUseNewApi()) {
                HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
                if (context == null || policyManager == null) {
                    Logger2.error(TAG, "setSecurityLevel -> context or policyManager null.");
                    return;
                }
                if (VersionCompat.isApi26OrLater()) {
                    Logger2.info(TAG, "setSecurityLevel -> 11 or later.");
                    int result =
                        policyManager.setLabel(context, getDbPath(context), "SecurityLevel", "S3", 1);
                    if (result != 0) {
                        Logger2.error(TAG, "setSecurityLevel -> error. result is " + result);
                    }
                } else {
                    Logger2.info(TAG, "setSecurityLevel -> 10.");
                    // No result is checked on this branch; failures surface only as the exceptions
                    // caught below.
                    policyManager.setSecePolicy(context, getDbPath(context));
                }
            } else {
                com.huawei.fileprotect.HwSfpPolicyManager policyManager =
                    com.huawei.fileprotect.HwSfpPolicyManager.getDefault();
                if (context == null || policyManager == null) {
                    Logger2.error(TAG, "setSecurityLevel -> context or policyManager null.");
                    return;
                }
                if (VersionCompat.isApi26OrLater()) {
                    Logger2.info(TAG, "setSecurityLevel -> 11 or later.");
                    int result =
                        policyManager.setLabel(context, getDbPath(context), "SecurityLevel", "S3", 1);
                    if (result != 0) {
                        Logger2.error(TAG, "setSecurityLevel -> error. result is " + result);
                    }
                } else {
                    Logger2.info(TAG, "setSecurityLevel -> 10.");
                    policyManager.setSecePolicy(context, getDbPath(context));
                }
            }
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "setSecurityLevel -> NoSuchMethodError.");
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "setSecurityLevel -> FileNotFoundException.");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "setSecurityLevel -> IllegalAccessException.");
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "setSecurityLevel -> IllegalArgumentException.");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "setSecurityLevel -> IllegalStateException.");
        } catch (IOException e) {
            Logger2.error(TAG, "setSecurityLevel -> IOException.");
        }
    }
}
