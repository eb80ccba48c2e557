/*
 * Explains why location, camera and phone permissions are requested, using a DialogFragment that
 * wraps an AlertDialog built from a custom layout. showPermissionDialog creates the fragment, and
 * showDialogFragment adds it under a fixed tag. The show is skipped when an argument is null or
 * the FragmentManager has already saved its state. The built AlertDialog is held in a field so the
 * button handler and onDestroy can both close it through dismissDialog.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Optional;

/**
 * 权限说明页面
 */
public class PermissionDescriptionDialog extends DialogFragment {
    private static final String TAG = "PermissionDescriptionDialog";

    /**
     * Fragment tag used by showPermissionDialog; it has the same text as the log tag.
     */
    private static final String TAG_DIALOG = "PermissionDescriptionDialog";

    private AlertDialog dialog;

    /**
     * Dismisses only when a dialog is held, then clears the field, so a second call dismisses
     * nothing.
     */
    private void dismissDialog() {
        Logger2.info(TAG, "dismissDialog");
        Optional.ofNullable(dialog).ifPresent(AlertDialog::dismiss);
        dialog = null;
    }

    /**
     * 显示弹框
     *
     * @param host host的实例化
     */
    public static void showPermissionDialog(FragmentActivity host) {
        PermissionDescriptionDialog content = new PermissionDescriptionDialog();
        showDialogFragment(host, content, TAG_DIALOG);
    }

    public static void showDialogFragment(FragmentActivity host, DialogFragment dialogFragment, String tag) {
        if (host == null || dialogFragment == null || tag == null) {
            Logger2.warn(TAG, "showDialogFrag-> get null parameters.");
            return;
        }
        FragmentManager fm = host.getSupportFragmentManager();
        try {
            // Committing a show after the state is saved throws IllegalStateException, so that
            // case returns early. A throw from show itself is still caught and only logged, and
            // the dialog then stays unshown.
            if (fm == null || fm.isStateSaved()) {
                Logger2.warn(TAG, "FragmentManager is null and isStateSaved: " + fm.isStateSaved());
                return;
            }
            dialogFragment.show(fm, tag);
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, "show fragment error IllegalStateException");
        }
    }

    /**
     * onCreateDialog
     *
     * @param savedInstanceState savedInstanceState
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission, null);
        HwTextView title = view.findViewById(R.id.dialog_title);
        HwTextView message = view.findViewById(R.id.serviceInfo);
        HwTextView locationTitle = view.findViewById(R.id.location_text_view_title);
        HwTextView locationMessage = view.findViewById(R.id.location_text_view);
        HwTextView cameraTitle = view.findViewById(R.id.camera_permission_view_title);
        HwTextView cameraMessage = view.findViewById(R.id.camera_permission_view);

        title.setText(R.string.permission_instructions);
        // The message format gets 3 as its argument; the sections filled below cover location,
        // camera and phone.
        message.setText(getString(R.string.permission_dialog_title_message, 3));
        locationTitle.setText(R.string.agreement_location);
        locationMessage.setText(R.string.permission_reason_location);
        cameraTitle.setText(R.string.agreement_camera);
        cameraMessage.setText(R.string.permission_reason_camera);
        // Every view is looked up on the inflated dialog_permission layout, so each of these ids
        // must exist there before setText is called.
        HwTextView phoneMessageTitle = view.findViewById(R.id.phone_permission_view_title);
        HwTextView phoneMessage = view.findViewById(R.id.phone_permission_view);
        phoneMessageTitle.setText(R.string.agreement_phone);
        phoneMessage.setText(R.string.permission_reason_phone);

        // Only a positive button is added; its handler dismisses the held dialog and then calls
        // onStop directly.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.bind_full_alert_know, (dialog, which) -> {
                    dismissDialog();
                    onStop();
                })
                .create();
        // Held so that dismissDialog closes this same instance later.
        dialog = alertDialog;
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        // Any dialog still held is dismissed when the fragment is destroyed.
        super.onDestroy();
        Logger2.info(TAG, "onDestroy");
        dismissDialog();
    }
}
