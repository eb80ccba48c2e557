/* Stand-in for the UI kit class com.hihonor.uikit.hwclickanimation.anim.HwClickAnimationUtils (not served by any
   registry): the press animation shrinks the view a little, the release animation brings it back to full size. The
   animation type is not told apart: every type gets the same scale. */
package com.hihonor.uikit.hwclickanimation.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class HwClickAnimationUtils {
    private static final float PRESSED_SCALE = 0.95f;

    private static final long DOWN_MS = 100L;

    private static final long UP_MS = 200L;

    public static AnimatorSet getActionDownAnimation(View view, int type) {
        return scaleTo(view, PRESSED_SCALE, DOWN_MS);
    }

    public static AnimatorSet getActionUpAnimation(View view, int type) {
        return scaleTo(view, 1f, UP_MS);
    }

    private static AnimatorSet scaleTo(View view, float scale, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(), scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(), scale));
        set.setDuration(duration);
        return set;
    }
}
