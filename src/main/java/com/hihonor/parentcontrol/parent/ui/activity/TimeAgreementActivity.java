/*
 * Shows a parent the time agreement for the selected child account (daily available durations,
 * rest reminder settings, deactivation periods and restricted apps) and, when the parent
 * continues, sends each agreed rule set to the server as a strategy PDU. showLoading builds the
 * screen. initData must run before the other loaders because each of them reads parentId,
 * studentId and deviceId. On continue, each enabled rule kind is built on a ThreadPoolManager job
 * from local databases and providers. Its ResultCallback hands the PDU to StrategyRequestClient,
 * and the matching IntPredicate callback, for three of the four kinds, records success or failure
 * in the strategy state table.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.RestReminderInfo;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppLimitsPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AvailableDurationsPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.RestReminderPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SleepTimesPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.CommonPushClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager.Job;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager.ResultCallback;
import com.hihonor.parentcontrol.parent.util2.BitmapUtils;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener for both buttons, so onClick has to tell them apart by
 * view id.
 */
public class TimeAgreementActivity extends ControllerActivity implements View.OnClickListener {
    private static final String TAG = "TimeAgreementActivity";

    /**
     * Assigned to this in showLoading; the adapters, view holders and background jobs use it for
     * inflation, resources and provider queries.
     */
    private Context context;
    private HwImageView parentIconView;
    private HwImageView studentIconView;
    /**
     * Filled by initData. If initData returns early, parentId and deviceId stay null, yet the list
     * loaders and strategy builders still use them.
     */
    private String studentId;
    private String parentId;
    private String deviceId;

    /**
     * Each display table is read by a stored index from RestReminderManager, so those indices must
     * be 0 to 3. For example, index 2 selects 45 here and 5 from the interval table.
     */
    private int[] singleUseOptions = new int[]{20, 30, 45, 60};
    private int[] intervalOptions = new int[]{5, 10, 15, 20};
    /**
     * Read from the bind-account database in initData. It both hides the rest-reminder section and
     * blocks sending a rest-reminder strategy.
     */
    private boolean restReminderSupported;

    /**
     * Builds the whole screen in a fixed order. Listeners and icon views come first, then initData
     * supplies the ids that loadIcons and every list initializer query with, and the establish
     * time is set last.
     */
    @Override
    public void showLoading() {
        context = this;
        setContentView(R.layout.activity_time_agreement);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        studentIconView = findViewById(R.id.icon_student);
        parentIconView = findViewById(R.id.icon_parent);

        initData();
        loadIcons();
        initAvailableTimeList();
        initRestReminder();
        initDeactivationTimeList();
        initRestrictAppList();
        showEstablishTime();
    }

    /**
     * Ignores the requested resource id. It applies the theme from VersionCompat.getFlagTwo only
     * when that value differs from VersionCompat.sdkVersionCode; otherwise no theme is set by this
     * override.
     */
    @Override
    public void setTheme(int resid) {
        int versionFlag = VersionCompat.getFlagTwo();
        if (versionFlag != VersionCompat.sdkVersionCode) {
            super.setTheme(versionFlag);
        }
    }

