/*
 * Shows the app-install limit choices, then stores and sends the chosen one in one of two modes
 * picked by isSupportNewRating. In rating mode the choice is a code, '0' from the no-limit radio,
 * '1' from the age radio and '2' from the all-limit radio; clicks save a local RatingInfo and send
 * an 'install' switch PDU. In the older mode the choice is 'on' or 'off'; clicks redraw the radios
 * and reportSwitchStrategy sends only if the value changed or the last send failed, with
 * reportListener storing the outcome as state 0 or 1. initData must run before initStrategy, since
 * both modes start from the selection it loads.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.SwitchInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.SwitchInfoDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SwitchStatusPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * 安装限制页面
 *
 */
public class InstallLimitActivity extends ControllerActivity {
    private static final String TAG = "InstallLimitActivity";

    private HwRadioButton allLimitRadio;

    private HwRadioButton noLimitRadio;

    private HwRadioButton ageLimitRadio;

    /**
     * Last stored result of sending the content switch: reportListener writes 0 on success and 1
     * on failure. It is -1 until initData reads it, and only initData refreshes this field, so a
     * new result shows here after the next resume.
     */
    private int strategyState = -1;

    /**
     * Load-cache state of the 'switch' strategy; 0 makes requestStrategy use local data and skip
     * the server query.
     */
    private int switchStrategyState = -1;

    /**
     * In rating mode '0', '1' or '2'; in the older mode 'on' or 'off'. 'default' is only the
     * starting value, and the radio mappings show any unmatched value as all-limited.
     */
    private String selectedContent = "default";

    /**
     * Baseline that reportSwitchStrategy compares selectedContent with to decide whether anything
     * changed.
     */
    private String originalContent = "default";

    private View ageSelectView;

