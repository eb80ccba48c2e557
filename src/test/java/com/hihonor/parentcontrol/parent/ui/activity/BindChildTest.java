package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.event.BandingResponseEvent;
import com.hihonor.parentcontrol.parent.event.BindSuccessEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.push.sdk.HonorMessageService;
import com.huawei.hms.hmsscankit.RemoteView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Binding a child's phone by scanning its QR code. */
@RunWith(RobolectricTestRunner.class)
public class BindChildTest {
    private static final String KID = "kid-1";

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreensAndRemoveStickyEvents() {
        Collections.reverse(opened);
        opened.forEach(ActivityController::close);
        EventBusHelper.removeSticky(PushMessageEvent.class);
        EventBusHelper.removeSticky(BandingResponseEvent.class);
        EventBusHelper.removeSticky(BindSuccessEvent.class);
    }

    @Test
    public void scannedQrBindsTheChildOnceItsPhoneAgrees() {
        CloudStandIn cloud = TestEnv.cloud();
        TestEnv.signIn();
        cloud.registerChild("qr-kid", KID, "dev-kid", "Mia");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity guide = open(Robolectric.buildActivity(BindAccountGuideActivity.class));
        guide.findViewById(R.id.scan_bind).performClick();
        Activity check = start(guide, CheckCameraPermissionActivity.class);
        Activity scan = start(check, HmsScanActivity.class);
        assertTrue(RemoteView.scan(UrlConfig.getLocationShareHost() + "qr-kid"));
        TestEnv.waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Activity binding = start(scan, BindingActivity.class);

        TestEnv.waitUntil(() -> cloud.bindRequests(TestEnv.PARENT).contains(KID));
        assertTrue(cloud.boundChildren(TestEnv.PARENT).isEmpty());
        HonorMessageService.deliver(TestEnv.context(), cloud.answerBind(KID, TestEnv.PARENT, true).toString());
        TestEnv.waitUntil(() -> EventBus.getDefault().getStickyEvent(BindSuccessEvent.class) != null);
        assertEquals(KID, EventBus.getDefault().getStickyEvent(BindSuccessEvent.class).getUserId());
        assertEquals(binding.getString(R.string.bind_success_title), text(binding, R.id.bind_result));
        assertEquals(binding.getString(R.string.bind_tmp_success_tip, "Mia"), text(binding, R.id.bind_result_tips));
        assertEquals(List.of(KID), cloud.boundChildren(TestEnv.PARENT));

        binding.findViewById(R.id.bind_next_action).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanValue(binding, "isFirstQuery"));
        assertEquals(MainActivity.class.getName(), TestEnv.nextStartedClass(binding));
    }

    @Test
    public void theScannerOpensOnlyOnceTheCameraIsAllowed() {
        String[] camera = {Manifest.permission.CAMERA};
        Activity denied = open(Robolectric.buildActivity(CheckCameraPermissionActivity.class));
        assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(denied).getNextStartedActivity(); // the system's permission dialog
        denied.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());

        Activity granted = open(Robolectric.buildActivity(CheckCameraPermissionActivity.class));
        granted.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(HmsScanActivity.class.getName(), TestEnv.nextStartedClass(granted));
    }

    @Test
    public void refusalAndTimeOutFailTheBindAndTryAgainAsksOnceMore() {
        CloudStandIn cloud = TestEnv.cloud();
        TestEnv.signIn();
        cloud.registerChild("qr-kid", KID, "dev-kid", "Mia");
        Intent intent = new Intent(TestEnv.context(), BindingActivity.class)
                .putExtra("student_usr_id", KID).putExtra("virtual_device_id", "dev-kid")
                .putExtra("intent_nick_name", "Mia");
        Activity binding = open(Robolectric.buildActivity(BindingActivity.class, intent));
        TestEnv.waitUntil(() -> cloud.bindRequests(TestEnv.PARENT).contains(KID));

        HonorMessageService.deliver(TestEnv.context(), cloud.answerBind(KID, TestEnv.PARENT, false).toString());
        TestEnv.waitUntil(() -> binding.getString(R.string.bind_fail_title).equals(text(binding, R.id.bind_result)));
        assertEquals(binding.getString(R.string.refuse_bind_account_title), text(binding, R.id.bind_result_tips));
        assertTrue(cloud.boundChildren(TestEnv.PARENT).isEmpty());
        assertNull(EventBus.getDefault().getStickyEvent(BindSuccessEvent.class));

        // try again: a new request, then no answer within 3 minutes
        binding.findViewById(R.id.bind_next_action).performClick();
        assertEquals(binding.getString(R.string.binding_title), text(binding, R.id.bind_result));
        TestEnv.waitUntil(() -> cloud.bindRequests(TestEnv.PARENT).contains(KID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(binding.getString(R.string.binding_title), text(binding, R.id.bind_result));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(binding.getString(R.string.bind_fail_title), text(binding, R.id.bind_result));
        assertEquals(binding.getResources().getQuantityString(R.plurals.no_response_tip, 3, 3),
                text(binding, R.id.bind_result_tips));
    }

    @Test
    public void onlyACodeOfTheCloudHostThatTheCloudKnowsOpensBinding() {
        CloudStandIn cloud = TestEnv.cloud();
        TestEnv.signIn();
        cloud.registerChild("qr-kid", KID, "dev-kid", "Mia");
        ActivityController<HmsScanActivity> first = Robolectric.buildActivity(HmsScanActivity.class).setup();
        opened.add(first);

        // another host: refused at once, the camera keeps scanning
        assertTrue(RemoteView.scan("https://example.com/locationshare/qr-kid"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.get().getString(R.string.scan_qrcode_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        assertTrue(RemoteView.scan("https://example.com/locationshare/qr-kid"));
        first.close();

        // the cloud's host but a code it does not know: scanning pauses while the cloud is asked and
        // resumes a second after the request began
        Activity scan = open(Robolectric.buildActivity(HmsScanActivity.class));
        assertTrue(RemoteView.scan(UrlConfig.getLocationShareHost() + "qr-nobody"));
        assertFalse(RemoteView.scan(UrlConfig.getLocationShareHost() + "qr-kid"));
        TestEnv.waitUntil(() -> scan.getString(R.string.scan_qrcode_error_code)
                .equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertTrue(RemoteView.scan(UrlConfig.getLocationShareHost() + "qr-kid"));
        TestEnv.waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(KID, shadowOf(scan).getNextStartedActivity().getStringExtra("student_usr_id"));
    }

    /** The activity {@code from} started, checked to be of the given class, set up. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller.setup());
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
