/* Stand-in for the EMUI framework class com.huawei.android.os.BuildEx (not served by any registry): the
   platform's own level of the Honor stand-in com.hihonor.android.os.Build under its EMUI name. */
package com.huawei.android.os;

public class BuildEx {
    public static class VERSION {
        public static final int EMUI_SDK_INT = com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT;
    }
}