    /**
     * Mirrors the title onto the action bar too, when one exists, so the bar shows the same text
     * as the window title.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (getActionBar() != null) {
            getActionBar().setTitle(titleId);
        }
    }

    /**
     * Continue starts the server sends and the push notices at once and then leaves the screen.
     * Cancel only closes it.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.warn(TAG, "onClick -> view null");
            return;
        }

        int id = view.getId();
        switch (id) {
            // The strategy jobs run asynchronously, so the push messages below go out without
            // waiting for any server result.
            case R.id.btn_continue:
                // request server to generate strategyPdu
                generateContractStrategyToServer();
                // notify the child device by push
                CommonPushClient.getInstance().sendContractPushMessage(studentId);
                CommonPushClient.getInstance().sendRemindPushMessage();
                // Stores -1L as the wait-agree leave time for this student before moving on to the
                // waiting screen.
                CommonUtils.setWaitAgreeLeaveTime(context, studentId, -1L);
                Logger2.debug(TAG, "sendContractPushMessage begin!");
                Intent intent = new Intent(context, WaitAgreeActivity.class);
                context.startActivity(intent);
                // The activity finishes right away, so the submitted jobs and their callbacks run
                // after this screen is gone, reading this instance's fields at that time.
                finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the contract strategy title after the base class has run its own onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contract_strategy);
    }

    /**
     * Sends up to four independent strategy kinds, each gated by its own per-student contract flag
     * from CommonUtils. Each kind has its own job and trace id, so their server results can arrive
     * in any order.
     */
    private void generateContractStrategyToServer() {
        Logger2.debug(TAG, "step into generateContractStrategyToServer");
        if (CommonUtils.getContractTimeFlag(context, studentId)) {
            generateTimeRuleStrategy();
            Logger2.debug(TAG, "Contract generate Strategy TimeRule done");
        }
        // The rest-reminder strategy also needs the bound account to support rest reminders; the
        // flag alone is not enough.
        if (CommonUtils.getContractRestReminderFlag(context, studentId) && restReminderSupported) {
            generateRestReminderStrategy();
            Logger2.debug(TAG, "Contract generate Strategy RestReminder done");
        }

        if (CommonUtils.getContractDeactivateTimeFlag(context, studentId)) {
            generateSleepTimeStrategy();
            Logger2.debug(TAG, "Contract generate Strategy SleepTime done");
        }
        if (CommonUtils.getContractAppLimitFlag(context, studentId)) {
            generateAppLimitStrategy();
            Logger2.debug(TAG, "Contract generate Strategy applimit done");
        }
    }

