/*
 * Animates and positions parts of a search bar. animateSearchViewPadding runs the caller's
 * Animator alongside a ValueAnimator on the search view's start padding. getPaddingForState
 * supplies the from and to values, one a dimension resource and the other an API-level dependent
 * dp value. The alignBackImage methods set a back image's x position from the toolbar's layout
 * direction, one overload per toolbar type.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView;

public class SearchViewUtils {

    private static int getPaddingDp() {
        // 12 dp on API 28 (P) and below, 16 dp on later releases.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? 12 : 16;
    }

    /**
     * isStart picks the animation's from value or its to value, not a layout edge. Expanding runs
     * from hw_attr_maxPaddingStart down to the dp padding, and collapsing runs the other way.
     */
    private static int getPaddingForState(Context context, boolean expand, boolean isStart) {
        if (expand) {
            return isStart
                    ? context.getResources().getDimensionPixelSize(R.dimen.hw_attr_maxPaddingStart)
                    : BarChartUtils.dip2px(context, getPaddingDp());
        }
        return isStart
                ? BarChartUtils.dip2px(context, getPaddingDp())
                : context.getResources().getDimensionPixelSize(R.dimen.hw_attr_maxPaddingStart);
    }

    /**
     * 添加父布局padding动效
     *
     * @param animator animator
     * @param searchView searchView
     * @param expand 是否展开
     * @param context context
     */
    public static void animateSearchViewPadding(Animator animator, HwSearchView searchView,
                                                boolean expand, Context context) {
        if (animator == null || searchView == null || context == null) {
            Logger2.warn("SearchViewUtils", "animator or searchView or context is null");
            return;
        }
        // 根据动画的状态计算起止的padding
        int startPadding = getPaddingForState(context, expand, true);
        int endPadding = getPaddingForState(context, expand, false);
        // 不变的值
        int paddingTop = searchView.getPaddingTop();
        int paddingBottom = searchView.getPaddingBottom();
        int paddingEnd = searchView.getPaddingEnd();
        // 对padding添加动画效果
        ValueAnimator paddingAnimator = ValueAnimator.ofInt(startPadding, endPadding);
        // The padding animation lasts as long as the caller's animator in total, so both finish
        // together.
        paddingAnimator.setDuration(animator.getTotalDuration());
        paddingAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in));
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Logger2.warn("SearchViewUtils", "onAnimationUpdate-> get null parameters.");
                    return;
                }
                Object value = animation.getAnimatedValue();
                if (value instanceof Integer) {
                    int progress = (Integer) value;
                    // setPaddingRelative takes start, top, end, bottom. The animated value goes to the
                    // start edge and the captured end padding to the end.
                    searchView.setPaddingRelative(progress, paddingTop, paddingEnd, paddingBottom);
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // play(...).with(...) starts both animators at the same moment. The caller's animator is
        // run by this set and must not also be started separately.
        animatorSet.play(animator).with(paddingAnimator);
        animatorSet.start();
    }

    /**
     * 更新toolbar下的返回按钮
     *
     * @param hwToolbar      toolbar控件
     * @param backImageView  返回按钮控件
     * @param context        上下文关系
     */
    public static void alignBackImage(HwToolbar hwToolbar, HwImageView backImageView,
                                      Context context) {
        if (hwToolbar == null || backImageView == null || context == null) {
            Logger2.warn("SearchViewUtils", "hwToolbar or backImageView is null");
            return;
        }
        // In LTR the image sits at the search_view_back_title offset from the left. In RTL it is
        // mirrored from the toolbar's right edge. For example, a toolbar at x 0 and 1080 px wide,
        // a 96 px image and a 24 px offset give x = 1080 - 96 - 24 = 960.
        boolean isLtr = hwToolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        if (isLtr) {
            // 为ltr时，backImage靠左放置
            int hwToolbarSvStart = context.getResources().getDimensionPixelSize(R.dimen.search_view_back_title);
            backImageView.setX(hwToolbarSvStart);
        } else {
            // 为rtl时，从右边挪出backImage的位置和toolbar的空间
            float endPosition = hwToolbar.getX() + hwToolbar.getWidth() - backImageView.getWidth()
                    - context.getResources().getDimensionPixelSize(R.dimen.search_view_back_title);
            backImageView.setX(endPosition);
        }
    }

    /**
     * Same placement rule as alignBackImage, for the other toolbar class.
     */
    public static void alignBackImageLegacy(huawei.android.widget.HwToolbar hwToolbar,
            HwImageView backImageView,Context context) {
        if (hwToolbar == null || backImageView == null || context == null) {
            Logger2.warn("SearchViewUtils", "hwToolbar or backImageView is null");
            return;
        }
        boolean isLtr = hwToolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        if (isLtr) {
            // 为ltr时，backImage靠左放置
            int hwToolbarSvStart = context.getResources().getDimensionPixelSize(R.dimen.search_view_back_title);
            backImageView.setX(hwToolbarSvStart);
        } else {
            // 为rtl时，从右边挪出backImage的位置和toolbar的空间
            float endPosition = hwToolbar.getX() + hwToolbar.getWidth() - backImageView.getWidth()
                    - context.getResources().getDimensionPixelSize(R.dimen.search_view_back_title);
            backImageView.setX(endPosition);
        }
    }


}
