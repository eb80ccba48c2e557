/*
 * Shows six radio options, each tied to one fixed rating string, and lets the parent pick which
 * one the market rating uses. On create and on every resume the page reloads the stored rating and
 * account ids, then checks the matching radio. A click on an option other than the applied one
 * checks it in the UI, sends it to the server as a "market" strategy, and writes it to the local
 * rating table with the other stored ratings. selectedOption holds the latest pick and
 * appliedOption the one shown as checked; both start at "-1", which matches no option.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SwitchStatusPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 设置应用商城限制等级页面
 */
public class MarketLimitActivity extends ControllerActivity {
    private static final String TAG = "MarketLimitActivity";
    /**
     * Latest rating string picked or loaded, read by sendStrategy, saveRestriction and
     * applySelectedOption. "-1" matches none of the suffixes applySelectedOption knows, so for
     * that value it only logs.
     */
    private String selectedOption = "-1";

    /**
     * Rating string whose radio is currently checked; each click handler compares against it so
     * that a repeat click on the applied option does nothing.
     */
    private String appliedOption = "-1";

    private HwRadioButton allAgesRadio;

    private HwRadioButton grade18Radio;

    private HwRadioButton grade16Radio;

    private HwRadioButton grade12Radio;

    private HwRadioButton grade7Radio;

    private HwRadioButton grade3Radio;

    /**
     * Read from shared preferences in loadSavedState and passed both to initStrategyHead and to
     * sendStrategy as the account for the strategy request.
     */
    private String lastSelectedAccount;

    /**
     * Result callback for sendStrategy: logs the return code and reports success only when it is
     * 0.
     */
    private IntPredicate reportCallback = new IntPredicate() {
        @Override
        public boolean matches(int arg) {
            Logger2.debug(TAG, "mOnReportSwitchInfo -> retCode : " + arg);
            return arg == 0;
        }
    };

    /**
     * Set from the logged-in account in loadSavedState; when no account info is returned, userId
     * and deviceId keep their earlier values, which are null before any successful load.
     */
    private String userId;

    private String deviceId;

    /**
     * Reloads everything the page depends on, which is why both onCreate and onResume call it to
     * pick up changes made elsewhere. Setting appliedOption to the loaded value means a click on
     * the stored option's radio is ignored by the handlers below.
     */
    private void loadSavedState() {
        lastSelectedAccount = SharedPreferencesUtils.getStringValue(this,
                "my_last_selected_account");
        AccountInfo curAccount = AccountLoginClient.getInstance().getAccountInfo();
        if (curAccount != null) {
            userId = curAccount.getUserId();
            deviceId = curAccount.getDeviceId();
        }
        selectedOption = ContentRatingUtils.getStoredMarketRating();
        appliedOption = selectedOption;
    }

    /**
     * Binds the row whose click selects "CN|0|8". Every bind method follows this pattern: find the
     * row, take its radio, icon, title and summary by shared child ids, then attach a click
     * handler that sets one fixed rating string.
     */
    private void bindAllOption() {
        View allView = findViewById(R.id.market_view_all);
        allAgesRadio = (HwRadioButton) allView.findViewById(R.id.radio_btn);
        allAgesRadio.setOnClickListener(v -> {
            selectedOption = "CN|0|8";
            // Either the full string or only its suffix must match for the click to be skipped, so
            // an applied value with another prefix but the same tail counts as this option; for
            // example "XX|0|8" ends with "|0|8", so nothing is sent.
            if ("CN|0|8".equals(appliedOption) || appliedOption.endsWith("|0|8")) {
                return;
            } else {
                // applySelectedOption runs first: it copies selectedOption into appliedOption and
                // updates the radios. The same value is then sent and saved.
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) allView.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon_all);
        HwTextView title = (HwTextView) allView.findViewById(android.R.id.title);
        title.setText(R.string.appcommon_restrict_allow_all);
        HwTextView gradeSummary = (HwTextView) allView.findViewById(android.R.id.summary);
        gradeSummary.setText(R.string.appcommon_restrict_allow_all_desc);
    }

    private void bindGrade18Option() {
        View view18 = findViewById(R.id.market_view18);
        grade18Radio = (HwRadioButton) view18.findViewById(R.id.radio_btn);
        grade18Radio.setOnClickListener(v -> {
            selectedOption = "CN|5|8";
            if ("CN|5|8".equals(appliedOption) || appliedOption.endsWith("|5|8")) {
                return;
            } else {
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) view18.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon18);
        HwTextView title = (HwTextView) view18.findViewById(android.R.id.title);
        // The title and summary resources take the age number as a format argument, here 18; the
        // 7, 12 and 16 rows use the same two resources.
        title.setText(getResources().getString(R.string.market_grade_restrict_3, 18));
        HwTextView gradeSummary = (HwTextView) view18.findViewById(android.R.id.summary);
        gradeSummary.setText(getResources()
                .getString(R.string.market_grade_restrict_7_summary, 18));
    }

    private void bindGrade7Option() {
        View view7 = findViewById(R.id.market_view7);
        grade7Radio = (HwRadioButton) view7.findViewById(R.id.radio_btn);
        grade7Radio.setOnClickListener(v -> {
            selectedOption = "CN|2|8";
            if ("CN|2|8".equals(appliedOption) || appliedOption.endsWith("|2|8")) {
                return;
            } else {
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) view7.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon7);
        HwTextView title = (HwTextView) view7.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.market_grade_restrict_3, 7));
        HwTextView gradeSummary = (HwTextView) view7.findViewById(android.R.id.summary);
        gradeSummary.setText(getResources().getString(R.string.market_grade_restrict_7_summary, 7));
    }

    private void bindGrade16Option() {
        View view16 = findViewById(R.id.market_view16);
        grade16Radio = (HwRadioButton) view16.findViewById(R.id.radio_btn);
        grade16Radio.setOnClickListener(v -> {
            selectedOption = "CN|4|8";
            if ("CN|4|8".equals(appliedOption) || appliedOption.endsWith("|4|8")) {
                return;
            } else {
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) view16.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon16);
        HwTextView title = (HwTextView) view16.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.market_grade_restrict_3, 16));
        HwTextView gradeSummary = (HwTextView) view16.findViewById(android.R.id.summary);
        gradeSummary.setText(getResources()
                .getString(R.string.market_grade_restrict_7_summary, 16));
    }

