/* Stand-in for the EMUI framework class com.huawei.android.os.SystemPropertiesEx (not served by any registry):
   the Honor stand-in under its EMUI name. */
package com.huawei.android.os;

public class SystemPropertiesEx extends com.hihonor.android.os.SystemPropertiesEx {
}
