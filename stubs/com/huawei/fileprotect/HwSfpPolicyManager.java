/* Stand-in for the EMUI framework class com.huawei.fileprotect.HwSfpPolicyManager (not served by any
   registry): the Honor stand-in com.hihonor.android.fileprotect.HwSfpPolicyManager under its EMUI name; both names
   see the same labels and policies of a file. */
package com.huawei.fileprotect;

public class HwSfpPolicyManager extends com.hihonor.android.fileprotect.HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }
}
