package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 关于页面
 *
 */
public class AboutActivity extends ControllerActivity {
    private static final String TAG = "AboutActivity";

    /**
     * Span over the user-agreement phrase; a tap calls the outer activity's jumpToUserAgreement.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToUserAgreement();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // super applies the platform link colour and underline first, so the lines below
            // override them; when the paint or the app context is null, only the super style
            // remains.
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                Logger2.error(TAG, "updateDrawState -> get null params");
                return;
            }
            Context appContext = AppContextHolder.getAppContext();
            if (appContext == null) {
                return;
            }
            textPaint.setColor(appContext.getColor(R.color.textColorLink));
            // A new Typeface lookup runs on every draw pass of the span.
            Typeface typeface = Typeface.create("HnChinese-medium", Typeface.NORMAL);
            textPaint.setTypeface(typeface);
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Same styling as UserAgreementSpan; only the tap target differs, opening the privacy policy
     * page.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToPrivacyPolicy();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                Logger2.error(TAG, "updateDrawState -> get null params");
                return;
            }
            Context appContext = AppContextHolder.getAppContext();
            if (appContext == null) {
                return;
            }
            textPaint.setColor(appContext.getColor(R.color.textColorLink));
            Typeface typeface = Typeface.create("HnChinese-medium", Typeface.NORMAL);
            textPaint.setTypeface(typeface);
            textPaint.setUnderlineText(false);
        }
    }

    @Override
    public void showLoading() {
        // The layout is inflated before any findViewById below, and every lookup in this method
        // depends on it.
        setContentView(R.layout.activity_about);
        DisplaySafeUtils.setDisplaySideMode(this);
        String appVersion = CommonUtils.getVersionName(getApplicationContext());
        // The version is set only when the view is an HwTextView, so a layout without it, or with
        // another view type, leaves the version blank instead of failing the cast.
        if (findViewById(R.id.app_version) instanceof HwTextView) {
            HwTextView textView = findViewById(R.id.app_version);
            textView.setText(appVersion);
        }

        HwTextView privacyPolicy = findViewById(R.id.app_privacy_policy);
        HwTextView copyright = findViewById(R.id.app_copyright);
        copyright.setText(
                getResources().getString(R.string.hw_parent_control_parent_copyright, 2011, 2021));
        String privacyStr = getResources().getString(R.string.hw_privacy_rectification);
        String userPolicyString = getResources().getString(R.string.agreement_msg_link);
        // privacy_connect_word is a format string that places the agreement phrase first and the
        // privacy phrase second; it may hold HTML, which fromHtml renders below.
        String resultString = getString(R.string.privacy_connect_word,
                userPolicyString, privacyStr);
        Spanned resultSpanned = Html.fromHtml(resultString, Html.FROM_HTML_MODE_LEGACY);
        // The rendered text is shown first, so the sentence still appears when neither phrase is
        // found and no span is added.
        privacyPolicy.setText(resultSpanned);
        // Both link helpers share one SpannableString, so the span added by the first helper is
        // kept when the second one sets the text again.
        SpannableString spannableString = new SpannableString(resultSpanned);

        // Offsets come from the rendered text, not the raw resource, because HTML tags in the raw
        // string would shift them; for example, rendered text "Read A and B" with agreement phrase
        // "A" gives start 5 and end 6.
        int privacyIndexUser = resultSpanned.toString().indexOf(userPolicyString);
        int privacyIndexUserEnd = privacyIndexUser + userPolicyString.length();
        // -1 means the phrase is absent; the end computed from it would be wrong, so the helper is
        // not called.
        if (privacyIndexUser != -1) {
            linkUserAgreement(privacyPolicy, spannableString, privacyIndexUser, privacyIndexUserEnd);
        }
        // indexOf returns only the first match, so if the privacy phrase also occurs earlier in
        // the sentence, the span lands on that earlier copy.
        int privacyIndex = resultSpanned.toString().indexOf(privacyStr);
        int privacyIndexEnd = privacyIndex + privacyStr.length();
        if (privacyIndex != -1) {
            linkPrivacyPolicy(privacyPolicy, spannableString, privacyIndex, privacyIndexEnd);
        }

        HwTextView icpNumber = findViewById(R.id.about_icp);
        icpNumber.setText(R.string.hw_parent_control_parent_about_ICP_string);
        View icpLl = findViewById(R.id.ll_icp_parent);
        // The whole ICP row, not only its text, is the tap target.
        icpLl.setOnClickListener(view -> openIcpRecord());
    }

    /**
     * 点击ICP备案号 打开浏览器查看icp备案号
     */
    private void openIcpRecord() {
        // Opens the public ICP record site in whichever activity handles ACTION_VIEW for that web
        // address.
        Uri url = Uri.parse("https://beian.miit.gov.cn/");
        Intent intent = new Intent(Intent.ACTION_VIEW , url);
        startActivity(intent);
    }

