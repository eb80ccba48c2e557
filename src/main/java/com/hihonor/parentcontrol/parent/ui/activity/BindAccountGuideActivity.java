/*
 * Guides a parent through binding an account. It builds a numbered instruction text with
 * emphasized passages, sizes the illustration to half the screen, and wires a button that, when
 * the device is online, starts an account login and opens the camera-permission screen. A flag
 * read from the intent in onCreate records whether the page came from a pop menu. That flag
 * selects which report codes are sent on open, on back and on button press.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;

/**
 * 绑定指引页界面
 *
 */
public class BindAccountGuideActivity extends ControllerActivity {
    private Context context;
    private HwButton scanButton;
    private HwTextView guideNoteView;
    private HwTextView guideMessageView;
    private LinearLayout imageLayout;
    /**
     * Defaults to false when the intent or the extra is missing, which selects the non-pop-menu
     * report codes.
     */
    private boolean isFromPopMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before the report below, which branches on the flag.
        initIntent();
        if (isFromPopMenu) {
            ReporterUtils.reportCode(800001136);
        } else {
            ReporterUtils.reportCode(800001133);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromPopMenu) {
            ReporterUtils.reportCode(800001137);
        } else {
            ReporterUtils.reportCode(800001122);
        }
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_bind_account_guide);
        guideMessageView = findViewById(R.id.bind_guide_message);
        String setting = getResources().getString(R.string.step_settings);
        String phoneTablet =
            getResources().getString(R.string.healthy_using_phone_tablet);
        String average = getResources().getString(R.string.step_child);
        String mobileGuardian = getResources().getString(R.string.mobile_guardian);
        String selectUser = getResources().getString(R.string.step_select_user);
        // The first string takes step number 1 and the step labels, some of them twice; the second
        // part is numbered 2 and joined with the platform line separator.
        String message = getResources().getString(R.string.new_tmp_bind_guide_message_old_man,
            1, setting, phoneTablet, mobileGuardian, setting, phoneTablet, selectUser, average,
            mobileGuardian)
            + System.lineSeparator()
            + getResources().getString(R.string.new_tmp_bind_guide_message_2,
            2);
        // One spannable collects every emphasis span below, and each highlightText call sets the
        // whole text again, so the view ends up with every span that passed its checks; it keeps
        // its layout text if no check passes.
        final SpannableString builderFirst = new SpannableString(message);
        //第一部分加粗
        if ((message.indexOf(setting) != -1) && (message.indexOf(mobileGuardian) != -1)) {
            // Spans from the first occurrence of the settings label to the end of the first
            // guardian label; for example, settings at 5 and a guardian label of length 8 at 40
            // gives the range [5, 48).
            highlightText(guideMessageView, builderFirst,
                    message.indexOf(setting), message.indexOf(mobileGuardian) + mobileGuardian.length());
        }

        //第3部分加粗
        if ((message.lastIndexOf(setting) != -1) && (message.lastIndexOf(mobileGuardian) != -1)) {
            // Uses the last occurrences to cover the later settings-to-guardian passage; if each
            // label appears once this repeats the first span, and if the last guardian label comes
            // before the last settings label, highlightText's range check adds nothing.
            highlightText(guideMessageView, builderFirst, message.lastIndexOf(setting),
                    message.lastIndexOf(mobileGuardian) + mobileGuardian.length());
        }

        //最后1部分加粗
        String finalMessage = getResources().getString(R.string.app_name);
        // Emphasizes the last occurrence of the app name string, if the message contains it.
        if (message.lastIndexOf(finalMessage) != -1) {
            highlightText(guideMessageView, builderFirst, message.lastIndexOf(finalMessage),
                    message.lastIndexOf(finalMessage) + finalMessage.length());
        }

        guideNoteView = findViewById(R.id.bind_guide_note);
        String guideNote =
            getResources().getString(R.string.new_bind_guide_message_select_user, phoneTablet, selectUser);
        SpannableString builderSecond = new SpannableString(guideNote);

        //第2部分加粗
        if ((guideNote.indexOf(phoneTablet) != -1) && (guideNote.indexOf(selectUser) != -1)) {
            // Spans from the first phone/tablet label through the end of the select-user label in
            // the note.
            highlightText(guideNoteView, builderSecond,
                    guideNote.indexOf(phoneTablet), guideNote.indexOf(selectUser) + selectUser.length());
        }

        initScanButton();
        setImageHeight();
    }

    @Override
    public void setTheme(int resId) {
        // The resId argument is not used; the VersionCompat value is applied only when it differs
        // from sdkVersionCode.
        int currThemeID = VersionCompat.getFlagThree();
        if (currThemeID != VersionCompat.sdkVersionCode) {
            super.setTheme(currThemeID);
        }
    }

    private void setImageHeight() {
        imageLayout = (LinearLayout) findViewById(R.id.bind_image_layout);
        ViewGroup.LayoutParams lp = imageLayout.getLayoutParams();
        // Must run after setContentView, which showLoading guarantees; integer division halves the
        // screen height, so 2340 px gives 1170.
        lp.height = DisplayUtils.getScreenHeight(BindAccountGuideActivity.this)
                / 2;
        imageLayout.setLayoutParams(lp);
    }

    private void initScanButton() {
        scanButton = (HwButton) findViewById(R.id.scan_bind);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An offline tap only shows a toast and reports error code 2; nothing is launched.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    // 请检查网络设置
                    Toast.makeText(context, R.string.alert_network_not_available,
                            Toast.LENGTH_SHORT).show();
                    LinkedHashMap<String, String> reportInfo = ReporterUtils.newParams();
                    reportInfo.put("errorCode", String.valueOf(2));
                    ReporterUtils.reportMapWithContext(context, 800001128,
                            reportInfo);
                    return;
                }
                // Starts the account login, then opens the camera permission check screen, then
                // reports the tap with the code for the entry path.
                HwAccountHelper useCase = new HwAccountHelper(false);
                useCase.loginWithAuthByAidl();
                Intent intent =
                        new Intent(BindAccountGuideActivity.this, CheckCameraPermissionActivity.class);
                startActivity(intent);
                if (isFromPopMenu) {
                    ReporterUtils.reportEvent(BindAccountGuideActivity.this,
                            800001123);
                } else {
                    ReporterUtils.reportEvent(BindAccountGuideActivity.this,
                            800001121);
                }
            }
        });
    }

    private void initIntent() {
        if (getIntent() != null) {
            isFromPopMenu = getIntent().getBooleanExtra("is_from_pop_menu", false);
        }
    }

    /**
     * Applies the primary text color, bold style and a named font family to [start, end) and shows
     * the result; exclusive-exclusive spans do not grow when text is inserted at their edges.
     * Input that fails a guard still sets the spannable, so spans added by earlier calls stay
     * visible.
     */
    private void highlightText(HwTextView textView, SpannableString spannable, int start, int end) {
        //start should be non-negative and less than end
        if (start < 0 || start >= end) {
            textView.setText(spannable);
            return;
        }

        //usage of end should inside this.length() of text
        if (end > spannable.toString().length()) {
            textView.setText(spannable);
            return;
        }

        int primaryColorID = getResources().getColor(R.color.textColorPrimary);
        ForegroundColorSpan fcs = new ForegroundColorSpan(primaryColorID);
        spannable.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start,
            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TypefaceSpan("HwChinese-medium"), start,
            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
