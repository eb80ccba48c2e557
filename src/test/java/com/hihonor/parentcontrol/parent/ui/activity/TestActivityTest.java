package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The developer test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void isDeclaredAndShowsTheEventItPosts() throws PackageManager.NameNotFoundException {
        // Declared, so it can be started.
        TestEnv.context().getPackageManager().getActivityInfo(new ComponentName(TestEnv.context(), TestActivity.class),
                0);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TextView title = controller.get().findViewById(R.id.textview);
        controller.get().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test event bus msg", title.getText().toString());

        // Paused, its presenter no longer listens.
        controller.pause();
        title.setText("");
        controller.get().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", title.getText().toString());
        controller.stop().destroy();
    }
}
