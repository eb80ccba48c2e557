package com.hihonor.parentcontrol.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.agent.StrategyRequestAgent;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.PrivacyAgreementHelper;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;
import com.hihonor.push.sdk.HonorInstanceId;
import com.hihonor.push.sdk.common.data.ApiException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the cloud stand-in, the signed-in parent (a setting of the sign-in stand-in), the consent, a
 * child bound through the app's own client, and waiting for the app's worker threads.
 */
public final class TestEnv {
    public static final String PARENT = "parent-1";
    public static final String CHILD = "child-1";

    private TestEnv() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The running cloud stand-in, emptied. */
    public static CloudStandIn cloud() {
        CloudStandIn cloud = CloudStandIn.start();
        cloud.reset();
        return cloud;
    }

    /** The account the sign-in stand-in reports as signed in. */
    public static void account(String userId) {
        System.setProperty("standin.account.userId", userId);
        System.setProperty("standin.account.name", userId + "@example.com");
        System.setProperty("standin.account.nickname", "Parent");
        System.setProperty("standin.account.serviceToken", "st-" + userId);
        System.setProperty("standin.account.accessToken", "at-" + userId);
    }

    public static void consent() {
        useOwnSignRecords();
        PrivacyAgreementHelper.saveAgreed(context(), 2, 7);
    }