    /**
     * 设置切入用户协议
     *
     * @param privacyPolicy     HwTextView
     * @param spannableString   SpannableString
     * @param privacyIndex      int
     * @param privacyIndexEnd   int
     */
    private void linkUserAgreement(HwTextView privacyPolicy, SpannableString spannableString, int privacyIndex, int privacyIndexEnd) {
        // Rejects a negative start, an empty or reversed range (start equal to end, as when the
        // phrase is empty and indexOf returns 0) and an end past the text; in those cases the text
        // is shown without this link.
        if (!(privacyIndex >= 0 && privacyIndex < privacyIndexEnd)
                || privacyIndexEnd > spannableString.toString().length()) {
            privacyPolicy.setText(spannableString);
            return;
        }
        spannableString.setSpan(new UserAgreementSpan(), privacyIndex, privacyIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setText(spannableString);
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it the span
        // would only change how the text is drawn.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置切入隐私政策
     *
     * @param privacyPolicy     HwTextView
     * @param spannableString   SpannableString
     * @param privacyIndex      int
     * @param privacyIndexEnd   int
     */
    private void linkPrivacyPolicy(HwTextView privacyPolicy, SpannableString spannableString, int privacyIndex, int privacyIndexEnd) {
        // Same bounds check as linkUserAgreement; on failure, any span the agreement helper
        // already added stays in place.
        if (!(privacyIndex >= 0 && privacyIndex < privacyIndexEnd)
                || privacyIndexEnd > spannableString.toString().length()) {
            privacyPolicy.setText(spannableString);
            return;
        }
        spannableString.setSpan(new PrivacyPolicySpan(), privacyIndex, privacyIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setText(spannableString);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void jumpToUserAgreement() {
        // The tap is reported before navigating, so the event is sent even when the start fails.
        ReporterUtils.reportCode(800001116);
        Intent intent = new Intent(this, UserAgreementActivity.class);
        try {
            // An ActivityNotFoundException is only logged, and the about page stays open.
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
            Logger2.error(TAG , "jumpToPolicyPage failed");
        }
    }

    private void jumpToPrivacyPolicy() {
        ReporterUtils.reportCode(800001107);
        Intent intent = new Intent(this, ParentControlPrivacyActivity.class);
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
            Logger2.error(TAG , "jumpToPolicyPage failed");
        }
    }

    private void exitApp() {
        DenyAgreementDialogFragment.show(this);
    }

    /**
     * Called from onCreate after super.onCreate; the lookup finds the button only if a layout
     * containing agreement_button is already set by then.
     */
    private void setupExitButton() {
        HwButton exitButton = findViewById(R.id.agreement_button);
        exitButton.setText(R.string.stop_message);
        exitButton.setOnClickListener(v -> {

            // No deny dialog is shown once the activity is finishing, so a late tap does not open
            // one on a closing screen.
            if (!isFinishing()) {
                exitApp();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The report is sent after the default back handling has started.
        ReporterUtils.reportCode(800001337);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupExitButton();
    }

    @Override
    public void setTheme(int resid) {
        // 忽略传入的主题，改用统一主题
        int themeNoActionBar = VersionCompat.getFlagThree();
        // When the compat layer reports INVALID_THEME, no theme is set at all, not even resid.
        if (themeNoActionBar != VersionCompat.INVALID_THEME) {
            super.setTheme(themeNoActionBar);
        }
    }
}
