/* Stand-in for the EMUI framework class huawei.android.widget.SimpleSwipeListener (not served by any
   registry): a SwipeLayout.SwipeListener that does nothing, for overriding. */
package huawei.android.widget;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
