/* Stand-in for the Honor framework interface com.hihonor.android.widget.SwipeAdapterInterface (not served by any
   registry): what a SwipeItemMangerImpl needs from its adapter. */
package com.hihonor.android.widget;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
