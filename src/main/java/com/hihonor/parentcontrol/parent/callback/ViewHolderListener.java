/*
 * Notified with a RecyclerView view holder through onViewHolderBound.
 */
package com.hihonor.parentcontrol.parent.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onViewHolderBound(RecyclerView.ViewHolder holder);
}
