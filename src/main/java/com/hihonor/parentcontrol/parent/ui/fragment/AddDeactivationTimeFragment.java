/*
 * Creates a new deactivation-time rule. newInstance packs the rule and the parent and student ids
 * into the arguments and clears isEditMode. saveRule inserts the rule for that parent and student
 * unless it conflicts with an existing one. When the rule is reported updated, a fixed report code
 * is sent and the host is finished.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;

public class AddDeactivationTimeFragment extends DeactivationTimeDetailFragment {
    private static final String TAG = "AddDeactivationTimeFragment";

    public static AddDeactivationTimeFragment newInstance(final DeactivationTimeRule rule, final String parentId,
        final String studentId) {
        Logger2.debug(TAG, "AddDeactivationTimeFragment newInstance");
        Logger2.debug(TAG, "rule" + rule);
        AddDeactivationTimeFragment fragment = new AddDeactivationTimeFragment();
        // Cleared so the fragment acts as a screen for a new rule rather than an edit.
        fragment.isEditMode = false;
        Bundle arguments = new Bundle();
        arguments.putParcelable("mRule", rule);
        arguments.putString("mParentId", parentId);
        arguments.putString("mStudentId", studentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onRuleUpdated() {
        ReporterUtils.reportCode(800001230);
        finishHost();
    }

    @Override
    protected boolean saveRule() {
        // A conflict shows a long toast and returns false before any insert, so nothing is stored;
        // the caller decides what a false result means.
        if (hasConflictingRule()) {
            Toast.makeText(context, R.string.new_deactivation_time_conflict_toast, Toast.LENGTH_LONG).show();
            return false;
        }
        Logger2.debug(TAG, "saveRule enter");
        if (rule != null) {
            Logger2.debug(TAG, "mRule" + rule.toString());
        } else {
            Logger2.debug(TAG, "mRule is null");
        }
        DeactivationTimeProviderHelper.getInstance().insertRule(context, parentId, studentId, rule);
        return true;
    }
}
