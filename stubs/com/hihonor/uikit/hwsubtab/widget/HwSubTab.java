/* Stand-in for the UI kit class com.hihonor.uikit.hwsubtab.widget.HwSubTab (not served by any registry): one tab of
   an HwSubTabWidget: its text, listener and tag, its position once added, and the view that shows it. */
package com.hihonor.uikit.hwsubtab.widget;

import android.widget.TextView;

public class HwSubTab {
    final HwSubTabListener listener;

    final Object tag;

    final TextView view;

    int position = -1;

    HwSubTab(HwSubTabWidget widget, CharSequence text, HwSubTabListener listener, Object tag) {
        this.listener = listener;
        this.tag = tag;
        view = new TextView(widget.getContext());
        view.setText(text);
        view.setOnClickListener(v -> widget.selectSubTab(this));
    }

    public void setSubTabId(int id) {
        view.setId(id);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "HwSubTab{" + view.getText() + ", position=" + position + "}";
    }
}
