/* Stand-in for the EMUI framework widget huawei.android.widget.HwToolbar (not served by any registry):
   the Honor stand-in under its EMUI name. */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwToolbar extends com.hihonor.android.widget.HwToolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
