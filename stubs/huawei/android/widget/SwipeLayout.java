/* Stand-in for the EMUI framework widget huawei.android.widget.SwipeLayout (not served by any registry):
   the Honor stand-in under its EMUI name; SwipeLayout.DragEdge and SwipeListener are the inherited member types. */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeLayout extends com.hihonor.android.widget.SwipeLayout {
    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
