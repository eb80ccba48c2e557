/*
 * Runs a guide made of fragments shown one at a time in a single container, starting with the
 * time-set step when showLoading builds the screen. navigateStep and navigateStepWithPreparation
 * map the current step index to the next fragment and record it in currentStep, or leave the guide
 * by starting another activity and finishing with RESULT_OK. Back press picks one of the two maps
 * depending on whether the child in studentUid supports the rest reminder; loadUserIcon refreshes
 * that id on every resume and caches the child and parent icons. The "guide_choose_preparation"
 * preference is reset to -1 on back and home, and the right button finishes the guide only when it
 * holds 0.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.ui.fragment.ContractAppLimitFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.ContractTimeSetFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.DeactivationTimeFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.RestReminderFragment;
import com.hihonor.parentcontrol.parent.util2.BitmapUtils;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import java.util.List;

public class ContractGuideActivity extends ControllerActivity {
    private static final String TAG = "ContractGuideActivity";

    /**
     * Root of the guide layout; its bottom padding is reapplied on configuration changes using the
     * two padding fields below.
     */
    private LinearLayout contentLayout;

    /**
     * Holds the navigation bar height measured in showLoading when the bar is visible, and 0
     * otherwise.
     */
    private int paddingBottom = 0;

    private int paddingTop = 0;

    private Context context;

    /**
     * Index of the step now shown: 0 time set, 2 rest reminder, 3 deactivation time, 4 app limit.
     * It starts at 0 to match the fragment showLoading opens first.
     */
    private int currentStep = 0;

    /**
     * Selected child account id, set in loadUserIcon and read by onBackPressed to choose the step
     * map.
     */
    private String studentUid;

    private HwButton leftButton;

    private HwButton rightButton;

    /**
     * Shared by both step buttons, but only the right button acts here; a left button click passes
     * through with no effect.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                Logger2.warn(TAG, "for codex view is null check");
                return;
            }
            if (view.getId() == R.id.step_right) {
                int preparation = SharedPreferencesUtils.getIntValue(context,
                        "guide_choose_preparation", -1);
                // Only a stored 0 ends the guide; -1, the value back and home reset it to, leaves
                // the right button inert.
                if (preparation == 0) {
                    ContractGuideActivity.this.setResult(RESULT_OK);
                    ContractGuideActivity.this.finish();
                }
            }
        }
    };

    // Guide steps without the rest reminder page: 0 time set, 3 deactivation time, 4 app limit.
    public void navigateStep(int index, boolean isVideoRatingEmpty,
            boolean isAppRatingEmpty, boolean isChildFirst) {
        // A child-first flow skips all step logic and returns the "first set" result at once.
        if (isChildFirst) {
            returnResultAndFinish();
            return;
        }
        Fragment fragment;
        // With isAppRatingEmpty true the steps move forward 0 to 3 to 4 and then out to
        // TimeAgreementActivity; with false they lead back toward 0. Back press passes false, so
        // back from 3 or 4 shows the time set step, and back from 0 opens WelcomePageActivity and
        // closes the guide.
        switch (index) {
            case 0:
                if (!isAppRatingEmpty) {
                    Intent intent = new Intent(context, WelcomePageActivity.class);
                    context.startActivity(intent);
                    returnResultAndFinish();
                    return;
                }
                fragment = new DeactivationTimeFragment();
                currentStep = 3;
                break;
            case 3:
                if (isAppRatingEmpty) {
                    fragment = new ContractAppLimitFragment();
                    currentStep = 4;
                } else {
                    fragment = new ContractTimeSetFragment();
                    currentStep = 0;
                }
                break;
            case 4:
                if (isAppRatingEmpty) {
                    Intent intent = new Intent(context, TimeAgreementActivity.class);
                    context.startActivity(intent);
                    returnResultAndFinish();
                    return;
                }
                fragment = new ContractTimeSetFragment();
                currentStep = 0;
                break;
            default:
                Logger2.debug(TAG, "the index is unknown go to Step1");
                fragment = new ContractTimeSetFragment();
                currentStep = 0;
                break;
        }
        showFragment(fragment);
    }

    // Guide steps with the rest reminder page: 0 time set, 2 rest reminder, 3 deactivation time,
    // 4 app limit.
    public void navigateStepWithPreparation(int index, boolean isVideoRatingEmpty,
            boolean isAppRatingEmpty, boolean isChildFirst) {
        if (isChildFirst) {
            returnResultAndFinish();
            return;
        }
        Fragment fragment;
        // Same idea with the rest reminder inserted: forward runs 0, 2, 3, 4 and then out.
        // Backward with false: 3 goes to 2, 2 and 4 go to 0, and 0 leaves for WelcomePageActivity.
        switch (index) {
            case 0:
                if (!isAppRatingEmpty) {
                    Intent intent = new Intent(context, WelcomePageActivity.class);
                    context.startActivity(intent);
                    returnResultAndFinish();
                    return;
                }
                fragment = new RestReminderFragment();
                currentStep = 2;
                break;
            case 2:
                if (isAppRatingEmpty) {
                    fragment = new DeactivationTimeFragment();
                    currentStep = 3;
                } else {
                    fragment = new ContractTimeSetFragment();
                    currentStep = 0;
                }
                break;
            case 3:
                if (isAppRatingEmpty) {
                    fragment = new ContractAppLimitFragment();
                    currentStep = 4;
                } else {
                    fragment = new RestReminderFragment();
                    currentStep = 2;
                }
                break;
            case 4:
                if (isAppRatingEmpty) {
                    Intent intent = new Intent(context, TimeAgreementActivity.class);
                    context.startActivity(intent);
                    returnResultAndFinish();
                    return;
                }
                fragment = new ContractTimeSetFragment();
                currentStep = 0;
                break;
            default:
                Logger2.debug(TAG, "the index is unknown go to Step1");
                fragment = new ContractTimeSetFragment();
                currentStep = 0;
                break;
        }
        showFragment(fragment);
    }

    @Override
    public void showLoading() {
        // Non-tablet devices are locked to portrait before the layout is inflated.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The step maps, listener and preference calls all use this field, so it has to be set
        // here before any of them can run.
        context = this;
        setContentView(R.layout.guide_main_activity);
        contentLayout = (LinearLayout) findViewById(R.id.guide_main_activity);
        if (DisplayUtils.isNavigationBarVisible(this)) {
            paddingBottom = DisplayUtils.getNavigationBarHeight(this);
        }
        // The first page is always the time set step, which matches currentStep starting at 0.
        showFragment(new ContractTimeSetFragment());
        leftButton = (HwButton) findViewById(R.id.step_left);
        rightButton = (HwButton) findViewById(R.id.step_right);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(stepClickListener);
        leftButton.setOnClickListener(stepClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back never calls the default handler; it resets the preference and steps backward
        // through the guide instead, finishing only from step 0.
        SharedPreferencesUtils.setIntValue(context, "guide_choose_preparation", -1);
        if (BindAccountDbHelper.getInstance().supportsRestReminder(studentUid)) {
            navigateStepWithPreparation(currentStep, false, false, false);
        } else {
            navigateStep(currentStep, false, false, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is reapplied only when the layout has lost its bottom padding, and never on
        // tablets; paddingTop is never changed from 0.
        if (contentLayout.getPaddingBottom() <= 0) {
            if (!CommonUtils.isTablet) {
                contentLayout.setPadding(0, paddingTop, 0, paddingBottom);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Logger2.warn(TAG, "onOptionsItemSelected -> null");
            return false;
        }
        // Home resets the preference and finishes, yet the item is still passed on to the default
        // handling below.
        if (item.getItemId() == android.R.id.home) {
            SharedPreferencesUtils.setIntValue(context, "guide_choose_preparation", -1);
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserIcon();
    }

    @Override
    public void setTheme(int resid) {
        int themeId = VersionCompat.getFlagTwo();
        if (themeId != VersionCompat.SDK_VERSION_CODE) {
            super.setTheme(themeId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title still goes to the default handling, but the action bar text is cleared so no
        // title shows there.
        if (this.getActionBar() != null) {
            this.getActionBar().setTitle("");
        }
    }

    private void loadUserIcon() {
        AccountLoginClient accountLoginClient = AccountLoginClient.getInstance();
        // Stored before the empty check, so an empty id is kept too and reaches the rest reminder
        // check on back.
        studentUid = accountLoginClient.getSelectedAccountId();
        if (TextUtils.isEmpty(studentUid)) {
            Logger2.warn(TAG, "loadIcon get invalid uid");
            return;
        }
        String studentName = studentUid + ".png";
        int count;
        List<BindingAccount> accountList = accountLoginClient.getMembers();
        // A null member list is treated as empty, which leaves url empty and ends the method
        // before any icon is cached.
        count = (accountList != null) ? accountList.size() : 0;
        String url = "";
        for (int i = 0; i < count; i++) {
            BindingAccount childInfo = accountList.get(i);
            String childUid = childInfo.getBindingUserId();
            if (childUid != null && childUid.equals(studentUid)) {
                url = childInfo.getIconUrl();
                break;
            }
        }
        if (TextUtils.isEmpty(url)) {
            Logger2.warn(TAG, "loadIcon get invalid url");
            return;
        }
        // Each icon is cached under "<userId>.png"; the child's icon must be found before the
        // parent's is tried, and any missing value returns early.
        BitmapUtils.cacheBitmapFromUrl(context, url, studentName);
        BitmapUtils.setBitmapCached(context, studentName, true);
        AccountInfo accountInfo = accountLoginClient.getAccountInfo();
        if (accountInfo == null) {
            Logger2.warn(TAG, "loadIcon get invalid info");
            return;
        }
        String parentUid = accountInfo.getUserId();
        // The parent id is needed both to name the cached file and for the masked log below.
        if (TextUtils.isEmpty(parentUid)) {
            Logger2.warn(TAG, "loadIcon get invalid uid");
            return;
        }
        url = accountInfo.getIconUrl();
        if (TextUtils.isEmpty(url)) {
            Logger2.warn(TAG, "loadIcon get invalid url");
            return;
        }
        String parentName = parentUid + ".png";
        BitmapUtils.cacheBitmapFromUrl(context, url, parentName);
        BitmapUtils.setBitmapCached(context, parentName, true);
        Logger2.debug(TAG,
                "loadIcon parent\uff1a" + StringMasker.mask(parentUid) + "student: " + StringMasker.mask(
                        studentUid));
    }

    private void showFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing means only one step fragment lives in the container; commit() schedules the
        // change instead of running it at once.
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.commit();
    }

    private void returnResultAndFinish() {
        Intent intent = new Intent();
        // This extra marks that the first contract setup is done; every exit through the step maps
        // returns it with RESULT_OK.
        intent.putExtra("extra_first_set_contract", true);
        setResult(RESULT_OK, intent);
        finish();
    }

}
