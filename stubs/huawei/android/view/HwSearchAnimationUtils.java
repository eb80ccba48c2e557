/* Stand-in for the EMUI framework class huawei.android.view.HwSearchAnimationUtils (not served by any
   registry): the animator that leaves search mode below the toolbar: the mask fades out, the toolbar and the back
   button fade back in. Returned unstarted, for the caller to start. */
package huawei.android.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;

public class HwSearchAnimationUtils {
    private static final long DURATION_MS = 250L;

    public static Animator getSearchBelowActionBarCancelAnimator(Activity activity, HwToolbar toolbar,
            View searchView, View maskView, View searchHolder, View backView) {
        if (activity == null || searchView == null) {
            return null;
        }
        List<Animator> parts = new ArrayList<>();
        if (maskView != null) {
            parts.add(ObjectAnimator.ofFloat(maskView, View.ALPHA, maskView.getAlpha(), 0f));
        }
        if (toolbar != null) {
            parts.add(ObjectAnimator.ofFloat(toolbar, View.ALPHA, toolbar.getAlpha(), 1f));
        }
        if (backView != null) {
            parts.add(ObjectAnimator.ofFloat(backView, View.ALPHA, backView.getAlpha(), 1f));
        }
        if (searchHolder != null) {
            parts.add(ObjectAnimator.ofFloat(searchHolder, View.TRANSLATION_Y, searchHolder.getTranslationY(), 0f));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(parts);
        set.setDuration(DURATION_MS);
        if (maskView != null) {
            // The caller hides the mask at the end; its alpha is put back for the next search.
            set.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setAlpha(1f);
                }
            });
        }
        return set;
    }
}
