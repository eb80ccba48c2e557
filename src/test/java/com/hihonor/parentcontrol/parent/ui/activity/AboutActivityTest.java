package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.AndroidCaStoreProvider;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.alarm.LocationAlarmManager;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.service.LocationAlertService;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;
import com.hihonor.push.sdk.HonorInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;


/** The about screen: version, legal links, and stopping the service. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Test
    public void showsTheVersionAndOpensTheLegalPages() {
        Context context = TestEnv.context();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName =
                "12.0.1.300";
        AboutActivity about = screens.open(AboutActivity.class);
        assertEquals("12.0.1.300", TestEnv.textOf(about, R.id.app_version));

        TextView links = about.findViewById(R.id.app_privacy_policy);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals("User Agreement", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]))
                .toString());
        spans[0].onClick(links);
        assertEquals(UserAgreementActivity.class.getName(), TestEnv.nextStartedClass(about));
        assertEquals("Privacy Statement", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1]))
                .toString());
        spans[1].onClick(links);
        assertEquals(ParentControlPrivacyActivity.class.getName(), TestEnv.nextStartedClass(about));

        about.findViewById(R.id.ll_icp_parent).performClick();
        Intent icp = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, icp.getAction());
        assertEquals("https://beian.miit.gov.cn/", icp.getDataString());
    }

    @Test
    public void stoppingTheServiceRevokesConsentClearsSettingsAndAlarmsAndClosesTheApp() {
        Context context = TestEnv.context();
        AndroidCaStoreProvider.install(); // the phone trusts the stand-in's certificate
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        TestEnv.waitUntil(() -> TestEnv.signRecords(cloud, true) == 1); // the consent, signed at sign-in
        // A place alert with its alarm set, and settings kept for the child.
        AlertRule rule = new AlertRule();
        rule.setParentId(TestEnv.PARENT);
        rule.setUserId(TestEnv.CHILD);
        rule.setPlaceName("School");
        rule.setRuleId(1);
        assertTrue(AlertRuleDbHelper.getInstance().setRule(context, rule));
        LocationAlarmManager.getInstance().setAlarm(context, rule.getId(), TestEnv.CHILD,
                System.currentTimeMillis() + 3_600_000L);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        SharedPreferencesUtils.setStringValueForUser(context, TestEnv.CHILD, "APPSORDER", "135");
        SharedPreferencesUtils.setIntValueForUser(context, TestEnv.CHILD, "Phone usage", 1000);
        SharedPreferencesUtils.setBooleanValueForUser(context, TestEnv.CHILD, "prevent_fraud_switch", true);
        HonorInstanceId.getInstance(context).setAutoInitEnabled(true);

        // The parent opens About from the dashboard, which has loaded the child.
        MainActivity main = screens.open(MainActivity.class);
        TestEnv.waitUntil(() -> "Mia".contentEquals(((TextView) main.findViewById(R.id.iv_nick_name)).getText()));
        AboutActivity about = screens.open(AboutActivity.class);

        // Cancel changes nothing.
        about.findViewById(R.id.agreement_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtils.getBooleanValue(context, "privacy_agreed"));
        assertFalse(about.isFinishing());

        about.findViewById(R.id.agreement_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SharedPreferencesUtils.getBooleanValue(context, "privacy_agreed"));
        assertFalse(HonorInstanceId.getInstance(context).isAutoInitEnabled());
        TestEnv.waitUntil(() -> TestEnv.signRecords(cloud, false) == 1); // the withdrawal, uploaded
        assertEquals(1, SignRecordDbUtil.queryRecords(context, TestEnv.PARENT, false).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        Intent stop = app.getNextStartedService();
        assertEquals(LocationAlertService.class.getName(), stop.getComponent().getClassName());
        assertEquals("service.LocationAlertService.action_stop_alert", stop.getAction());
        assertEquals("", SharedPreferencesUtils.getStringValueForUser(context, TestEnv.CHILD, "APPSORDER"));
        assertEquals(-1, SharedPreferencesUtils.getIntValueForUser(context, TestEnv.CHILD, "Phone usage", -1));
        assertFalse(SharedPreferencesUtils.getBooleanValueForUser(context, TestEnv.CHILD, "prevent_fraud_switch"));
        assertTrue(about.isFinishing());
        assertTrue(main.isFinishing());
    }
}
