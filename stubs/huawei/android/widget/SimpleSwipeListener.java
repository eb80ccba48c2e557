/* Stand-in for the EMUI framework class huawei.android.widget.SimpleSwipeListener (not served by any
   registry): the Honor stand-in under its EMUI name, with onOpen taking the EMUI SwipeLayout for overriding; an
   EMUI layout's opens go to it. */
package huawei.android.widget;

public class SimpleSwipeListener extends com.hihonor.android.widget.SimpleSwipeListener {
    @Override
    public void onOpen(com.hihonor.android.widget.SwipeLayout layout) {
        if (layout instanceof SwipeLayout) {
            onOpen((SwipeLayout) layout);
        }
    }

    public void onOpen(SwipeLayout layout) {
    }
}
