/*
 * Edits one stored deactivation time rule on top of the inherited detail screen, keeping a clone
 * of the rule from onCreate as the baseline for change detection. While the fragment is resumed, a
 * ContentObserver on DeactivationTimeTable.CONTENT_URI sets ruleChanged whenever that table
 * changes. saveRule uses that flag to decide whether to re-read the stored rules before writing.
 * onRuleUpdated closes the host directly, or asks whether to save when the times or days differ
 * from the baseline. The delete button, shown unless the screen was opened from the guide, leads
 * to a confirmation dialog that removes the row.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeTable;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;

import java.util.List;

/**
 * Fragment for edit DeactivationTime.
 *
 *
 */
public class EditDeactivationTimeFragment extends DeactivationTimeDetailFragment {
    private static final String TAG = "EditDeactivationTimeFragment";

    /**
     * Baseline taken in onCreate. isRuleChanged compares against it, and saveRule matches stored
     * rows against it with equals. Nothing in this class modifies it after the clone.
     */
    private DeactivationTimeRule originalRule;

    /**
     * Read from the "isFromGuide" argument in onCreate. When it is true, onViewCreated leaves the
     * delete button in whatever visibility the layout gives it.
     */
    private boolean fromGuide = false;

    /// This flag will lead ui to deal with conflict as rule be changed
    private boolean ruleChanged = false;

    /**
     * A null Handler means onChange is not posted through a particular Handler. Once set,
     * ruleChanged stays true for this fragment's lifetime, because nothing in this class resets
     * it.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.debug(TAG, "onChange:  dataBase change !");
            ruleChanged = true;
        }
    };

    /**
     * Unregistering here pairs with the registration in onResume, so only table changes made while
     * this screen is resumed set ruleChanged.
     */
    @Override
    public void onPause() {
        // Unregister the content observer.
        context.getContentResolver().unregisterContentObserver(contentObserver);
        super.onPause();
    }

    /**
     * notifyForDescendants is false, so only notifications for exactly
     * DeactivationTimeTable.CONTENT_URI reach the observer, not those for URIs below it.
     */
    @Override
    public void onResume() {
        // Register content observer to track database changes
        context.getContentResolver().registerContentObserver(DeactivationTimeTable.CONTENT_URI,
                false, contentObserver);
        super.onResume();
    }

    /**
     * Deletes by the current rule's id, scoped to parentId and studentId. saveRule may already
     * have replaced that id with the id of the matching stored row.
     */
    private void deleteRule() {
        Logger2.debug(TAG, "deleteRule enter");
        DeactivationTimeProviderHelper.getInstance().deleteRule(context,
                parentId, studentId, rule.getRuleId());
    }

    /**
     * Only start time, end time and the day set count as a change, so edits to any other field
     * give false. Example: identical times with a different day list fail the equals check and
     * return true. With no baseline it returns false, and onRuleUpdated then closes without
     * asking.
     */
    private boolean isRuleChanged() {
        if (originalRule == null) {
            Logger2.warn(TAG, "isRuleChanged -> get null original rule");
            return false;
        }

        if (rule.getStartTime() != originalRule.getStartTime()) {
            return true;
        }

        if (rule.getEndTime() != originalRule.getEndTime()) {
            return true;
        }

        return !rule.getDays().equals(originalRule.getDays());
    }

