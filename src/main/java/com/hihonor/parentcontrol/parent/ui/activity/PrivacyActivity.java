/*
 * Shows the privacy consent screen. Its body text is formatted from seven inserted phrases: four
 * of them are highlighted, and three become tappable links that open the user agreement, a
 * permission description dialog and the privacy statement. Every span goes onto one shared
 * SpannableString, which is set on the text view again after each helper call, so the view ends up
 * with all spans applied. Agreeing saves consent through PrivacyAgreementHelper, opens
 * HomeActivity and closes the screen; disagreeing only reports and closes.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.ui.fragment.PermissionDescriptionDialog;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.parentcontrol.parent.util2.PrivacyAgreementHelper;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class PrivacyActivity extends FragmentActivity {
    private static final String TAG = "PrivacyActivity";

    /**
     * Holds this activity. clickListener uses it as the Context for reporting and for saving the
     * agreement.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_privacy);
        DisplaySafeUtils.setDisplaySideMode(this);
        initPrivacyBody();
        initButtons();
    }

    private void initButtons() {
        HwButton agreeButton = findViewById(R.id.tv_privacy_confirm_agree);
        // A View keeps a single click listener, so the setOnClickListener call two lines down
        // replaces this finish-only lambda and the agree button ends up using clickListener.
        agreeButton.setOnClickListener(views -> {
            finish();
        });
        HwButton disagreeButton = findViewById(R.id.tv_privacy_confirm_disagree);
        agreeButton.setOnClickListener(clickListener);
        disagreeButton.setOnClickListener(clickListener);
    }

    /**
     * 跳转到服务协议页面
     */
    private void jumpToAgreementPage() {
        Logger2.debug(TAG, "jumpToAgreementPage");
        // Reports the tap, then opens UserAgreementActivity. A missing target activity is only
        // logged, and the user stays on this screen.
        ReporterUtils.reportCode(800001114);
        Intent serviceIntent = new Intent(this, UserAgreementActivity.class);
        try {
            startActivity(serviceIntent);
        } catch (ActivityNotFoundException exception) {
            Logger2.error(TAG, "jumpToAgreementPage ActivityNotFoundException");
        }
    }

    /**
     * 跳转到隐私声明
     */
    private void jumpToPolicyPage() {
        Logger2.debug(TAG, "jumpToPolicyPage");
        // Same flow as jumpToAgreementPage, but it reports its own code and opens
        // ParentControlPrivacyActivity.
        ReporterUtils.reportCode(800001106);
        Intent intent = new Intent(this, ParentControlPrivacyActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Logger2.error(TAG, "jumpToPolicyPage ActivityNotFoundException");
        }
    }

    private void jumpToPermissionPage() {
        // Shows the permission description as a dialog over this screen instead of starting an
        // activity.
        PermissionDescriptionDialog.showPermissionDialog(this);
    }

    private void setAgreementLink(HwTextView agreeMsg, SpannableString agreeMsgSpan, int start, int end) {
        // An invalid range shows the text without the link: a negative start, an empty or reversed
        // range, or an end past the text. An end equal to the length is accepted. Example: with
        // length 50, the range 40..50 gets a link but 40..51 does not.
        boolean isInvalidEnd = start < 0 || start >= end;
        if (isInvalidEnd || end > agreeMsgSpan.toString().length()) {
            agreeMsg.setText(agreeMsgSpan);
        } else {
            AgreementLinkSpan spanTmp = new AgreementLinkSpan();
            agreeMsgSpan.setSpan(spanTmp, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is set again after the span is added, so the view shows every span placed
            // on the shared SpannableString so far.
            agreeMsg.setText(agreeMsgSpan);
            // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
            // would draw but not respond.
            agreeMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setPermissionLink(HwTextView agreeMsg, SpannableString agreeMsgSpan, int start, int end) {
        // Same range rule and steps as setAgreementLink, but it attaches PermissionLinkSpan.
        boolean isInvalidEnd = start < 0 || start >= end;
        if (isInvalidEnd || end > agreeMsgSpan.toString().length()) {
            agreeMsg.setText(agreeMsgSpan);
        } else {
            PermissionLinkSpan spanTmp = new PermissionLinkSpan();
            agreeMsgSpan.setSpan(spanTmp, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeMsg.setText(agreeMsgSpan);
            agreeMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setPolicyLink(HwTextView agreeMsg, SpannableString agreeMsgSpan, int start, int end) {
        // Same range rule and steps as setAgreementLink, but it attaches PolicyLinkSpan.
        boolean isInvalidEnd = start < 0 || start >= end;
        if (isInvalidEnd || end > agreeMsgSpan.toString().length()) {
            agreeMsg.setText(agreeMsgSpan);
        } else {
            PolicyLinkSpan spanTmp = new PolicyLinkSpan();
            agreeMsgSpan.setSpan(spanTmp, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeMsg.setText(agreeMsgSpan);
            agreeMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setHighlightSpan(HwTextView privacyBody, SpannableString spannable, int start, int end) {
        boolean isInvalidEnd = start < 0 || start >= end;
        // Unlike the link helpers, this requires the end to be strictly below the text length, so
        // a phrase that ends the message gets no highlight. Example: with length 80, the range
        // 70..80 is skipped.
        if (!isInvalidEnd && end < spannable.toString().length()) {
            // Three spans cover the same range: primary text color, bold style and the medium
            // typeface.
            ForegroundColorSpan spanTmp = new ForegroundColorSpan(getResources().getColor(
                    R.color.textColorPrimary));
            spannable.setSpan(spanTmp, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TypefaceSpan typefaceSpan = new TypefaceSpan("HwChinese-medium");
            spannable.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyBody.setText(spannable);
        } else {
            // An invalid range still sets the text again, so the view keeps the spans added by
            // earlier calls.
            privacyBody.setText(spannable);
        }
    }

    private void initPrivacyBody() {
        HwTextView privacyBody = findViewById(R.id.privacy_body);
        String policyMsg = getString(R.string.hw_privacy_rectification);
        String serviceMsg = getString(R.string.agreement_msg_link);
        String permissionMsg = getString(R.string.permission_msg_link);
        String locationStatement = getString(R.string.agreement_location_statement);
        String cameraStatement = getString(R.string.agreement_camera_statement);
        String phoneStatement = getString(R.string.agreement_phone_statement);
        String networkConnect = getString(R.string.network_connect);

        // indexOf locates each inserted phrase by its first occurrence, so a phrase that also
        // appears earlier in the message gets its span at that earlier spot.
        String privacySubMessage = getString(R.string.privacy_sub_message_new, networkConnect, locationStatement,
                cameraStatement, phoneStatement, serviceMsg, permissionMsg, policyMsg);
        // This plain text stays visible only if no phrase is found, because only the helper calls
        // set the spanned text.
        privacyBody.setText(privacySubMessage);

        // One SpannableString collects every span. Each helper adds to it and sets it on
        // privacyBody, so the last call leaves all spans visible.
        SpannableString agreeMsgSpan = new SpannableString(privacySubMessage);

        int indexNetworkConnect = privacySubMessage.indexOf(networkConnect);
        // This check and the next two repeat setHighlightSpan's strict end test. The phone phrase
        // relies on the helper's own test.
        if (indexNetworkConnect != -1 && indexNetworkConnect + networkConnect.length() < privacySubMessage.length()) {
            setHighlightSpan(privacyBody, agreeMsgSpan, indexNetworkConnect, indexNetworkConnect + networkConnect.length());
        }

        int indexLocation = privacySubMessage.indexOf(locationStatement);
        if (indexLocation != -1 && indexLocation + locationStatement.length() < privacySubMessage.length()) {
            setHighlightSpan(privacyBody, agreeMsgSpan, indexLocation, indexLocation + locationStatement.length());
        }

        int indexCamera = privacySubMessage.indexOf(cameraStatement);
        if (indexCamera != -1 && indexCamera + cameraStatement.length() < privacySubMessage.length()) {
            setHighlightSpan(privacyBody, agreeMsgSpan, indexCamera, indexCamera + cameraStatement.length());
        }

        int indexPhone = privacySubMessage.indexOf(phoneStatement);
        if (indexPhone != -1) {
            setHighlightSpan(privacyBody, agreeMsgSpan, indexPhone, indexPhone + phoneStatement.length());
        }

        // The link phrases are handled after the highlights, and their helpers accept a range that
        // ends exactly at the end of the message.
        int indexService = privacySubMessage.indexOf(serviceMsg);
        if (indexService != -1) {
            setAgreementLink(privacyBody, agreeMsgSpan, indexService, indexService + serviceMsg.length());
        }

        int indexPermission = privacySubMessage.indexOf(permissionMsg);
        if (indexPermission != -1) {
            setPermissionLink(privacyBody, agreeMsgSpan, indexPermission, indexPermission + permissionMsg.length());
        }

        int indexPrivacy = privacySubMessage.indexOf(policyMsg);
        if (indexPrivacy != -1) {
            setPolicyLink(privacyBody, agreeMsgSpan, indexPrivacy, indexPrivacy + policyMsg.length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen without reporting or saving anything.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Shared handler for both consent buttons, chosen by view id; a null view is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_privacy_confirm_agree:
                    ReporterUtils.reportEvent(context, 800001100);
                    // Consent is saved before HomeActivity is started and this screen finishes.
                    PrivacyAgreementHelper.saveAgreed(context, 2, 7);
                    startHomeActivity();
                    finish();
                    break;
                case R.id.tv_privacy_confirm_disagree:
                    // Disagreeing saves nothing and opens nothing; it only reports and closes.
                    ReporterUtils.reportEvent(context, 800001101);
                    finish();
                    break;
                default:
                    Logger2.debug(TAG, "unknown click");
                    break;
            }
        }
    };

    /**
     * Link for the service agreement phrase. The three span classes differ only in which jump
     * method onClick calls.
     */
    private class AgreementLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToAgreementPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with the link color, the medium typeface and no
            // underline.
            super.updateDrawState(ds);
            if (ds == null) {
                return;
            }
            ds.setColor(getResources().getColor(R.color.textColorLink));
            ds.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            ds.setUnderlineText(false);
        }
    }

    private class PermissionLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToPermissionPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds == null) {
                return;
            }
            ds.setColor(getResources().getColor(R.color.textColorLink));
            ds.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            ds.setUnderlineText(false);
        }
    }

    private class PolicyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToPolicyPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds == null) {
                return;
            }
            ds.setColor(getResources().getColor(R.color.textColorLink));
            ds.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 使用统一的主题，忽略传入的资源id
     *
     * @param resid 资源id
     */
    @Override
    public void setTheme(int resid) {
        // The resid argument never takes effect. The getFlagThree theme is set only when it is not
        // equal to VersionCompat.sdkVersionCode.
        int themeApi = VersionCompat.getFlagThree();
        if (themeApi != VersionCompat.sdkVersionCode) {
            super.setTheme(themeApi);
        }
    }
}
