/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView (not served by any
   registry): the app only uses AndroidX SearchView members. The AndroidX widget needs an AppCompat theme, which the
   app's screens don't have, so the stand-in brings one with it. */
package com.hihonor.uikit.phone.hwsearchview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

public class HwSearchView extends androidx.appcompat.widget.SearchView {
    public HwSearchView(Context context) {
        this(context, null);
    }

    public HwSearchView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light), attrs);
    }
}