    /** SignRecordDbUtil keeps the database helper of the first context it saw; each test has its own database. */
    public static void useOwnSignRecords() {
        try {
            Field helper = SignRecordDbUtil.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the app's own login flow (push token, account SDK, token registration with the cloud). */
    public static void signIn() {
        account(PARENT);
        consent();
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.clearAccountState();
        // The push SDK's own token: the client's first getInstance() also fetches it on a worker thread, and a
        // different token here would race with that one for the registration.
        client.onGetToken(pushToken());
        waitUntil(client::isLoggedIn);
    }

    /** The token the push SDK stand-in hands this app. */
    public static String pushToken() {
        try {
            return HonorInstanceId.getInstance(context()).getPushToken();
        } catch (ApiException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A child whose phone agreed to the app's bind request, as the cloud stand-in keeps it. */
    public static void bindChild(CloudStandIn cloud, String childId, String nickname) {
        cloud.registerChild("qr-" + childId, childId, "dev-" + childId, nickname);
        boolean[] done = {false};
        BindRequestClient.getInstance().bindStudent(childId, "dev-" + childId, "trace", code -> done[0] = true);
        waitUntil(() -> done[0]);
        cloud.answerBind(childId, PARENT, true);
    }

    /**
     * Loads the parent's bound children through the app's own client (its members and the BindingAccountDB rows)
     * and selects one as MainPresenter.cacheAccountUid does (pref "my_last_selected_account" and the session).
     */
    public static void selectChild(String childId) {
        boolean[] done = {false};
        AccountLoginClient.getInstance().startLoadBindInfo(list -> done[0] = true);
        waitUntil(() -> done[0]);
        SharedPreferencesUtils.setStringValue(context(), "my_last_selected_account", childId);
        AccountLoginClient.getInstance().setSelectedAccountId(childId);
    }

    /** The emptied cloud stand-in, parent-1 signed in and the child bound under that nickname. */
    public static CloudStandIn signInWithBoundChild(String childId, String nickname) {
        CloudStandIn cloud = cloud();
        signIn();
        bindChild(cloud, childId, nickname);
        return cloud;
    }

    /** {@link #signInWithBoundChild}, and the child marked selected without reloading the members (see below). */
    public static CloudStandIn signInAndMarkChildSelected(String childId, String nickname) {
        CloudStandIn cloud = signInWithBoundChild(childId, nickname);
        markChildSelected(childId);
        return cloud;
    }

    /** {@link #signInWithBoundChild}, then {@link #selectChild} (members loaded through the app's own client). */
    public static CloudStandIn signInAndSelectChild(String childId, String nickname) {
        CloudStandIn cloud = signInWithBoundChild(childId, nickname);
        selectChild(childId);
        return cloud;
    }

    /** Selects the child as MainPresenter.cacheAccountUid does (pref and session), without loading the members. */
    public static void markChildSelected(String childId) {
        SharedPreferencesUtils.setStringValue(context(), "my_last_selected_account", childId);
        AccountLoginClient.getInstance().setSelectedAccountId(childId);
    }

    /** The parsed content of the strategy of that type the cloud keeps for the child, or null when it keeps none. */
    public static JsonObject uploadedStrategy(CloudStandIn cloud, String childId, String type) {
        JsonObject kept = cloud.strategy(childId, type);
        return kept == null ? null : JsonParser.parseString(kept.get("content").getAsString()).getAsJsonObject();
    }

    /** The version of the strategy of that type the cloud keeps for the child, 0 when it keeps none. */
    public static int uploadedStrategyVersion(CloudStandIn cloud, String childId, String type) {
        JsonObject kept = cloud.strategy(childId, type);
        return kept == null ? 0 : kept.get("version").getAsInt();
    }

    /**
     * Runs {@code resume} with a strategy query sent beside the resume's send answered with what the cloud kept before
     * that send (as when it overtakes the send); one sent after the send has answered gets the new copy.
     */
    public static void resumeWithQueryOvertakingSend(CloudStandIn cloud, String childId, String type, Runnable resume) {
        JsonObject kept = cloud.strategy(childId, type);
        cloud.injectNext("queryStrategyService.do", 200,
                "{\"resultCode\":0,\"strategyList\":[" + (kept == null ? "" : kept) + "]}");
        // Queued behind what the resume submitted and before what the send's answer submits: takes the early answer
        // unless a query sent beside the send took it first.
        resumeInOrder(resume, () -> new StrategyRequestAgent().queryStrategy(childId, type, "overtaken"));
    }

    /**
     * Runs {@code resume} while the app's four pool threads (ThreadPoolManager) are held, then lets one go, so what it
     * submitted runs in order (a send before the query beside it), then {@code next}, then the pool is free again.
     */
    public static void resumeInOrder(Runnable resume, Runnable next) {
        Semaphore gate = new Semaphore(0);
        CountDownLatch held = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            ThreadPoolManager.getInstance().postRunnable(() -> {
                held.countDown();
                gate.acquireUninterruptibly();
            });
        }
        waitUntil(() -> held.getCount() == 0);
        resume.run();
        ThreadPoolManager.getInstance().postRunnable(() -> {
            next.run();
            gate.release(3);
        });
        gate.release();
    }

    /** Waits until every task the app's thread pool (ThreadPoolManager, four threads) took so far has ended. */
    public static void waitForPool() {
        CountDownLatch started = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            ThreadPoolManager.getInstance().postRunnable(() -> {
                started.countDown();
                try {
                    started.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        waitUntil(() -> started.getCount() == 0);
    }

    /** {@link #waitForPool} twice: the tasks the pool took so far, then those that their callbacks submitted. */
    public static void waitForPoolAndFollowUps() {
        waitForPool();
        waitForPool();
    }

    /** How many agreement sign records (agreed or withdrawn) the cloud stand-in keeps for the parent's access token. */
    public static long signRecords(CloudStandIn cloud, boolean agreed) {
        return cloud.signRecords().stream().filter(r -> ("at-" + PARENT).equals(r.get("accessToken").getAsString())
                && r.get("isAgree").getAsBoolean() == agreed).count();
    }

    /** Taps the row and returns the dialog it opened. */
    public static AlertDialog clickForDialog(Activity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        waitUntil(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's positive button; the dialog hands the click on through the main looper. */
    public static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** The text of the TextView with that id under the view. */
    public static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id on the screen. */
    public static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first view of that type in the tree (depth first), or null. */
    public static <T extends View> T findViewOfType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findViewOfType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The class name of the activity the screen started next, or null when it started none. */
    public static String nextStartedClass(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The intent of the activity the screen started next, which must be of that class. */
    public static Intent nextStartedActivity(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
