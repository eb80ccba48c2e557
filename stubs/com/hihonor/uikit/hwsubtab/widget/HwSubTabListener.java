/* Stand-in for the UI kit interface com.hihonor.uikit.hwsubtab.widget.HwSubTabListener (not served by any
   registry): told when a sub-tab is selected, unselected or selected again, with a transaction the listener may add
   fragment operations to (committed afterwards when not empty). */
package com.hihonor.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab subTab, FragmentTransaction ft);

    void onSubTabUnselected(HwSubTab subTab, FragmentTransaction ft);

    void onSubTabReselected(HwSubTab subTab, FragmentTransaction ft);
}
