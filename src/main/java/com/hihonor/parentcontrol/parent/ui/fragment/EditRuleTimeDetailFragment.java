/*
 * Edits an existing daily available-time rule for one student. A clone of the rule as first loaded
 * is kept and compared with the edited rule, which decides whether leaving needs a save-or-discard
 * prompt; exit and delete both go through confirmation dialogs. While resumed, a ContentObserver
 * watches the time-rule table, and any change there switches saveRule to a lookup path: it finds a
 * stored rule equal to the original and updates it by that id, or inserts a new row if none
 * matches. Each save path calls removeConflictingDays before writing.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.TimeRuleTable;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;

import java.util.List;

/**
 * 可用时间编辑界面
 */
public class EditRuleTimeDetailFragment extends RuleTimeDetailFragment {
    /**
     * Baseline for isRuleChanged and for finding the stored row in saveRule; it is set once in
     * onCreate.
     */
    private DailyTimeRule originalRule; // 初始规则 根据初始规则进行比较
    /**
     * Read from the "isFromGuide" argument; when true, onViewCreated does not make the delete
     * button visible.
     */
    private boolean fromGuide = false;
    /**
     * Set by ruleObserver when the time-rule table changes between onResume and onPause, and never
     * reset here, so once it is true every later save takes the lookup path.
     */
    private boolean ruleChanged = false;

    private void deleteRule() {
        Logger2.error("EditRuleTimeDetailFragment", "deleteRule id " + rule.getId());
        database.deleteRule(parentId, studentId, rule.getId());
    }

    // 比较可用时间编辑内容是否发生改变
    private boolean isRuleChanged() {
        // Only the name, total time and days are compared. With no baseline the edit counts as
        // unchanged, so cancelEdit leaves without a prompt. Example: same name and days, but a
        // total time of 90 against an original 120, returns true.
        if (originalRule == null) {
            Logger2.warn("EditRuleTimeDetailFragment", "isRuleChanged -> get null original rule");
            return false;
        }
        if (!rule.getRuleName().equals(originalRule.getRuleName())) {
            return true; // 编辑了可用时间规则的名称
        }
        if (rule.getTotalTime() != originalRule.getTotalTime()) {
            return true; // 设置了可用时间段的总时长
        }
        return !rule.getDays().equals(originalRule.getDays()); // 可用星期
    }

    /**
     * newInstance
     *
     * @param rule rule
     * @param parentId parentId
     * @param studentId studentId
     * @param isFromGuide isFromGuide
     * @return EditRuleTimeDetailFragment
     */
    public static EditRuleTimeDetailFragment newInstance(
            DailyTimeRule rule, String parentId, String studentId, boolean isFromGuide) {
        // isEditMode is set on the instance directly; the rule, parent id, student id and guide
        // flag travel in the Bundle under the keys written here.
        EditRuleTimeDetailFragment fragment = new EditRuleTimeDetailFragment();
        fragment.isEditMode = true;
        Bundle args = new Bundle();
        args.putParcelable("mRule", rule);
        args.putString("mParentId", parentId);
        args.putString("mStudentId", studentId);
        args.putBoolean("isFromGuide", isFromGuide);
        fragment.setArguments(args);
        return fragment;
    }

    private void applyButtonColor(AlertDialog dialog, int buttonType) {
        // The listener is needed because AlertDialog buttons are created only when the dialog is
        // shown, so getButton before show returns null. The isAdded check keeps getResources from
        // running on a detached fragment.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(buttonType);
                if (button != null && isAdded()) {
                    button.setTextColor(getResources().getColor(R.color.magic_functional_red));
                }
            }
        });
    }

    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        // Save keeps the edits and closes, while the negative button discards them by finishing
        // without any write.
        builder.setPositiveButton(
                R.string.new_edit_exit_alert_save,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 保存规则
                        reportDelete(800001197, true);
                        saveAndClose();
                    }
                });
        builder.setNegativeButton(
                R.string.new_edit_exit_alert_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(800001196);
                        finishActivity();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        this.dialog = dialog;
    }

    private void showDeleteConfirmDialog() {
        // 上报 弹出删除确认弹窗
        ReporterUtils.reportCode(800001277);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_delete_available_time_alert_msg);
        builder.setPositiveButton(
                R.string.new_group_delete_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportSave(800001200);
                        deleteRule();
                        finishActivity();
                    }
                });
        builder.setNegativeButton(
                R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 上报 取消
                        ReporterUtils.reportCode(800001278);
                    }
                });
        AlertDialog dialog = builder.create();
        // Attached before show so the listener is in place when the buttons are created.
        applyButtonColor(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.show();
        this.dialog = dialog;
    }

    /**
     * saveRule
     *
     * @return boolean
     */
    @Override
    protected boolean saveRule() {
        // 判断是否有相同规则并更新数据库
        if (ruleChanged) {
            // The table changed while editing, so the stored row is found again by matching the
            // original snapshot. On a match its id is copied into rule and that row is updated;
            // with no match, a null list or an empty list, the edited rule is inserted as a new
            // row.
            List<DailyTimeRule> rules = database.getRules(parentId, studentId);
            if (rules != null && !rules.isEmpty()) {
                for (DailyTimeRule existingRule : rules) {
                    if (existingRule.equals(originalRule)) {
                        Log.d("EditRuleTimeDetailFragment", "saveRule: has same rule");
                        rule.setId(existingRule.getId());
                        removeConflictingDays();
                        database.updateRule(parentId, studentId, rule);
                        return true;
                    }
                }
            }
            removeConflictingDays();
            database.insertRule(rule, parentId, studentId);
        } else {
            // No outside change was seen, so the rule is updated in place by the id it already
            // carries.
            removeConflictingDays();
            database.updateRule(parentId, studentId, rule);
        }
        return true;
    }

    /**
     * Reports the given result code together with whether isRuleChanged sees an edit.
     */
    public void setResultAndFinish(int result) {
        // 上报当前编辑可用时间的状态
        reportDelete(result, isRuleChanged());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rule is not assigned in this class, so it must be set by the time super.onCreate
        // returns; its clone becomes the baseline for later comparisons.
        originalRule = rule.clone();
        Bundle args = getArguments();
        if (args != null) {
            fromGuide = args.getBoolean("isFromGuide");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 注销 ContentObserver
        requireActivity().getContentResolver().unregisterContentObserver(ruleObserver);
    }

    /**
     * Any notification on the table URI sets the flag, whatever its source; it is registered
     * without descendants, and the URI passed to onChange is not checked.
     */
    private ContentObserver ruleObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ruleChanged = true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 注册 ContentObserver 监听 TimeRuleTable 的变化
        requireActivity()
                .getContentResolver()
                .registerContentObserver(TimeRuleTable.CONTENT_URI, false, ruleObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In the guide flow the delete button keeps whatever visibility the layout and base class
        // give it.
        if (!fromGuide) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancelEdit() {
        // An edited rule asks whether to save or discard before leaving, while an unchanged one
        // finishes at once; each path reports its own code.
        if (isRuleChanged()) {
            ReporterUtils.reportCode(800001276);
            showExitConfirmDialog();
        } else {
            ReporterUtils.reportCode(800001275);
            finishActivity();
        }
    }

    @Override
    protected void onDeleteRule() {
        // The base handling runs first, then the confirmation dialog opens; the rule is deleted
        // only from that dialog's positive button.
        super.onDeleteRule();
        showDeleteConfirmDialog();
    }
}
