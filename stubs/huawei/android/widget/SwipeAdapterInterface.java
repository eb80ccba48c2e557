/* Stand-in for the EMUI framework interface huawei.android.widget.SwipeAdapterInterface (not served by any
   registry): what a SwipeItemMangerImpl needs from its adapter. */
package huawei.android.widget;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
