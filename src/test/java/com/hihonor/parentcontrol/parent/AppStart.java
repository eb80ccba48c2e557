package com.hihonor.parentcontrol.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): brings up the cloud stand-in, launches HomeActivity the way
 * the launcher does under Robolectric, follows the app's own routing and prints the screen it reaches with its
 * visible texts. Settings: -Dstart.consent=true (consent given before), -Dstandin.account.userId=... (the account
 * signed in on the phone, with its account app installed).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        CloudStandIn.start();
        AndroidCaStoreProvider.install(); // the phone trusts the stand-in's certificate (agreement upload)
        if (Boolean.getBoolean("start.consent")) {
            TestEnv.consent();
        }
        String userId = System.getProperty("standin.account.userId");
        if (userId != null) {
            TestEnv.account(userId);
            PackageInfo accountApp = new PackageInfo();
            accountApp.packageName = "com.hihonor.id";
            accountApp.setLongVersionCode(30000000);
            shadowOf(TestEnv.context().getPackageManager()).installPackage(accountApp);
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().get();
        for (int step = 0; step < 10; step++) {
            Intent next = nextStarted(app);
            if (next == null) {
                break;
            }
            System.out.println("Route: " + screen.getClass().getSimpleName() + " -> "
                    + next.getComponent().getShortClassName());
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(target, next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestEnv.context(), HomeActivity.class.getName());
    }

    /** The next screen the app starts, waiting up to 5 s for its worker threads (sign-in, loading). */
    private static Intent nextStarted(ShadowApplication app) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