    /**
     * The job gathers the child's app groups and per-app time settings into an AppLimitsPdu. The
     * callback then sends it with appLimitCallback, which records the "appLimit" state.
     */
    private void generateAppLimitStrategy() {
        // Generated once on the calling thread and captured, so the log line and the later
        // sendStrategy call carry the same trace id.
        final String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateAppLimitStrategy -> requestGenerateStrategy traceId:" + traceId);
        ThreadPoolManager.getInstance().submitTask(new Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                AppLimitInfo appLimitInfo = new AppLimitInfo();
                appLimitInfo.initStrategyHead(studentId, parentId, deviceId);
                List<AppLimitInfo.Group> groups =
                    GroupInfoProviderHelper.parseAllGroupInfo(getBaseContext(), studentId);
                // An empty list is not set, so AppLimitInfo keeps whatever group or app-time list
                // it holds by default.
                if (!groups.isEmpty()) {
                    appLimitInfo.setGroupList(groups);
                }
                List<AppLimitInfo.AppTimeJson> appTimeList =
                    AppTimeProviderHelper.getAppTimeJsonList(getBaseContext(), studentId);
                if (!appTimeList.isEmpty()) {
                    appLimitInfo.setAppTimeList(appTimeList);
                }

                AppLimitsPdu pdu = new AppLimitsPdu();
                pdu.setAppLimits(appLimitInfo);
                Logger2.debug(TAG, "generateStrategy -> " + pdu);
                return pdu;
            }
        }, new ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu result) {
                // Runs with whatever PDU the job returned and passes false plus the captured trace
                // id along with the student id.
                StrategyRequestClient.getInstance().sendStrategy(studentId, result, appLimitCallback, false, traceId);
            }
        });
    }

    /**
     * Wraps the current RestReminderManager settings in a RestReminderPdu. Unlike the other
     * builders, it sets no strategy head on the info here.
     */
    private void generateRestReminderStrategy() {
        final String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        ThreadPoolManager.getInstance().submitTask(new Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                RestReminderManager restReminderManager = RestReminderManager.getInstance();
                // Reads the manager's settings when the job runs, not when continue was pressed.
                RestReminderInfo restReminderInfo = restReminderManager.getRestReminderInfo();
                RestReminderPdu pdu = new RestReminderPdu();
                pdu.setRestReminderInfo(restReminderInfo);
                return pdu;
            }
        }, new ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu pdu) {
                StrategyRequestClient.getInstance().sendStrategy(studentId, pdu, restReminderCallback, false, traceId);
            }
        });
    }

    /**
     * Pairs every deactivation rule for this parent and child with the single bed-time rule to
     * build the SleepTimesPdu that sleepTimeCallback tracks as "sleepTimes".
     */
    private void generateSleepTimeStrategy() {
        final String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategySleepTime -> requestGenerateStrategy traceId:" + traceId);
        ThreadPoolManager.getInstance().submitTask(new Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                Logger2.debug(TAG, "generateStrategySleepTime enter");
                DeactivationTimeProviderHelper deactivationTimeProviderHelper =
                        DeactivationTimeProviderHelper.getInstance();
                BedtimeProviderHelper bedtimeHelper = BedtimeProviderHelper.getInstance();
                List<DeactivationTimeRule> rules = deactivationTimeProviderHelper.getRules(context,
                        parentId, studentId);
                BedTimeRule bedTimeRule = bedtimeHelper.queryBedTimeRule(context, parentId, studentId);

                // build the sleep times pdu from the deactivation rules
                SleepTimesInfo sleepTimesInfo = new SleepTimesInfo();
                sleepTimesInfo.initStrategyHead(studentId, parentId, deviceId);
                List<SleepTimesInfo.StartEndTime> startEndTimes = new ArrayList<>();
                // Stops at the first null rule, or at once if bedTimeRule is null. For example,
                // rules [r1, null, r3] yield only r1's entry, and a null bed-time rule yields no
                // entries.
                for (DeactivationTimeRule rule : rules) {
                    if (rule == null || bedTimeRule == null) {
                        Logger2.debug(TAG, "get null rule or bedTimeRule");
                        break;
                    }
                    startEndTimes.add(new SleepTimesInfo.StartEndTime(rule, bedTimeRule));
                }
                // The list is set even when it is empty, so a PDU with no time entries is still
                // sent.
                sleepTimesInfo.setTimeList(startEndTimes);
                SleepTimesPdu pdu = new SleepTimesPdu();
                pdu.setSleepTimes(sleepTimesInfo);
                Logger2.debug(TAG, "generateStrategySleepTime -> " + pdu);
                return pdu;
            }
        }, new ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu pdu) {
                StrategyRequestClient.getInstance().sendStrategy(studentId, pdu, sleepTimeCallback, false, traceId);
            }
        });
    }

    /**
     * Turns each stored daily time rule into an AvailableDurationsPdu, whose result
     * timeRuleCallback records as "availableDuration".
     */
    private void generateTimeRuleStrategy() {
        final String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategyTimeRule -> requestGenerateStrategy traceId:" + traceId);
        ThreadPoolManager.getInstance().submitTask(new Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                Logger2.debug(TAG, "generateStrategyTimeRule enter");
                DailyTimeRuleDbHelper dailyTimeRuleDbHelper = DailyTimeRuleDbHelper.getInstance();
                // Both ids pass through StringMasker before logging, so this debug line does not
                // log the raw account ids.
                Logger2.debug(TAG, "generateStrategyTimeRule mParentId:"
                        + StringMasker.mask(parentId)
                        + ",mStudent:" + StringMasker.mask(studentId));
                List<DailyTimeRule> ruleList = dailyTimeRuleDbHelper.getRules(parentId, studentId);

                AvailableDurationsInfo availableDurationsInfo = new AvailableDurationsInfo();
                availableDurationsInfo.initStrategyHead(studentId, parentId, deviceId);
                List<AvailableDurationsInfo.Duration> durations = new ArrayList<>();
                // One Duration per stored rule, in the order the database helper returns them; no
                // rules gives an empty duration list that is still sent.
                for (DailyTimeRule rule : ruleList) {
                    AvailableDurationsInfo.Duration duration = new AvailableDurationsInfo.Duration(rule);
                    durations.add(duration);
                }
                availableDurationsInfo.setDurations(durations);
                AvailableDurationsPdu availableDurationsPdu = new AvailableDurationsPdu();
                availableDurationsPdu.setAvailableDurations(availableDurationsInfo);
                Logger2.debug(TAG, "generateStrategyTimeRule -> " + availableDurationsPdu);
                return availableDurationsPdu;
            }
        }, new ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu pdu) {
                StrategyRequestClient.getInstance().sendStrategy(studentId, pdu, timeRuleCallback, false, traceId);
            }
        });
    }

    /**
     * A return code of 0 counts as success. Success writes state 0 for "availableDuration" with
     * the current ids; any other code writes state 1, and the return value reports which happened.
     */
    private IntPredicate timeRuleCallback = new IntPredicate() {
        @Override
        public boolean matches(int retCode) {
            if (retCode == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "availableDuration", 0);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return true;
            } else {
                Logger2.debug(TAG, "generate strategy failed");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "availableDuration", 1);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return false;
            }
        }
    };

    /**
     * Same contract as timeRuleCallback, but the state row is keyed "sleepTimes".
     */
    private IntPredicate sleepTimeCallback = new IntPredicate() {
        @Override
        public boolean matches(int retCode) {
            if (retCode == 0) {
                Logger2.debug(TAG, "generate sleepTime strategy success");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "sleepTimes", 0);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return true;
            } else {
                Logger2.debug(TAG, "generate sleepTime strategy failed");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "sleepTimes", 1);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return false;
            }
        }
    };

    /**
     * Same contract as timeRuleCallback, but the state row is keyed "appLimit".
     */
    private IntPredicate appLimitCallback = new IntPredicate() {
        @Override
        public boolean matches(int retCode) {
            if (retCode == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "appLimit", 0);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return true;
            } else {
                Logger2.debug(TAG, "generate strategy fail");
                StrategyStateTable stateTable = new StrategyStateTable(parentId, studentId, deviceId,
                        "appLimit", 1);
                StrategyStateDbHelper.getInstance().insertOrUpdate(stateTable);
                return false;
            }
        }
    };

    /**
     * Only logs and reports success for code 0. Unlike the other three callbacks, it writes no
     * strategy state row.
     */
    private IntPredicate restReminderCallback = retCode -> {
        Logger2.debug(TAG, "generate strategy retCode : " + retCode);
        if (retCode == 0) {
            Logger2.debug(TAG, "generate strategy success");
            return true;
        } else {
            Logger2.debug(TAG, "generate strategy failed");
            return false;
        }
    };

    /**
     * Lists the stored daily time rules in a vertical list, or shows the empty tip instead.
     */
    private void initAvailableTimeList() {
        HwTextView emptyTip = findViewById(R.id.available_time_empty);
        emptyTip.setVisibility(View.GONE);
        HwRecyclerView recyclerView = findViewById(R.id.available_time_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<DailyTimeRule> ret = DailyTimeRuleDbHelper.getInstance().getRules(parentId, studentId);
        // The empty tip also shows when rules exist but the time contract flag is off, which
        // matches generateContractStrategyToServer skipping that kind.
        if (ret.size() == 0 || !CommonUtils.getContractTimeFlag(context, studentId)) {
            emptyTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new AvailableTimeAdapter(ret));
        }
    }

    /**
     * Fills the establish label by formatting the current time from CommonUtils into the
     * estabish_time string.
     */
    private void showEstablishTime() {
        TextView establishView = findViewById(R.id.establish);
        String time = CommonUtils.getCurFormatTime();
        String text = getString(R.string.estabish_time, time);
        establishView.setText(text);
    }

    /**
     * Loads the selected child id and the parent's user and device ids from AccountLoginClient.
     * Both early returns leave parentId and deviceId unset.
     */
    private void initData() {
        studentId = AccountLoginClient.getInstance().getSelectedAccountId();
        // Queried before the empty check, so restReminderSupported is set even when the student id
        // turns out empty.
        restReminderSupported = BindAccountDbHelper.getInstance().supportsRestReminder(studentId);
        if (TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "initData get invalid uid");
            return;
        }

        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            Logger2.warn(TAG, "loadParentIcon get null accountInfo?");
            return;
        }

        parentId = accountInfo.getUserId();
        deviceId = accountInfo.getDeviceId();
    }

    /**
     * Unlike the available-time list, this one does not check a contract flag; any stored
     * deactivation rule makes the list visible.
     */
    private void initDeactivationTimeList() {
        HwTextView emptyTip = findViewById(R.id.deactivation_time_empty);
        emptyTip.setVisibility(View.GONE);
        HwRecyclerView recyclerView = findViewById(R.id.deactivation_time_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<DeactivationTimeRule> ret = DeactivationTimeProviderHelper.getInstance()
                .getRules(this, parentId, studentId);
        if (ret.size() == 0) {
            emptyTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new DeactivationTimeAdapter(ret));
        }
    }

    /**
     * Loads the parent icon and then the student icon. Each is skipped on its own when its id or
     * URL is missing.
     */
    private void loadIcons() {
        loadParentIcon();
        loadStudentIcon();
    }

    /**
     * Hides the whole rest-reminder section when the account does not support it. Otherwise it
     * shows either the saved settings or the empty tip.
     */
    private void initRestReminder() {
        View restReminderLayout = findViewById(R.id.rest_reminder);
        // The null check means a layout without that view falls through to the normal path even
        // when rest reminders are unsupported.
        if (!restReminderSupported && null != restReminderLayout) {
            restReminderLayout.setVisibility(View.GONE);
            Logger2.warn(TAG, "is not support rest reminder, set view gone.");
            return;
        }
        HwTextView emptyTip = findViewById(R.id.rest_reminder_empty);
        emptyTip.setVisibility(View.GONE);
        View restReminderLayoutTwo = findViewById(R.id.rest_reminder_list_view);
        TextView singleUseTimeText = findViewById(R.id.tv_single_use_time);
        TextView intervalUseTimeText = findViewById(R.id.tv_interval_use_time);
        // The settings show only when the manager's switch is on and the contract rest-reminder
        // flag is set; either one off shows the empty tip.
        if (RestReminderManager.getInstance().isRestReminderSwitchOn() && CommonUtils.getContractRestReminderFlag(context, studentId)) {
            emptyTip.setVisibility(View.GONE);
            restReminderLayoutTwo.setVisibility(View.VISIBLE);
            RestReminderManager restReminderManager = RestReminderManager.getInstance();
            // These are table indices, not durations; a stored index outside 0 to 3 would throw
            // ArrayIndexOutOfBoundsException on the lookups below.
            int singleTime = restReminderManager.getSingleUseTimeIndex();
            int intervalTime = restReminderManager.getIntervalUseTimeIndex();
            // The option value is passed twice: once as the quantity that picks the plural form
            // and once as the format argument inserted into the text.
            String singleText = getResources().getQuantityString(R.plurals.left_min, singleUseOptions[singleTime],
                    singleUseOptions[singleTime]);
            String intervalText = getResources().getQuantityString(R.plurals.left_min, intervalOptions[intervalTime],
                    intervalOptions[intervalTime]);
            singleUseTimeText.setText(getResources().getString(R.string.time_agree_single_use_setting, singleText));
            intervalUseTimeText.setText(getResources().getString(R.string.time_agree_interval_use_setting, intervalText));
        } else {
            emptyTip.setVisibility(View.VISIBLE);
            restReminderLayoutTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the restricted-app set from blocked apps, time-restricted apps and apps assigned to a
     * group, then shows their icons in a grid.
     */
    private void initRestrictAppList() {
        HwTextView emptyTip = findViewById(R.id.restrict_app_empty);
        emptyTip.setVisibility(View.GONE);
        HwRecyclerView recyclerView = findViewById(R.id.restrict_app_list_view);
        // Seven icons per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));

        List<String> ret = new ArrayList<>(0);
        ret.addAll(AppTimeProviderHelper.getBlockedApps(context, studentId));
        ret.addAll(AppTimeProviderHelper.getRestrictedApps(context, studentId));

        Map<String, Integer> appGroupIds = AppTimeProviderHelper.getAppGroupIds(context, studentId);
        // Only entries with a non-null package key and a group id above 0 are added. For example,
        // an entry mapped to 3 is added and one mapped to 0 is not.
        for (Map.Entry<String, Integer> entry : appGroupIds.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() > 0) {
                Logger2.debug(TAG, "add restrictApp from group: " + entry.getKey());
                ret.add(entry.getKey());
            }
        }
        // Needed because one package can come from more than one of the three sources; otherwise
        // its icon would show more than once.
        AppTimeProviderHelper.removeDuplicates(ret);

        Logger2.debug(TAG, "restrict app list : " + ret);
        if (ret.size() == 0) {
            emptyTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new RestrictAppAdapter(ret));
        }
    }

    /**
     * BitmapUtils.loadImage gets the view, a cache file name and the download URL; the boolean
     * result is only logged.
     */
    private void loadIcon(Context ctx, HwImageView imageView, String iconName, String downUrl) {
        boolean loadImg = BitmapUtils.loadImage(ctx, imageView, iconName, downUrl);
        Logger2.debug(TAG, "loadIcon loadImg:" + loadImg);
    }

    /**
     * Needs the account info, a non-empty parentId and a non-empty icon URL; any missing piece
     * leaves the parent icon view unchanged.
     */
    private void loadParentIcon() {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            Logger2.warn(TAG, "loadParentIcon get null accountInfo?");
            return;
        }

        if (TextUtils.isEmpty(parentId)) {
            Logger2.warn(TAG, "loadParentIcon get invalid uid");
            return;
        }

        if (TextUtils.isEmpty(accountInfo.getIconUrl())) {
            Logger2.warn(TAG, "initData get invalid url");
            return;
        }
        // The file name is derived from the id, so parentId "abc" loads as "abc.png".
        String iconName = parentId + ".png";
        loadIcon(context, parentIconView, iconName, accountInfo.getIconUrl());
    }

    /**
     * Looks up the selected child's icon URL among the bound member accounts and loads it under a
     * name built from studentId plus ".png".
     */
    private void loadStudentIcon() {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "laod student Icon get invalid uid");
            return;
        }
        String iconName = studentId + ".png";
        String studentIconUrl = "";

        List<BindingAccount> bindingAccounts = AccountLoginClient.getInstance().getMembers();
        if (bindingAccounts != null && bindingAccounts.size() != 0) {
            // Takes the first member whose binding user id equals studentId; members with a null
            // id are skipped.
            for (BindingAccount account : bindingAccounts) {
                String studentUid = account.getBindingUserId();
                if (studentUid != null && studentUid.equals(studentId)) {
                    studentIconUrl = account.getIconUrl();
                    break;
                }
            }
        }

        // No matching member, or a match without a URL, leaves the URL blank, and the icon is not
        // loaded.
        if (TextUtils.isEmpty(studentIconUrl)) {
            Logger2.warn(TAG, "initData get invalid url");
            return;
        }

        loadIcon(context, studentIconView, iconName, studentIconUrl);
    }

    /**
     * Feeds the daily time rules to AvailableTimeHolder views inflated with the activity context.
     */
    private class AvailableTimeAdapter extends RecyclerView.Adapter<AvailableTimeHolder> {
        private List<DailyTimeRule> mDailyTimeRules = new ArrayList<>(0);

        /**
         * Copies the given list, so later changes to the caller's list do not change what the
         * adapter shows.
         */
        AvailableTimeAdapter(List<DailyTimeRule> list) {
            mDailyTimeRules.clear();
            mDailyTimeRules.addAll(list);
        }

        @Override
        public AvailableTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_agreement_item_available_time, parent, false);
            return new AvailableTimeHolder(view);
        }

        @Override
        public void onBindViewHolder(AvailableTimeHolder holder, int position) {
            if (null == mDailyTimeRules || null == holder) {
                Logger2.warn(TAG, "AvailableTimeHolder onBindViewHolder -> null");
                return;
            }

            // Binds only positions inside the copied list; any other position leaves the holder as
            // it is.
            if (position >= 0 && position < mDailyTimeRules.size()) {
                holder.bind(mDailyTimeRules.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mDailyTimeRules == null ? 0 : mDailyTimeRules.size();
        }
    }

    /**
     * Holds the name, repeat and time text views of one daily-rule row.
     */
    private class AvailableTimeHolder extends RecyclerView.ViewHolder {
        private HwTextView nameView;
        private HwTextView repeatView;
        private HwTextView timeView;

        AvailableTimeHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            repeatView = itemView.findViewById(R.id.tv_repeat);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        /**
         * Maps the stored rule name to a label. "workday" and null both give
         * ControlItemUtils.getDayTypeLabel, "weekend" gives the rest_day string, and any other
         * name is shown unchanged.
         */
        private String formatRuleName(String str) {
            if ("workday".equals(str)) {
                return ControlItemUtils.getDayTypeLabel(context);
            } else if ("weekend".equals(str)) {
                return getString(R.string.rest_day);
            } else if (str == null) {
                Logger2.warn(TAG, "formateRuleName error");
                return ControlItemUtils.getDayTypeLabel(context);
            } else {
                return str;
            }
        }

        /**
         * The rule supplies its own repeat text, and its total time is formatted by
         * TimeUtils.formatMinutes.
         */
        void bind(DailyTimeRule rule) {
            nameView.setText(formatRuleName(rule.getRuleName()));
            repeatView.setText(rule.getRepeatString(context));
            timeView.setText(TimeUtils.formatMinutes(context, rule.getTotalTime()));
        }
    }

    /**
     * Same copy-and-bounds-check pattern as AvailableTimeAdapter, for deactivation rules.
     */
    private class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeHolder> {
        private List<DeactivationTimeRule> rules = new ArrayList<>(0);

        DeactivationTimeAdapter(List<DeactivationTimeRule> list) {
            rules.clear();
            rules.addAll(list);
        }

        @Override
        public DeactivationTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_agreement_item_deactivcation_time, parent, false);
            return new DeactivationTimeHolder(view);
        }

        @Override
        public void onBindViewHolder(DeactivationTimeHolder holder, int position) {
            if (null == rules || null == holder) {
                Logger2.warn(TAG, "DeactivationTimeHolder onBindViewHolder -> null");
                return;
            }

            if (position >= 0 && position < rules.size()) {
                holder.bind(rules.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return rules == null ? 0 : rules.size();
        }
    }

    /**
     * Shows one deactivation rule as its repeat text and time range text, both produced by the
     * rule itself.
     */
    private class DeactivationTimeHolder extends RecyclerView.ViewHolder {
        private HwTextView repeatView;
        private HwTextView timeView;

        DeactivationTimeHolder(View view) {
            super(view);
            repeatView = view.findViewById(R.id.tv_repeat);
            timeView = view.findViewById(R.id.tv_time);
        }

        void bind(DeactivationTimeRule rule) {
            repeatView.setText(rule.getRepeatString(context));
            timeView.setText(rule.getTimeRangeString(context));
        }
    }

    /**
     * Binds package names to AppIconHolder cells in the seven-column grid.
     */
    private class RestrictAppAdapter extends RecyclerView.Adapter<AppIconHolder> {
        private List<String> restrictApps = new ArrayList<>(0);

        RestrictAppAdapter(List<String> ret) {
            restrictApps.clear();
            restrictApps.addAll(ret);
        }

        @Override
        public AppIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_agreement_item_restrict_app, parent, false);
            return new AppIconHolder(view);
        }

        @Override
        public void onBindViewHolder(AppIconHolder holder, int position) {
            if (null == restrictApps || null == holder) {
                Logger2.warn(TAG, "RestrictAppHolder onBindViewHolder -> null");
                return;
            }
            if (position >= 0 && position < restrictApps.size()) {
                holder.bindIcon(restrictApps.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return restrictApps == null ? 0 : restrictApps.size();
        }
    }

    /**
     * One grid cell that shows an app icon from the icon cache, or a default icon.
     */
    private class AppIconHolder extends RecyclerView.ViewHolder {
        private HwImageView icon;

        AppIconHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
        }

        /**
         * Uses the cached drawable for the package when there is one; otherwise it shows
         * default_app_icon, so a package missing from the cache still gets a cell.
         */
        void bindIcon(String pkg) {
            Drawable drawable = AppListDbHelper.getInstance().getCachedIcon(pkg);
            if (drawable != null) {
                // The drawable bounds are set to a square of 24 dp converted to pixels for this
                // context before the drawable is assigned to the view.
                int roundPx = DisplayUtils.dp2px(context, 24);
                drawable.setBounds(0, 0, roundPx, roundPx);
                icon.setImageDrawable(drawable);
                Logger2.debug(TAG, "setImageDrawable");
            } else {
                icon.setImageResource(R.drawable.default_app_icon);
            }
        }
    }
}
