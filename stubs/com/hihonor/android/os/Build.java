/* Stand-in for the Honor framework class com.hihonor.android.os.Build (not served by any registry): the system's
   API level as the platform's own level; 26 and up take the file-label path in SfpUtils. */
package com.hihonor.android.os;

public class Build {
    public static class VERSION {
        public static final int MAGIC_SDK_INT = android.os.Build.VERSION.SDK_INT;
    }
}