    private void bindGrade3Option() {
        View view3 = findViewById(R.id.market_view3);
        grade3Radio = (HwRadioButton) view3.findViewById(R.id.radio_btn);
        grade3Radio.setOnClickListener(v -> {
            selectedOption = "CN|1|8";
            // As in the other handlers, selectedOption is set before this check, so it changes
            // even when the click is skipped.
            if ("CN|1|8".equals(appliedOption) || appliedOption.endsWith("|1|8")) {
                return;
            } else {
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) view3.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon3);
        HwTextView title = (HwTextView) view3.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.market_grade_restrict_3, 3));
        HwTextView gradeSummary = (HwTextView) view3.findViewById(android.R.id.summary);
        // Unlike the other numbered rows, this summary is a fixed string with no number argument.
        gradeSummary.setText(R.string.market_grade_restrict_3_summary);
    }

    private void bindGrade12Option() {
        View view12 = findViewById(R.id.market_view12);
        grade12Radio = (HwRadioButton) view12.findViewById(R.id.radio_btn);
        grade12Radio.setOnClickListener(v -> {
            selectedOption = "CN|3|8";
            if ("CN|3|8".equals(appliedOption) || appliedOption.endsWith("|3|8")) {
                return;
            } else {
                applySelectedOption();
                sendStrategy();
                saveRestriction();
            }
        });
        HwImageView gradeIcon = (HwImageView) view12.findViewById(R.id.market_grade_icon);
        gradeIcon.setVisibility(View.VISIBLE);
        gradeIcon.setImageResource(R.drawable.market_grade_icon12);
        HwTextView title = (HwTextView) view12.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.market_grade_restrict_3, 12));
        HwTextView gradeSummary = (HwTextView) view12.findViewById(android.R.id.summary);
        gradeSummary.setText(getResources()
                .getString(R.string.market_grade_restrict_7_summary, 12));
    }


    /**
     * Builds a full RatingInfo in which only the market rating comes from this page; every other
     * field is copied from ContentRatingUtils' stored values, so the saved record holds the new
     * market pick next to the ratings already stored.
     */
    private void saveRestriction() {
        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.setInstallRating(ContentRatingUtils.getStoredInstallRating());
        ratingInfo.setMusicRating(ContentRatingUtils.getStoredMusicRating());
        ratingInfo.setMarketRating(selectedOption);
        ratingInfo.setVideoRating(ContentRatingUtils.getStoredVideoRating());
        ratingInfo.setReaderRating(ContentRatingUtils.getStoredReaderRating());
        ratingInfo.setVideoSupportRating(ContentRatingUtils.getStoredVideoSupportRating());
        ratingInfo.setMusicSupportRating(ContentRatingUtils.getStoredMusicSupportRating());
        ratingInfo.setReaderSupportRating(ContentRatingUtils.getStoredReaderSupportRating());
        ratingInfo.setMarketSupportRating(ContentRatingUtils.getStoredMarketSupportRating());
        RatingInfoDbHelper.getInstance().saveRatingInfo(ratingInfo);
    }

    /**
     * Wraps selectedOption in a SwitchStatusInfo tagged "market", puts that inside a
     * SwitchStatusPdu, and hands it to StrategyRequestClient. A new trace id is generated per send
     * and logged so the request can be matched in the logs; reportCallback receives the return
     * code.
     */
    private void sendStrategy() {
        SwitchStatusInfo strategyInfo = new SwitchStatusInfo();
        strategyInfo.setContent("market");
        strategyInfo.setMarketControl(selectedOption);
        strategyInfo.initStrategyHead(lastSelectedAccount, userId, deviceId);
        SwitchStatusPdu statusPdu = new SwitchStatusPdu();
        statusPdu.setSwitch(strategyInfo);
        Logger2.debug(TAG, "generateStrategy -> " + statusPdu.toString());
        String traceId  = TraceIdGenerator.generate();
        Logger2.info(TAG, "sendMarketRating -> requestGenerateStrategy traceId:" 
                + traceId);
        StrategyRequestClient.getInstance()
                .sendStrategy(lastSelectedAccount, statusPdu, reportCallback, true, traceId);
    }

    /**
     * The null check lets these setters run before the bind methods have found the radios; the
     * call then does nothing. The five setters below work the same way.
     */
    private void setAllChecked(boolean isChecked) {
        if (allAgesRadio != null) {
            allAgesRadio.setChecked(isChecked);
        }
    }

    private void setGrade18Checked(boolean isChecked) {
        if (grade18Radio != null) {
            grade18Radio.setChecked(isChecked);
        }
    }

    private void setGrade7Checked(boolean isChecked) {
        if (grade7Radio != null) {
            grade7Radio.setChecked(isChecked);
        }
    }

    private void setGrade16Checked(boolean isChecked) {
        if (grade16Radio != null) {
            grade16Radio.setChecked(isChecked);
        }
    }

    private void setGrade3Checked(boolean isChecked) {
        if (grade3Radio != null) {
            grade3Radio.setChecked(isChecked);
        }
    }

    private void setGrade12Checked(boolean isChecked) {
        if (grade12Radio != null) {
            grade12Radio.setChecked(isChecked);
        }
    }

    /**
     * Groups the 16, 18 and all-ages setters so that each branch of applySelectedOption sets all
     * six radios in two calls.
     */
    private void setUpperGradesChecked(boolean isGrade16Checked, boolean isGrade18Checked,
            boolean isAllChecked) {
        setGrade16Checked(isGrade16Checked);
        setGrade18Checked(isGrade18Checked);
        setAllChecked(isAllChecked);
    }

    private void setLowerGradesChecked(boolean isGrade3Checked, boolean isGrade7Checked,
            boolean isGrade12Checked) {
        setGrade3Checked(isGrade3Checked);
        setGrade7Checked(isGrade7Checked);
        setGrade12Checked(isGrade12Checked);
    }

    /**
     * Marks selectedOption as applied, then checks exactly one radio by matching the string's
     * suffix and clears the other five: "|1|8" is the 3 row, "|2|8" 7, "|3|8" 12, "|4|8" 16,
     * "|5|8" 18 and "|0|8" all ages. An unmatched value such as "-1" is still stored as applied,
     * but only logged, and the radios stay as they were.
     */
    private void applySelectedOption() {
        appliedOption = selectedOption;
        Logger2.info(TAG, "current option :" + selectedOption);

        // Branches are tested in order; for example "CN|3|8" fails the "|1|8" and "|2|8" tests and
        // matches "|3|8", so only grade12Radio ends up checked.
        if (selectedOption.endsWith("|1|8")) {
            setLowerGradesChecked(true, false, false);
            setUpperGradesChecked(false, false, false);
        } else if (selectedOption.endsWith("|2|8")) {
            setLowerGradesChecked(false, true, false);
            setUpperGradesChecked(false, false, false);
        } else if (selectedOption.endsWith("|3|8")) {
            setLowerGradesChecked(false, false, true);
            setUpperGradesChecked(false, false, false);
        } else if (selectedOption.endsWith("|4|8")) {
            setLowerGradesChecked(false, false, false);
            setUpperGradesChecked(true, false, false);
        } else if (selectedOption.endsWith("|5|8")) {
            setLowerGradesChecked(false, false, false);
            setUpperGradesChecked(false, true, false);
        } else if (selectedOption.endsWith("|0|8")) {
            setLowerGradesChecked(false, false, false);
            setUpperGradesChecked(false, false, true);
        } else {
            Logger2.info(TAG, " unhandled option : " + selectedOption);
        }
    }

    @Override
    public void showLoading() {
        // The bind methods find their rows in this layout, so it must be set before any of them
        // runs.
        setContentView(R.layout.activity_market_rating);
        bindGrade3Option();
        bindGrade7Option();
        bindGrade12Option();
        bindGrade16Option();
        bindGrade18Option();
        bindAllOption();
    }

    /**
     * 设置ActionBar的标题
     */
    public void setActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.install_restrict_grading_level_title);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    /**
     * The title is set first, then the stored state is loaded and applied. If the rows are not
     * bound yet, the null-guarded setters skip them; onResume loads and applies again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle();
        loadSavedState();
        applySelectedOption();
    }

    /**
     * Reloading on every resume shows ratings or account changes made while the page was in the
     * background.
     */
    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume called");
        super.onResume();
        loadSavedState();
        applySelectedOption();
    }

    /**
     * Ignores resId and uses the theme id from VersionCompat instead; when that id equals
     * VERSION_EMUI_10_1, no theme is set here at all.
     */
    @Override
    public void setTheme(int resId) {
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.VERSION_EMUI_10_1) {
            super.setTheme(themeId);
        }
    }
}
