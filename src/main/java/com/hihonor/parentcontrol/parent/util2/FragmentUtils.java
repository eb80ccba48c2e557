/*
 * Shows a DialogFragment, but only while the activity's fragment state has not been saved. Null
 * arguments are logged and ignored, and an IllegalStateException from show is caught and logged
 * under the caller's tag.
 */
package com.hihonor.parentcontrol.parent.util2;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * FragmentUtils
 *
 */
public class FragmentUtils {
    /**
     * showDialogFrag
     *
     * @param activity activity
     * @param dialog dialog
     * @param tag    tag
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || dialog == null || tag == null) {
            Logger2.warn("FragmentUtils", "showDialogFrag-> get null parameters.");
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm != null) {
            try {
                // After the state is saved, the dialog is skipped without a log entry. It is
                // dropped, not deferred for later.
                if(!fm.isStateSaved()) {
                    dialog.show(fm, tag);
                }
            } catch (IllegalStateException e) {
                Logger2.error(tag, "show fragment error IllegalStateException");
            }
        }
    }
}
