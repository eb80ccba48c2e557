package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The child's account page, and unbinding the child from it. */
@RunWith(RobolectricTestRunner.class)
public class StudentAccountInfoActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreensAndRemoveStickyEvents() {
        Collections.reverse(opened);
        opened.forEach(ActivityController::close);
        EventBusHelper.removeSticky(StringEvent.class);
    }

    @Test
    public void accountPageShowsTheChildAndUnbindingClearsItsRows() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        TestEnv.waitUntil(() -> BindAccountDbHelper.getInstance().queryByBindingUserId(TestEnv.CHILD) != null);
        DailyTimeRuleDbHelper.getInstance().insertRule(new DailyTimeRule("workday", 90, "1,2,3,4,5"),
                TestEnv.PARENT, TestEnv.CHILD);
        assertEquals(1, DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, TestEnv.CHILD).size());

        // the avatar opens the page of the selected child
        main.get().findViewById(R.id.iv_icon).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StudentAccountInfoActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        ActivityController<StudentAccountInfoActivity> pageController =
                Robolectric.buildActivity(StudentAccountInfoActivity.class, next).setup();
        opened.add(pageController);
        StudentAccountInfoActivity page = pageController.get();
        assertEquals("Mia", TestEnv.textOf(page, R.id.nickName));

        // the cloud fails: a toast, the page and the binding stay
        cloud.injectNext("unbindParentStudentRelation.do", 500, "");
        confirmUnbind(page);
        TestEnv.waitUntil(() -> page.getString(R.string.unbind_fail_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertEquals(List.of(TestEnv.CHILD), cloud.boundChildren(TestEnv.PARENT));

        confirmUnbind(page);
        TestEnv.waitUntil(page::isFinishing);
        assertTrue(cloud.boundChildren(TestEnv.PARENT).isEmpty());
        // back on the home screen the child's rows go
        main.resume();
        TestEnv.waitUntil(() -> BindAccountDbHelper.getInstance().queryByBindingUserId(TestEnv.CHILD) == null);
        assertTrue(DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, TestEnv.CHILD).isEmpty());
    }

    private static void confirmUnbind(StudentAccountInfoActivity page) {
        page.findViewById(R.id.btn_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
