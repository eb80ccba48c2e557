/* Stand-in for the Honor framework class com.hihonor.android.widget.SimpleSwipeListener (not served by any
   registry): a SwipeLayout.SwipeListener that does nothing, for overriding. */
package com.hihonor.android.widget;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
