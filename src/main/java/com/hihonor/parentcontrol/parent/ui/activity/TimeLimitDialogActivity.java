/*
 * Shows a modal dialog for one app or for a batch group, in which the user picks one of four limit
 * modes (none, time limit, always allowed, forbidden) and, for the time limit, a daily total on a
 * 24-hour time picker. onCreate reads the intent extras into appInfo and, for a single app, loads
 * appTime from AppTimeProviderHelper; showDialog then builds the dialog, and initViews copies the
 * stored mode onto three mutually exclusive switches. Switch and picker listeners write the chosen
 * mode and minutes into shared state: appInfo alone in batch mode, or appInfo plus appTime for a
 * single app. The confirm button is enabled only for valid combinations. Confirm reports the
 * choice, saves it through the provider helpers, hands it back through setResult and finishes;
 * cancel reports and finishes without saving.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.AppTime;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.data.SimpleAppInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * app设置对话框实现
 *
 */
public class TimeLimitDialogActivity extends Activity {
    private static final String TAG = "TimeLimitDialogActivity";

    /**
     * Used when the time limit is switched on while the stored total is 0, so the picker opens at
     * 0:30 instead of 0:00, which would disable confirm.
     */
    private static final int DEFAULT_LIMIT_TIME_MINUTES = 30;

    /**
     * Set to this in onCreate, before any provider call uses it.
     */
    private Context context;

    /**
     * Single-app record loaded in readIntentData and edited in place by the mode and picker
     * handlers. It stays null in batch mode, so every access is guarded by !isBatch.
     */
    private AppTime appTime;

    /**
     * Parcelable taken from the intent and handed back in the result. In batch mode its type (0
     * none, 1 limit, 2 allowed, 3 forbidden) and restricted minutes hold the group's whole
     * setting.
     */
    private SimpleAppInfo appInfo;

    /**
     * Built once by showDialog and set back to null by dismissDialog.
     */
    private AlertDialog dialog = null;

    /**
     * Account id read in onCreate before readIntentData, because the appTime lookup and both save
     * paths take it.
     */
    private String userId;

    /**
     * Chooses which object holds the mode and which type encoding the isXxxMode checks apply.
     */
    private boolean isBatch = false;

    /**
     * Only picks between edit and create report node IDs; saveBatchSettings decides update or
     * insert from appInfo.isGroupEditMode() instead.
     */
    private boolean isBatchEdit = false;

    private HwSwitch timeLimitSwitch;

    private HwSwitch enableSwitch;

    private HwSwitch forbidSwitch;

    /**
     * Only one of the two pickers is bound by initViews, chosen by VersionCompat.isUseNewApi();
     * the other stays null, hence the null checks in the apply methods.
     */
    private huawei.android.widget.TimePicker huaweiTimePicker;

    private com.hihonor.android.widget.TimePicker hnTimePicker;

    /**
     * A single app counts as allowed when its type is 0, and this check runs first in initViews,
     * so type 0 wins even if a restricted time is also set.
     */
    private boolean isEnableMode(SimpleAppInfo info) {
        if (isBatch) {
            return info.getType() == 2;
        }
        return info.getType() == 0;
    }

    /**
     * For a single app, forbidden is stored as restriction on with a 0-minute total, which is
     * exactly what applyForbidMode writes for a single app.
     */
    private boolean isForbidMode(SimpleAppInfo info) {
        if (isBatch) {
            return appInfo.getType() == 3;
        }
        return appInfo.isRestrictedTimeOn() && info.getRestrictedTimeMin() == 0;
    }

    /**
     * Returns false while any switch is unbound. Its role is to tell a user unchecking the last
     * active switch (fall back to mode 0) apart from a switch being cleared because another one
     * was just checked.
     */
    private boolean allSwitchesOff() {
        return enableSwitch != null && timeLimitSwitch != null && forbidSwitch != null
                && !enableSwitch.isChecked() && !timeLimitSwitch.isChecked() && !forbidSwitch.isChecked();
    }