    private StrategyCallback switchInfoListener = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> result, String traceId) {
            // With no result the radios are still drawn, from the selection initData already
            // loaded.
            if (result == null) {
                Logger2.warn(TAG, "onResponse -> null infos");
                syncSwitchRadios();
                return;
            }
            // Built for each response with the current ids; it is used only if a 'switch' strategy
            // is found.
            StrategyLoadHelper loadHelper = new StrategyLoadHelper(userId, accountName, InstallLimitActivity.this);
            // Only the first "switch" strategy is applied, and the stored switch value is taken as
            // the selection and as the value a click is compared with. If none matches, both stay
            // as they were.
            for (StrategyInfo strategy : result) {
                if ("switch".equals(strategy.getStrategyType())) {
                    loadHelper.applyStrategy(strategy);
                    selectedContent = SwitchInfoDbHelper.getInstance().getSwitchOption(userId, accountName, "content");
                    originalContent = selectedContent;
                    break;
                }
            }
            syncSwitchRadios();
        }

        @Override
        public void onStrategyCount(int errorCode, String traceId) {
            // On a load error the radios fall back to the current in-memory selection.
            Logger2.debug(TAG, "mOnGetSwitchInfo -> error : " + errorCode);
            syncSwitchRadios();
        }
    };

    private IntPredicate reportListener = new IntPredicate() {
        @Override
        public boolean matches(int retCode) {
            Logger2.debug(TAG, "mOnReportSwitchInfo -> retCode : " + retCode);
            // Only 0 counts as success; any other code stores state 1, which makes the next
            // reportSwitchStrategy send even an unchanged value.
            if (retCode == 0) {
                StrategyStateDbHelper.getInstance()
                    .insertOrUpdate(new StrategyStateTable(userId, accountName, deviceId,
                        "content_switch", 0));
            } else {
                StrategyStateDbHelper.getInstance()
                    .insertOrUpdate(new StrategyStateTable(userId, accountName, deviceId,
                        "content_switch", 1));
            }
            // Always returns true; the outcome is kept only in the stored state.
            return true;
        }
    };

    /**
     * userId and deviceId come from the login client's AccountInfo and keep their earlier values
     * (null at first) when no account info is available; accountName comes from shared
     * preferences.
     */
    private String userId;

    private String accountName;

    private String deviceId;

    private void syncSwitchRadios() {
        // Older-mode mapping: only 'off' checks no-limit, and every other value, including
        // 'default', checks all-limit. The age radio is left as it is.
        if ("off".equals(selectedContent)) {
            updateAllAndNoLimit(false, true);
        } else {
            updateAllAndNoLimit(true, false);
        }
    }

    @Override
    public void showLoading() {
        // The radio fields stay null until these steps look them up; the setters' null checks
        // cover calls made before that.
        setContentView(R.layout.activity_install_limit);
        initNoLimit();
        initAllLimit();
        initAgeLimit();
    }

    @Override
    public void setTheme(int resid) {
        int theme = VersionCompat.getFlagThree();
        // resid is ignored; no theme is set when getFlagThree returns INVALID_THEME.
        if (theme != VersionCompat.INVALID_THEME) {
            super.setTheme(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportCode(800001318);
        // initData loads the ids, stored states and selection first; initStrategy then draws the
        // radios or queries the server from that state.
        initData();
        initStrategy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the ids, stored states and selection on each resume, so a value stored while
        // another screen was in front becomes the new baseline. The radios are not redrawn here.
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001319);
    }

    private void updateAllAndNoLimit(boolean checkAll, boolean checkNo) {
        setAllChecked(checkAll);
        setNoLimitChecked(checkNo);
    }

    private void setAllChecked(boolean checked) {
        if (allLimitRadio != null) {
            allLimitRadio.setChecked(checked);
        }
    }

    private void setNoLimitChecked(boolean checked) {
        if (noLimitRadio != null) {
            noLimitRadio.setChecked(checked);
        }
    }

    private void setAgeChecked(boolean checked) {
        if (ageLimitRadio != null) {
            ageLimitRadio.setChecked(checked);
        }
    }

    private void initNoLimit() {
        View noLimitLayout = findViewById(R.id.no_limit);
        noLimitRadio = noLimitLayout.findViewById(R.id.radio_btn);
        noLimitRadio.setOnClickListener(v -> {
            // Rating mode uses '0'; the older mode uses 'off' and reports through the switch path
            // instead.
            if (isSupportNewRating()) {
                selectedContent = "0";
                // Example: '0' leaves only no-limit checked, saves install rating '0' with market
                // rating '-1', then sends installControl '0'.
                applySelectedStrategy();
                sendInstallRating();
            } else {
                selectedContent = "off";
                ReporterUtils.reportCode(800001240);
                syncSwitchRadios();
                // Sends only if the value changed or the last send failed; see
                // reportSwitchStrategy.
                reportSwitchStrategy();
            }
        });
        HwTextView title = noLimitLayout.findViewById(android.R.id.title);
        title.setText(R.string.install_restrict_no_limit_title);
        HwTextView summary = noLimitLayout.findViewById(android.R.id.summary);
        summary.setText(R.string.install_restrict_no_limit_summary);
    }

    private void applySelectedStrategy() {
        // Only '1' saves the stored market rating; '0', '2' and any other value save market rating
        // '-1'. Values other than '0' and '1' show as all-limited.
        if ("0".equals(selectedContent)) {
            updateRadioStates(false, true, false);
            saveLocalStrategy("-1");
        } else if ("1".equals(selectedContent)) {
            updateRadioStates(false, false, true);
            saveLocalStrategy(ContentRatingUtils.getStoredMarketRating());
        } else {
            updateRadioStates(true, false, false);
            saveLocalStrategy("-1");
        }
    }

    private void updateRadioStates(boolean allChecked, boolean noLimitChecked, boolean ageChecked) {
        setAllChecked(allChecked);
        setNoLimitChecked(noLimitChecked);
        setAgeChecked(ageChecked);
    }

    private void initAllLimit() {
        View allLimitLayout = findViewById(R.id.all_limit);
        allLimitRadio = allLimitLayout.findViewById(R.id.radio_btn);
        allLimitRadio.setOnClickListener(v -> {
            if (isSupportNewRating()) {
                // Rating mode uses '2' for all-limited; the older mode uses 'on'.
                selectedContent = "2";
                applySelectedStrategy();
                sendInstallRating();
            } else {
                selectedContent = "on";
                ReporterUtils.reportCode(800001239);
                syncSwitchRadios();
                reportSwitchStrategy();
            }
        });
        HwTextView allTitle = allLimitLayout.findViewById(android.R.id.title);
        allTitle.setText(R.string.install_restrict_all_title);
        HwTextView allSummary = allLimitLayout.findViewById(android.R.id.summary);
        allSummary.setText(R.string.install_restrict_all_summary);
    }

    private void initAgeLimit() {
        View ageLimitLayout = findViewById(R.id.age_limit);
        View ageLimitTitle = findViewById(R.id.age_limit_header);
        View marketLimitTitle = findViewById(R.id.market_list_header);
        ageLimitRadio = ageLimitLayout.findViewById(R.id.radio_btn);
        ageSelectView = findViewById(R.id.age_select);
        // The age row and its headers appear only when rating mode is on and market rating is
        // enabled. Otherwise they are hidden and no click handlers are attached.
        if (isSupportNewRating() && ContentRatingUtils.isMarketRatingEnabled()) {
            marketLimitTitle.setVisibility(View.VISIBLE);
            ageLimitLayout.setVisibility(View.VISIBLE);
            ageLimitTitle.setVisibility(View.VISIBLE);
            ageSelectView.setVisibility(View.VISIBLE);
        } else {
            ageLimitLayout.setVisibility(View.GONE);
            ageLimitTitle.setVisibility(View.GONE);
            ageSelectView.setVisibility(View.GONE);
            marketLimitTitle.setVisibility(View.GONE);
            return;
        }
        // The row and its radio act alike: select '1', save it with the stored market rating, send
        // it, then open the market list screen.
        ageSelectView.setOnClickListener(v -> {
            selectedContent = "1";
            applySelectedStrategy();
            sendInstallRating();
            openMarketLimit();
        });
        ageLimitRadio.setOnClickListener(v -> {
            selectedContent = "1";
            applySelectedStrategy();
            sendInstallRating();
            openMarketLimit();
        });
        HwTextView allTitle = ageLimitLayout.findViewById(android.R.id.title);
        allTitle.setText(R.string.install_restrict_grading_title);
        HwTextView allSummary = ageLimitLayout.findViewById(android.R.id.summary);
        allSummary.setText(R.string.install_restrict_grading_summary);

        HwTextView levelTitle = ageSelectView.findViewById(android.R.id.title);
        levelTitle.setText(R.string.install_restrict_grading_level_title);
    }

    private void openMarketLimit() {
        Intent intent = new Intent(InstallLimitActivity.this, MarketLimitActivity.class);
        startActivity(intent);
    }

    private void initData() {
        // The strategy-state lookup below uses whatever userId is left here, including null if no
        // account info was ever found.
        accountName = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
            deviceId = accountInfo.getDeviceId();
        }
        strategyState = StrategyStateDbHelper.getInstance()
            .getStrategyResult(userId, accountName, "content_switch");
        switchStrategyState =
            StrategyRequestClient.getInstance().getStrategyLoadCache(accountName, "switch");

        // The baseline comes from the stored install rating in rating mode, or from the stored
        // 'content' switch option otherwise. selectedContent is reset to it, so any in-memory
        // choice is replaced.
        if (isSupportNewRating()) {
            originalContent = ContentRatingUtils.getStoredInstallRating();
        } else {
            originalContent = SwitchInfoDbHelper.getInstance()
                .getSwitchOption(userId, accountName,
                    "content");
        }
        selectedContent = originalContent;
        Logger2.debug(TAG, "initData -> mStrategyState:" + strategyState);
    }

    private void saveLocalStrategy(String marketRating) {
        // Starts from the stored ratings for the other content types, then sets install to the
        // current selection and market to the given value before saving.
        RatingInfo ratingInfo = buildLocalStrategy();
        ratingInfo.setInstallRating(selectedContent);
        ratingInfo.setMarketRating(marketRating);
        RatingInfoDbHelper.getInstance().saveRatingInfo(ratingInfo);
    }

    private void reportSwitchStrategy() {
        // The send is skipped only when the stored state is not 1 and the value is unchanged.
        // Example: with original 'on' and state 0, clicking all-limit selects 'on' again and
        // nothing is sent; with state 1 the same click sends it again.
        if (strategyState != 1 && originalContent.equals(selectedContent)) {
            Logger2.debug(TAG, "generateStrategy -> no change : " + strategyState);
            return;
        } else {
            SwitchStatusInfo info = null;
            // The switch option is written locally and the baseline moved before the request goes
            // out, so neither depends on the reply; reportListener only records success or
            // failure.
            SwitchInfoDbHelper.getInstance()
                .insertOrUpdate(
                    new SwitchInfo(userId, accountName, deviceId,
                        "content",
                        selectedContent));
            originalContent = selectedContent;
            info = new SwitchStatusInfo();
            info.setContent(selectedContent);
            info.initStrategyHead(accountName, userId, deviceId);
            SwitchStatusPdu pdu = new SwitchStatusPdu();
            pdu.setSwitch(info);
            Logger2.debug(TAG, "generateStrategy -> " + pdu.toString());
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "reportSwitchInfo -> requestGenerateStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().sendStrategy(accountName, pdu, reportListener, true, traceId);
        }
    }

    private RatingInfo buildLocalStrategy() {
        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.setMusicRating(ContentRatingUtils.getStoredMusicRating());
        ratingInfo.setVideoRating(ContentRatingUtils.getStoredVideoRating());
        ratingInfo.setReaderRating(ContentRatingUtils.getStoredReaderRating());
        ratingInfo.setVideoSupportRating(ContentRatingUtils.getStoredVideoSupportRating());
        ratingInfo.setMusicSupportRating(ContentRatingUtils.getStoredMusicSupportRating());
        ratingInfo.setReaderSupportRating(ContentRatingUtils.getStoredReaderSupportRating());
        ratingInfo.setMarketSupportRating(ContentRatingUtils.getStoredMarketSupportRating());
        return ratingInfo;
    }

    private void initStrategy() {
        // Rating mode draws the radios from the loaded code and also saves it locally on every
        // create. The older mode draws the stored value at once and, if a query goes out, draws
        // again when the callback arrives.
        if (isSupportNewRating()) {
            applySelectedStrategy();
        } else {
            requestStrategy();
            syncSwitchRadios();
        }
    }

    private void sendInstallRating() {
        SwitchStatusInfo info = new SwitchStatusInfo();
        // Unlike reportSwitchStrategy, this always sends and writes no SwitchInfo; the choice goes
        // as installControl, with content 'install'.
        info.setContent("install");
        info.setInstallControl(selectedContent);
        info.initStrategyHead(accountName, userId, deviceId);
        SwitchStatusPdu pdu = new SwitchStatusPdu();
        pdu.setSwitch(info);
        Logger2.debug(TAG, "generateStrategy -> " + pdu.toString());
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "sendInstallRating -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(accountName, pdu, reportListener, true, traceId);
    }

    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + switchStrategyState);
        // A cache state of 0 uses the stored switch and switchInfoListener is not called for this
        // request; any other state, including -1, queries the server.
        if (switchStrategyState == 0) {
            Logger2.debug(TAG, "requestStrategy -> from local");
        } else {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestSwitchInfo -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().queryStrategy(accountName, "switch", traceId, switchInfoListener);
        }
    }

    private boolean isSupportNewRating() {
        // Rating mode is on whenever the stored market support rating is anything but '-1'; the
        // check is made on each call, so it follows the stored value.
        if (ContentRatingUtils.getStoredMarketSupportRating().equals("-1")) {
            return false;
        }
        Logger2.info(TAG, "isSupportNewRating -> true");
        return true;
    }
}
