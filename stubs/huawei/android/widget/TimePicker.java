/* Stand-in for the EMUI framework widget huawei.android.widget.TimePicker (not served by any registry):
   the Honor stand-in under its EMUI name. */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends com.hihonor.android.widget.TimePicker {
    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
