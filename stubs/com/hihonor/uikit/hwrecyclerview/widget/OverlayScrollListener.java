/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.OverlayScrollListener (not served by any
   registry): while the overlay's family-name list scrolls, restarts the index list's overlay dismiss delay. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

class OverlayScrollListener implements View.OnScrollChangeListener {
    private final HwAlphaIndexerRecyclerMainAdapter adapter;

    OverlayScrollListener(HwAlphaIndexerRecyclerMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (adapter.recyclerView != null) {
            adapter.recyclerView.refreshDismissOverlay();
        }
    }
}
