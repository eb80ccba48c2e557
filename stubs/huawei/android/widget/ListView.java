/* Stand-in for the EMUI framework widget huawei.android.widget.ListView (not served by any registry):
   the Honor stand-in under its EMUI name. */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends com.hihonor.android.widget.ListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
