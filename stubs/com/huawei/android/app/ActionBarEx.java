/* Stand-in for the EMUI framework class com.huawei.android.app.ActionBarEx (not served by any registry):
   the Honor stand-in com.hihonor.android.widget.ActionBarEx under its EMUI name. */
package com.huawei.android.app;

public class ActionBarEx extends com.hihonor.android.widget.ActionBarEx {
}
