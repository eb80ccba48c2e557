package com.hihonor.parentcontrol.parent.subscriberindex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.ui.activity.TestActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Events posted through EventBusHelper reach a screen's presenter, registered the way presenters register (start() on
 * resume, stop() on pause), through the generated index.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusHelperTest {
    @Test
    public void screenPresenterGetsEventsOnlyWhileItsScreenIsResumed() {
        // The application already installed the default bus; initialising again keeps it (and its subscribers).
        EventBus bus = EventBus.getDefault();
        EventBusHelper.initEventBus();
        assertEquals(bus, EventBus.getDefault());

        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        TextView title = screen.get().findViewById(R.id.textview);
        View send = screen.get().findViewById(R.id.button);
        send.performClick();
        TestEnv.waitUntil(() -> true);
        assertEquals("test event bus msg", title.getText().toString());

        screen.pause();
        title.setText("");
        send.performClick();
        TestEnv.waitUntil(() -> true);
        assertEquals("", title.getText().toString());

        screen.resume();
        send.performClick();
        TestEnv.waitUntil(() -> true);
        assertEquals("test event bus msg", title.getText().toString());
        screen.pause().stop().destroy();
    }
}
