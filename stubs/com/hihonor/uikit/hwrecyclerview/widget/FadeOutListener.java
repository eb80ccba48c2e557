/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.FadeOutListener (not served by any registry):
   when a fade-out runs to its end, sets the view to the target visibility and clears the fading mark that
   HwAlphaIndexerRecyclerMainAdapter.ViewFadeHelper set; a cancelled fade, or one whose mark was cleared by a
   fade-in, leaves the view alone. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
    private final View view;

    private final int visibility;

    private boolean canceled;

    FadeOutListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int tagKey = HwAlphaIndexerRecyclerMainAdapter.ViewFadeHelper.tagKey;
        if (canceled || view.getTag(tagKey) == null) {
            return;
        }
        view.setVisibility(visibility);
        view.setTag(tagKey, null);
    }
}