    /**
     * Get new instance for EditDeactivationTimeFragment.
     *
     * @param rule    DeactivationTimeRule for edit
     * @param isFromGuide   If is from guid activity.
     * @return  new instance for EditDeactivationTimeFragment
     */
    public static EditDeactivationTimeFragment newInstance(DeactivationTimeRule rule,
            String parentId, String studentId, boolean isFromGuide) {
        EditDeactivationTimeFragment instance = new EditDeactivationTimeFragment();
        instance.isEditMode = true;

        Bundle bundle = new Bundle();
        // Of these four keys, only "isFromGuide" is read in this class, in onCreate.
        bundle.putParcelable("mRule", rule);
        bundle.putString("mParentId", parentId);
        bundle.putString("mStudentId", studentId);
        bundle.putBoolean("isFromGuide", isFromGuide);

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because rule is dereferenced here and must already be set. The
        // clone is the baseline for isRuleChanged and saveRule.
        originalRule = rule.clone();

        if (getArguments() != null) {
            fromGuide = getArguments().getBoolean("isFromGuide");
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (!fromGuide) {
            // show delete button as not from guide
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when a row was written. On a conflict it shows the conflict toast, writes
     * nothing and returns false. Without a table change since registration, the row is updated in
     * place. After a change, the stored rules are reloaded and searched for one equal to the
     * baseline.
     */
    @Override
    protected boolean saveRule() {
        DeactivationTimeProviderHelper helper = DeactivationTimeProviderHelper.getInstance();

        boolean isSaveSuccess = false;

        if (ruleChanged) {
            boolean foundConflictRow = false;
            final List<DeactivationTimeRule> rules = helper.getRules(context, parentId, studentId);

            for (DeactivationTimeRule r : rules) {
                // If find same row, resolve conflict
                if (r.equals(originalRule)) {
                    foundConflictRow = true;
                    Log.d(TAG, "saveRule: has same data");

                    int ruleId = r.getRuleId();
                    // The stored row's id is copied into rule, so the update targets the row that
                    // still holds the original values.
                    rule.setRuleId(ruleId);

                    if (!hasConflictingRule()) {
                        helper.updateRule(context, parentId, studentId, rule);
                        isSaveSuccess = true;
                    } else {
                        Toast.makeText(context,
                                R.string.new_deactivation_time_conflict_toast,
                                Toast.LENGTH_LONG).show();
                    }

                    // Stops at the first equal row; any later equal rows are left untouched.
                    break;
                }
            }

            // No stored row equals the baseline any more, for example because it was changed or
            // removed elsewhere. The edited rule is therefore inserted as a new row rather than
            // overwriting another one.
            if (!foundConflictRow) {
                if (!hasConflictingRule()) {
                    helper.insertRule(context, parentId, studentId, rule);
                    isSaveSuccess = true;
                } else {
                    Toast.makeText(context,
                            R.string.new_deactivation_time_conflict_toast,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!hasConflictingRule()) {
                helper.updateRule(context, parentId, studentId, rule);
                isSaveSuccess = true;
            } else {
                Toast.makeText(context,
                        R.string.new_deactivation_time_conflict_toast,
                        Toast.LENGTH_LONG).show();
            }
        }
        return isSaveSuccess;
    }

    @Override
    public void onRuleUpdated() {
        // A rule that differs from the baseline in times or days leads to the save-or-discard
        // dialog. Otherwise the host closes straight away.
        if (isRuleChanged()) {
            ReporterUtils.reportCode(
                    800001316);
            showExitConfirmDialog();
        } else {
            ReporterUtils.reportCode(
                    800001315);
            finishHost();
        }
    }

    @Override
    protected void onDelete() {
        // The inherited behaviour runs first. Nothing is deleted until the confirmation dialog's
        // positive button is pressed.
        super.onDelete();
        ReporterUtils.reportCode(
                800001234);
        showDeleteConfirmDialog();
    }

    private void attachDialogListener(AlertDialog dialog, int dialogType) {
        DialogInterface.OnShowListener listener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        };
        dialog.setOnShowListener(listener);
    }

    /**
     * The save button calls the inherited save(), and the other button closes the host, dropping
     * the edits. The dialog is kept in the inherited dialog field.
     */
    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_edit_exit_alert_msg);

        builder.setPositiveButton(R.string.new_edit_exit_alert_save,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportEvent(
                                800001233);
                        save();
                    }
                });

        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(
                                800001232);
                        finishHost();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        this.dialog = dialog;
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_delete_deactivation_time_msg);

        // The positive button deletes the row and then closes the host. The negative button only
        // reports, and the dialog closes on the click as AlertDialog buttons do by default.
        builder.setPositiveButton(R.string.new_group_delete_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportEvent(
                                800001236);
                        deleteRule();
                        finishHost();
                    }
                });

        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(
                                800001235);
                    }
                });
        AlertDialog dialog = builder.create();
        attachDialogListener(dialog, -1);
        dialog.show();
        this.dialog = dialog;
    }
}