    /**
     * A restriction with more than 0 minutes is a time limit; the same flag with 0 minutes is read
     * as forbidden by isForbidMode instead.
     */
    private boolean isTimeLimitOn(SimpleAppInfo info) {
        if (isBatch) {
            return info.getType() == 1;
        }
        return info.isRestrictedTimeOn() && info.getRestrictedTimeMin() > 0;
    }

    /**
     * Keeps at most one switch checked. Checking one clears the other two; those setChecked(false)
     * calls re-enter this listener, but allSwitchesOff() is then false, so only the checked
     * switch's mode is applied.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton == null) {
                Logger2.error(TAG, "onCheckedChanged -> compoundButton is null");
                return;
            }
            switch (compoundButton.getId()) {
                case R.id.switch_enableSwitch_dialog:
                    if (isChecked) {
                        timeLimitSwitch.setChecked(false);
                        forbidSwitch.setChecked(false);
                        applyLimitMode(2);
                    } else if (allSwitchesOff()) {
                        applyLimitMode(0);
                    }
                    break;
                case R.id.switch_time_limit_dialog:
                    if (isChecked) {
                        enableSwitch.setChecked(false);
                        forbidSwitch.setChecked(false);
                        applyLimitMode(1);
                    } else if (allSwitchesOff()) {
                        applyLimitMode(0);
                    }
                    break;
                case R.id.switch_forbid_switch_dialog:
                    if (isChecked) {
                        enableSwitch.setChecked(false);
                        timeLimitSwitch.setChecked(false);
                        applyLimitMode(3);
                    } else if (allSwitchesOff()) {
                        applyLimitMode(0);
                    }
                    break;
                default:
                    Logger2.debug(TAG, "the unkown click");
                    break;
            }
        }
    };

    /**
     * Recomputes the total from the active picker rather than the callback arguments, e.g. 1:45
     * gives 1 * 60 + 45 = 105 minutes, and stores it where the current mode keeps minutes. It is
     * attached only in applyTimeLimitMode.
     */
    private TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hours, int minutes) {
            if (VersionCompat.isUseNewApi()) {
                int changedTime = hnTimePicker.getHour() * 60 + hnTimePicker.getMinute();
                if (isBatch) {
                    appInfo.setRestrictedTimeMin(changedTime);
                } else {
                    appTime.setTimeTotal(changedTime);
                }
                // Re-evaluated on each change so that dialing back to 0:00 disables confirm.
                updateConfirmButton(dialog);
            } else {
                int changedTime = huaweiTimePicker.getHour() * 60 + huaweiTimePicker.getMinute();
                if (isBatch) {
                    appInfo.setRestrictedTimeMin(changedTime);
                } else {
                    appTime.setTimeTotal(changedTime);
                }
                updateConfirmButton(dialog);
            }
        }
    };

    /**
     * Used by every mode except forbidden, which needs the override in updateConfirmButtonState.
     */
    private void updateConfirmButton(AlertDialog alertDialog) {
        updateConfirmButtonState(alertDialog, false);
    }

    private void updateConfirmButtonState(AlertDialog alertDialog, boolean isForbidMode) {
        // The positive button can only be looked up once the dialog is showing; changes made
        // earlier, such as those fired from initViews, are picked up by the onShow listener
        // instead.
        if (alertDialog == null || !alertDialog.isShowing()) {
            return;
        }
        boolean enable;
        if (isBatch) {
            // 限时模式下时长为0时不可确认
            enable = !(appInfo.getType() == 1 && appInfo.getRestrictedTimeMin() == 0);
        } else {
            // A forbidden single app stores status active with a total of 0, which the check below
            // would reject, so this flag forces confirm on.
            if (isForbidMode) {
                enable = true;
            } else {
                // Disabled only for an active limit of 0 minutes; no limit and allowed mode leave
                // status 0, so they stay confirmable.
                enable = !(appTime != null && appTime.isStatusActive() && appTime.getTimeTotal() == 0);
            }
        }
        Button confirmBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (confirmBtn == null) {
            return;
        }
        confirmBtn.setEnabled(enable);
    }

    /**
     * Sends the number of packages in the batch; an empty or null list sends nothing.
     */
    private void reportCount(int nodeId, List<String> pkgList) {
        if (pkgList == null || pkgList.isEmpty()) {
            return;
        }
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("count", String.valueOf(pkgList.size()));
        ReporterUtils.reportMap(nodeId, map);
    }

    /**
     * Sends one event for the batch as a whole and then one for the chosen mode, with the edit or
     * create node ID picked by isBatchEdit. Only the time-limit event also carries the minutes;
     * with all switches off a separate no-limit event is used.
     */
    private void reportBatchSwitches(boolean isTimeLimit, boolean isEnable, boolean isForbid) {
        List<String> pkgList;
        pkgList = appInfo.getBatchPackages();
        if (isBatchEdit) {
            reportCount(800001221, pkgList);
        } else {
            reportCount(800001216, pkgList);
        }
        if (isTimeLimit) {
            if (isBatchEdit) {
                reportCountAndTime(800001288, pkgList,
                        appInfo.getRestrictedTimeMin());
            } else {
                reportCountAndTime(800001209, pkgList,
                        appInfo.getRestrictedTimeMin());
            }
        } else if (isEnable) {
            if (isBatchEdit) {
                reportCount(800001289, pkgList);
            } else {
                reportCount(800001207, pkgList);
            }
        } else if (isForbid) {
            if (isBatchEdit) {
                reportCount(800001290, pkgList);
            } else {
                reportCount(800001208, pkgList);
            }
        } else {
            reportCount(800001218, pkgList);
        }
    }

    private void reportCountAndTime(int nodeId, List<String> pkgList, int time) {
        if (pkgList == null || pkgList.isEmpty()) {
            return;
        }
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("count", String.valueOf(pkgList.size()));
        map.put("time", String.valueOf(time));
        ReporterUtils.reportMap(nodeId, map);
    }

    /**
     * Cancel has separate batch (edit or create) and single-app events; the single app is
     * identified by package name.
     */
    private void reportCancel() {
        List<String> pkgList;
        if (isBatch) {
            pkgList = appInfo.getBatchPackages();
            if (isBatchEdit) {
                reportCount(800001291, pkgList);
            } else {
                reportCount(800001215, pkgList);
            }
        } else {
            reportPackage(800001282, appInfo.getPackageName());
        }
    }

    private void reportConfirm() {
        // Switch states are read here, before the save, so the event matches the mode that is
        // about to be stored; nothing is reported if the views were never bound.
        if (timeLimitSwitch == null || enableSwitch == null || forbidSwitch == null) {
            return;
        }
        boolean isTimeLimitChecked = timeLimitSwitch.isChecked();
        boolean isEnableChecked = enableSwitch.isChecked();
        boolean isForbidChecked = forbidSwitch.isChecked();
        if (isBatch) {
            reportBatchSwitches(isTimeLimitChecked, isEnableChecked, isForbidChecked);
        } else {
            reportSingleSwitches(isTimeLimitChecked, isEnableChecked, isForbidChecked);
        }
    }

    /**
     * Skipped when the package name is null or empty.
     */
    private void reportPackage(int nodeId, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("pkg", pkgName);
        ReporterUtils.reportMap(nodeId, map);
    }

    private void reportPackageAndTime(int nodeId, String pkgName, int time) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("pkg", pkgName);
        map.put("time", String.valueOf(time));
        ReporterUtils.reportMap(nodeId, map);
    }

    /**
     * Sends a generic confirm event, then one per mode; the time-limit event takes its minutes
     * from appTime, which holds the single-app total.
     */
    private void reportSingleSwitches(boolean isTimeLimit, boolean isEnable, boolean isForbid) {
        String pkgName = appInfo.getPackageName();
        reportPackage(800001281, pkgName);
        if (isTimeLimit) {
            reportPackageAndTime(800001206, pkgName, appTime.getTimeTotal());
        } else if (isEnable) {
            reportPackage(800001204, pkgName);
        } else if (isForbid) {
            reportPackage(800001205, pkgName);
        } else {
            reportPackage(800001217, pkgName);
        }
    }

    /**
     * 保存单个应用的时间设置并返回结果
     *
     */
    private void handleAppSettings(SimpleAppInfo appInfo) {
        // Writes appTime to the provider first, then copies its total and active flag into
        // appInfo, so the returned parcel under the same "set_time_limit_app" key matches what was
        // stored.
        Logger2.debug(TAG, "handleAppSettings -> start");
        AppTimeProviderHelper.updateAppTime(context, appTime, userId);
        appInfo.setRestrictedTimeMin(appTime.getTimeTotal());
        appInfo.setRestrictedTimeStatus(appTime.isStatusActive());
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_app", appInfo);
        setResult(Activity.RESULT_OK, intent);
        closeDialog();
    }

    /**
     * 模式：0 无限制，1 限时，2 允许，3 禁用
     *
     */
    private void applyLimitMode(int status) {
        // Each apply method updates the stored mode and the picker's look; unknown values change
        // nothing but still refresh the confirm button.
        switch (status) {
            case 0:
                applyNoneMode();
                break;
            case 1:
                applyTimeLimitMode();
                break;
            case 2:
                applyEnableMode();
                break;
            case 3:
                applyForbidMode();
                break;
            default:
                break;
        }
        // Forbidden needs the override because it leaves an active 0-minute limit behind.
        if (status == 3) {
            updateConfirmButtonState(dialog, true);
        } else {
            updateConfirmButton(dialog);
        }
    }

    /**
     * 显示对话框
     *
     */
    private void showDialog() {
        // The dialog is built only once and later just shown again. A batch title adds the package
        // count, for example a label with three packages becomes "label (3)".
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View diaView = inflater.inflate(R.layout.activity_time_limit_dialog, null);
            builder.setView(diaView);
            if (appInfo != null) {
                List<String> subApps = appInfo.getBatchPackages();
                if (subApps == null || subApps.isEmpty()) {
                    builder.setTitle(appInfo.getLabel());
                } else {
                    builder.setTitle(appInfo.getLabel() + " (" + subApps.size() + ")");
                }
            } else {
                Logger2.debug(TAG, "the mSimpleAppInfo is null");
            }
            builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, which) -> {
                reportCancel();
                closeDialog();
            });
            builder.setPositiveButton(R.string.btn_confirm, (dialogInterface, which) -> {
                Logger2.debug(TAG, "showDialog -> report onclick message");
                reportConfirm();
                if (isBatch) {
                    saveBatchSettings(appInfo);
                } else {
                    handleAppSettings(appInfo);
                }
            });
            dialog = builder.create();
            // Touches outside are ignored, so only the two buttons or back close it; back goes
            // through the cancel listener, which closes without sending the cancel report.
            dialog.setCanceledOnTouchOutside(false);
            // Sets the first confirm state on show, because any update made while the dialog was
            // hidden returned early.
            dialog.setOnShowListener(dialogInterface -> updateConfirmButtonState(dialog,
                    forbidSwitch != null && forbidSwitch.isChecked()));
            dialog.setOnCancelListener(confDialog -> closeDialog());
            // initViews must run before show: its setChecked calls fire switchListener and apply
            // the stored mode while the confirm check is still skipped.
            initViews(diaView);
            dialog.show();
        } else if (!dialog.isShowing()){
            dialog.show();
        } else {
            Logger2.debug(TAG, "the mDialog is showed");
        }
    }

    /**
     * 取消显示对话框
     *
     */
    private void dismissDialog() {
        // Setting dialog to null lets a second call, e.g. from onDestroy after closeDialog, only
        // log.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        } else {
            Logger2.debug(TAG, "the mDialog is null");
        }
    }

    /**
     * Dismisses the dialog window before finishing, and finish is skipped once the activity is
     * already finishing.
     */
    private void closeDialog() {
        dismissDialog();
        if (!isFinishing()) {
            finish();
        } else {
            Logger2.debug(TAG, "finish method is down");
        }
    }

    /**
     * Batch minutes live on appInfo and single-app minutes on appTime; the picker and the default
     * rule read through here.
     */
    private int getCurrentLimitMinutes() {
        if (isBatch) {
            return appInfo.getRestrictedTimeMin();
        }
        return appTime.getTimeTotal();
    }

    /**
     * For a single app, no limit is appInfo type 1 with appTime status 0. The minute total is
     * kept, so it comes back if the time limit is switched on again. The picker is dimmed to 0.2
     * alpha and disabled.
     */
    private void applyNoneMode() {
        if (isBatch) {
            appInfo.setType(0);
        } else {
            appInfo.setType(1);
            appTime.setStatus(0);
            appTime.setType(1);
        }
        if (VersionCompat.isUseNewApi()) {
            if (hnTimePicker != null) {
                hnTimePicker.setAlpha(0.2f);
                hnTimePicker.setEnabled(false);
            }
        } else {
            if (huaweiTimePicker != null) {
                huaweiTimePicker.setAlpha(0.2f);
                huaweiTimePicker.setEnabled(false);
            }
        }
    }

    /**
     * For a single app, allowed is appInfo type 0 with appTime type 0 and status 0; the minute
     * total is again kept but unused.
     */
    private void applyEnableMode() {
        if (isBatch) {
            appInfo.setType(2);
        } else {
            appInfo.setType(0);
            appTime.setStatus(0);
            appTime.setType(0);
        }
        if (VersionCompat.isUseNewApi()) {
            if (hnTimePicker != null) {
                hnTimePicker.setAlpha(0.2f);
                hnTimePicker.setEnabled(false);
            }
        } else {
            if (huaweiTimePicker != null) {
                huaweiTimePicker.setAlpha(0.2f);
                huaweiTimePicker.setEnabled(false);
            }
        }
    }

    /**
     * Only the single-app path zeroes the total, which is what lets isForbidMode recognise it
     * later; a batch keeps its minutes and relies on type 3.
     */
    private void applyForbidMode() {
        if (isBatch) {
            appInfo.setType(3);
        } else {
            appInfo.setType(1);
            appTime.setStatus(1);
            appTime.setType(1);
            appTime.setTimeTotal(0);
        }
        if (VersionCompat.isUseNewApi()) {
            if (hnTimePicker != null) {
                hnTimePicker.setAlpha(0.2f);
                hnTimePicker.setEnabled(false);
            }
        } else {
            if (huaweiTimePicker != null) {
                huaweiTimePicker.setAlpha(0.2f);
                huaweiTimePicker.setEnabled(false);
            }
        }
    }

    /**
     * Sets time-limit mode, substituting 30 minutes for a stored 0, then loads the picker, e.g. 95
     * minutes shows as hour 1, minute 35. The change listener is attached only here, so picker
     * edits are recorded only after this mode has been applied.
     */
    private void applyTimeLimitMode() {
        if (isBatch) {
            appInfo.setType(1);
            if (appInfo.getRestrictedTimeMin() == 0) {
                appInfo.setRestrictedTimeMin(DEFAULT_LIMIT_TIME_MINUTES);
            }
        } else {
            appInfo.setType(1);
            appTime.setStatus(1);
            appTime.setType(1);
            if (appTime.getTimeTotal() == 0) {
                appTime.setTimeTotal(DEFAULT_LIMIT_TIME_MINUTES);
            }
        }
        // Read after the default is applied, so it is never 0 here.
        int timeLimitedTime = getCurrentLimitMinutes();
        if (VersionCompat.isUseNewApi()) {
            if (hnTimePicker != null) {
                hnTimePicker.setHour(timeLimitedTime / 60);
                hnTimePicker.setMinute(timeLimitedTime % 60);
                hnTimePicker.setAlpha(1.0f);
                hnTimePicker.setEnabled(true);
                hnTimePicker.setOnTimeChangedListener(timeChangeListener);
            }
        } else {
            if (huaweiTimePicker != null) {
                huaweiTimePicker.setHour(timeLimitedTime / 60);
                huaweiTimePicker.setMinute(timeLimitedTime % 60);
                huaweiTimePicker.setAlpha(1.0f);
                huaweiTimePicker.setEnabled(true);
                huaweiTimePicker.setOnTimeChangedListener(timeChangeListener);
            }
        }
    }

    /**
     * Group fields come straight from appInfo. In edit mode the sort order is used as the group id
     * and the row is updated; otherwise a new group is inserted. The GroupInfo is returned
     * together with the batch flag.
     */
    private void saveBatchSettings(SimpleAppInfo info) {
        String groupName = info.getLabel();
        int groupType = info.getType();
        int minutes = info.getRestrictedTimeMin();
        List<String> packages = info.getBatchPackages();
        GroupInfo group = new GroupInfo(groupName, groupType, minutes, packages);
        if (info.isGroupEditMode()) {
            group.setGroupId(info.getSortOrder());
            GroupInfoProviderHelper.updateGroupInfo(this, group, userId);
        } else {
            GroupInfoProviderHelper.insertGroupInfo(this, group, userId);
        }
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_is_batch", true);
        intent.putExtra("set_time_limit_group", group);
        setResult(Activity.RESULT_OK, intent);
        closeDialog();
    }

    /**
     * Any extra may be missing. A single app with no stored appTime leaves appTime null, and
     * onCreate then closes with no result.
     */
    private void readIntentData(Intent intent) {
        appInfo = intent.getParcelableExtra("set_time_limit_app");
        isBatch = intent.getBooleanExtra("set_time_limit_is_batch", false);
        isBatchEdit = intent.getBooleanExtra("set_time_is_batch_edit", false);
        if (!isBatch && appInfo != null) {
            String packageName = appInfo.getPackageName();
            appTime = AppTimeProviderHelper.getAppTime(context, packageName, userId);
            reportPackage(800001280, packageName);
        }
        if (isBatch) {
            if (appInfo == null) {
                Logger2.warn(TAG, "initData get null data info");
                return;
            }
            List<String> packages = appInfo.getBatchPackages();
            if (isBatchEdit) {
                reportCount(800001287, packages);
            } else {
                reportCount(800001214, packages);
            }
        }
    }

    /**
     * Both branches do the same work and differ only in the picker class. The picker starts dimmed
     * but preloaded with the current minutes, and the listener is attached before setChecked, so
     * checking the matching switch runs applyLimitMode. For the time limit this re-enables the
     * picker and attaches its listener. With no mode all switches stay unchanged and no callback
     * fires.
     */
    private void initViews(View diaView) {
        if (VersionCompat.isUseNewApi()) {
            View timeLimitTitle = diaView.findViewById(R.id.third);
            TextView textView = (HwTextView) timeLimitTitle.findViewById(R.id.title);
            // The batch title is changed to say that the limit applies to the group's total time.
            if (isBatch) {
                textView.setText(R.string.new_group_time_limit_for_total);
            }

            timeLimitSwitch = (HwSwitch) diaView.findViewById(R.id.switch_time_limit_dialog);
            enableSwitch = (HwSwitch) diaView.findViewById(R.id.switch_enableSwitch_dialog);
            forbidSwitch = (HwSwitch) diaView.findViewById(R.id.switch_forbid_switch_dialog);
            hnTimePicker = (com.hihonor.android.widget.TimePicker) diaView.findViewById(R.id.guide_dialog_picker);
            hnTimePicker.setIs24HourView(Boolean.TRUE);
            timeLimitSwitch.setOnCheckedChangeListener(switchListener);
            enableSwitch.setOnCheckedChangeListener(switchListener);
            forbidSwitch.setOnCheckedChangeListener(switchListener);

            hnTimePicker.setAlpha(0.2f);
            hnTimePicker.setEnabled(false);
            hnTimePicker.setHour(getCurrentLimitMinutes() / 60);
            hnTimePicker.setMinute(getCurrentLimitMinutes() % 60);

            if (isEnableMode(appInfo)) {
                enableSwitch.setChecked(true);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(false);
            } else if (isTimeLimitOn(appInfo)) {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(true);
                forbidSwitch.setChecked(false);
                hnTimePicker.setAlpha(1.0f);
                hnTimePicker.setEnabled(true);
            } else if (isForbidMode(appInfo)) {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(true);
            } else {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(false);
            }
        } else {
            View tvTitle = diaView.findViewById(R.id.third);
            TextView textView = (HwTextView) tvTitle.findViewById(R.id.title);
            if (isBatch) {
                textView.setText(R.string.new_group_time_limit_for_total);
            }
            timeLimitSwitch = (HwSwitch) diaView.findViewById(R.id.switch_time_limit_dialog);
            enableSwitch = (HwSwitch) diaView.findViewById(R.id.switch_enableSwitch_dialog);
            forbidSwitch = (HwSwitch) diaView.findViewById(R.id.switch_forbid_switch_dialog);
            huaweiTimePicker = (huawei.android.widget.TimePicker) diaView.findViewById(R.id.guide_dialog_picker);
            huaweiTimePicker.setIs24HourView(Boolean.TRUE);

            timeLimitSwitch.setOnCheckedChangeListener(switchListener);
            enableSwitch.setOnCheckedChangeListener(switchListener);
            forbidSwitch.setOnCheckedChangeListener(switchListener);

            huaweiTimePicker.setAlpha(0.2f);
            huaweiTimePicker.setEnabled(false);
            huaweiTimePicker.setHour(getCurrentLimitMinutes() / 60);
            huaweiTimePicker.setMinute(getCurrentLimitMinutes() % 60);

            if (isEnableMode(appInfo)) {
                enableSwitch.setChecked(true);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(false);
            } else if (isTimeLimitOn(appInfo)) {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(true);
                forbidSwitch.setChecked(false);
                huaweiTimePicker.setAlpha(1.0f);
                huaweiTimePicker.setEnabled(true);
            } else if (isForbidMode(appInfo)) {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(true);
            } else {
                enableSwitch.setChecked(false);
                timeLimitSwitch.setChecked(false);
                forbidSwitch.setChecked(false);
            }
        }
    }

    /**
     * userId must be set before readIntentData, which queries appTime with it. Each early return
     * closes without calling setResult, so the caller receives a cancelled result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userId = AccountLoginClient.getInstance().getSelectedAccountId();
        Intent intent = getIntent();
        if (intent == null) {
            Logger2.error(TAG, "onCreate -> intent is null");
            closeDialog();
            return;
        }
        this.readIntentData(intent);
        if (appInfo == null) {
            Logger2.warn(TAG, "onCreate -> mSimpleAppInfo = null");
            closeDialog();
            return;
        }
        if (!isBatch && appTime == null) {
            Logger2.warn(TAG, "onCreate -> mAppTime = null");
            closeDialog();
            return;
        }
        this.showDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog here so its window does not outlive the activity if the activity is
        // destroyed without closeDialog.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setTheme(int resid) {
        int themeId = VersionCompat.getFlagFour();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        }
    }
}
