package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.sign.SignRecord;
import com.hihonor.parentcontrol.parent.util2.PrivacyAgreementHelper;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The first-run consent screen (the sign record upload is SignServiceTest's). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private final Context context = TestEnv.context();

    @Before
    public void useThisTestsDatabase() {
        TestEnv.useOwnSignRecords();
    }

    private static PrivacyActivity open() {
        return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    private List<SignRecord> agreed(String userId) {
        return SignRecordDbUtil.queryRecords(context, userId, true);
    }

    @Test
    public void agreeStoresConsentAndSignRecordAndGoesOnDisagreeFinishes() {
        PrivacyActivity disagree = open();
        disagree.findViewById(R.id.tv_privacy_confirm_disagree).performClick();
        assertTrue(disagree.isFinishing());
        assertNull(shadowOf(disagree).getNextStartedActivity());
        assertFalse(SharedPreferencesUtils.getBooleanValue(context, "privacy_agreed"));
        assertEquals(3, PrivacyAgreementHelper.getAgreementState(context));
        assertTrue(agreed("").isEmpty());

        PrivacyActivity agree = open();
        agree.findViewById(R.id.tv_privacy_confirm_agree).performClick();
        assertTrue(agree.isFinishing());
        assertEquals(HomeActivity.class.getName(), TestEnv.nextStartedClass(agree));
        assertTrue(SharedPreferencesUtils.getBooleanValue(context, "privacy_agreed"));
        assertEquals(0, PrivacyAgreementHelper.getAgreementState(context));
        // The sign record (agreement type 10044, agreed) is written on a worker thread; no user id yet, so it stays local.
        TestEnv.waitUntil(() -> !agreed("").isEmpty());
        assertEquals(10044, agreed("").get(0).getAgreeType());
        assertFalse(agreed("").get(0).isUploadResult());
    }

    /** Clicks the link over the given words of the consent text. */
    private static void clickLink(TextView body, String words) {
        Spanned text = (Spanned) body.getText();
        int start = text.toString().indexOf(words);
        ClickableSpan[] links = text.getSpans(start, start + words.length(), ClickableSpan.class);
        assertEquals(words, 1, links.length);
        links[0].onClick(body);
    }

    @Test
    public void consentTextLinksOpenTheAgreementThePrivacyStatementAndThePermissionDialog() {
        PrivacyActivity activity = open();
        TextView body = activity.findViewById(R.id.privacy_body);
        clickLink(body, activity.getString(R.string.agreement_msg_link));
        assertEquals(UserAgreementActivity.class.getName(), TestEnv.nextStartedClass(activity));
        clickLink(body, activity.getString(R.string.hw_privacy_rectification));
        assertEquals(ParentControlPrivacyActivity.class.getName(), TestEnv.nextStartedClass(activity));
        clickLink(body, activity.getString(R.string.permission_msg_link));
        TestEnv.waitUntil(() -> true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionDescriptionDialog"));
        assertFalse(activity.isFinishing());
    }
}
