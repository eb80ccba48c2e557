/* Stand-in for the UI kit widget com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget (not served by any registry): a
   row of sub-tabs; clicking one selects it, marks its view selected and tells the listeners of the tab left and the
   tab chosen. */
package com.hihonor.uikit.hwsubtab.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabWidget extends LinearLayout {
    private final List<HwSubTab> subTabs = new ArrayList<>();

    private HwSubTab selected;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public HwSubTab newSubTab(CharSequence text, HwSubTabListener listener, Object tag) {
        return new HwSubTab(this, text, listener, tag);
    }

    void addSubTab(HwSubTab subTab, boolean setSelected) {
        subTab.position = subTabs.size();
        subTabs.add(subTab);
        subTab.view.setGravity(Gravity.CENTER);
        addView(subTab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (setSelected || selected == null) {
            selectSubTab(subTab);
        }
    }

    /** Selects the tab at position without telling anyone when it is already the selected one. */
    void setSubTabSelected(int position) {
        if (position >= 0 && position < subTabs.size() && subTabs.get(position) != selected) {
            selectSubTab(subTabs.get(position));
        }
    }

    void selectSubTab(HwSubTab subTab) {
        FragmentTransaction ft = beginTransaction();
        HwSubTab previous = selected;
        if (previous == subTab) {
            if (subTab.listener != null) {
                subTab.listener.onSubTabReselected(subTab, ft);
            }
        } else {
            selected = subTab;
            for (HwSubTab tab : subTabs) {
                tab.view.setSelected(tab == subTab);
            }
            if (previous != null && previous.listener != null) {
                previous.listener.onSubTabUnselected(previous, ft);
            }
            if (subTab.listener != null) {
                subTab.listener.onSubTabSelected(subTab, ft);
            }
        }
        if (ft != null && !ft.isEmpty()) {
            ft.commit();
        }
    }

    private FragmentTransaction beginTransaction() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (!activity.getSupportFragmentManager().isStateSaved()) {
                return activity.getSupportFragmentManager().beginTransaction();
            }
        }
        return null;
    }
}
