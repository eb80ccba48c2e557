package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.ui.fragment.IntroduceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The feature introduction. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheIntroduction() {
        ActivityController<IntroduceActivity> controller = Robolectric.buildActivity(IntroduceActivity.class).setup();
        IntroduceActivity activity = controller.get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.introduce_fragment_container);
        assertTrue(shown instanceof IntroduceFragment);
        List<String> texts = new ArrayList<>();
        texts(activity.findViewById(R.id.introduce_fragment_container), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.introduce_title))
                && texts.contains(activity.getString(R.string.introduce_content)));
        controller.pause().stop().destroy();
    }
}
