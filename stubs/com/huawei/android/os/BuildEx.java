/* Stand-in for the EMUI framework class com.huawei.android.os.BuildEx (not served by any registry): the system's
   API level as the platform's own level. */
package com.huawei.android.os;

public class BuildEx {
    public static class VERSION {
        public static final int EMUI_SDK_INT = android.os.Build.VERSION.SDK_INT;
    }
}
