/*
 * Creates a new daily time rule on top of RuleTimeDetailFragment. Saving first strips this rule's
 * days from the student's other rules and then inserts it. Cancelling sends a fixed report code
 * and closes the activity.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;

public class AddRuleTimeDetailFragment extends RuleTimeDetailFragment {
    private static final String TAG = "AddRuleTimeDetailFragment";

    public static AddRuleTimeDetailFragment newInstance(final DailyTimeRule rule, final String parentId,
        final String studentId) {
        AddRuleTimeDetailFragment fragment = new AddRuleTimeDetailFragment();
        // For distinguish whether or not the new creation is in order to report buried points
        fragment.isEditMode = false;
        Bundle arguments = new Bundle();
        arguments.putParcelable("mRule", rule);
        arguments.putString("mParentId", parentId);
        arguments.putString("mStudentId", studentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean saveRule() {
        // The result only decides whether a log line is written; the insert runs either way, so
        // saveRule always returns true.
        if (removeConflictingDays()) {
            Logger2.debug(TAG, "saveRule exit conflict: " + rule);
        }
        database.insertRule(rule, parentId, studentId);
        return true;
    }

    @Override
    public void cancelEdit() {
        ReporterUtils.reportCode(800001264);
        finishActivity();
    }
}
