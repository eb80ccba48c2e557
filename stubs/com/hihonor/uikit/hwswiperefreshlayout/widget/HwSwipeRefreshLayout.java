/* Stand-in for the UI kit widget com.hihonor.uikit.hwswiperefreshlayout.widget.HwSwipeRefreshLayout (not served by
   any registry): pulling its content down while the content is at its top shows the pull-down text, then the
   can-refresh text past the trigger distance; letting go there starts a refresh (a spinner, Callback.onRefreshStart)
   that ends at once or, when the callback needs to wait, at startFinishRefreshingAnim. A swipe up tells onScrollUp. */
package com.hihonor.uikit.hwswiperefreshlayout.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HwSwipeRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;

    private static final int TRIGGER_DP = 64;

    private static final long ANIM_MS = 200L;

    private final int touchSlop;

    private final int triggerDistance;

    private final LinearLayout header;

    private final ProgressBar spinner;

    private final TextView hint;

    private Callback callback;

    private CharSequence pullDownText = "";

    private CharSequence canRefreshText = "";

    private boolean refreshing;

    private boolean pulling;

    private boolean toldScrollUp;

    private float downY;

    private float pullDistance;

    public HwSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DP,
                context.getResources().getDisplayMetrics());
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        hint = new TextView(context);
        header.addView(spinner);
        header.addView(hint);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, Gravity.TOP));
    }

    public interface Callback {
        boolean isEnabled();

        boolean needToWait();

        void onRefreshStart();

        void onScrollUp();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPullDownText(String text) {
        pullDownText = text == null ? "" : text;
    }

    public void setCanRefreshText(String text) {
        canRefreshText = text == null ? "" : text;
    }

    public void startFinishRefreshingAnim() {
        refreshing = false;
        View content = getContent();
        if (content == null) {
            header.setVisibility(GONE);
            return;
        }
        content.animate().translationY(0f).setDuration(ANIM_MS).withEndAction(() -> {
            if (!refreshing && !pulling) {
                header.setVisibility(GONE);
            }
        }).start();
    }

    private View getContent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPull() {
        View content = getContent();
        return isEnabled() && callback != null && callback.isEnabled() && !refreshing && content != null
                && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                toldScrollUp = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy < -touchSlop && !toldScrollUp && callback != null) {
                    toldScrollUp = true;
                    callback.onScrollUp();
                }
                if (dy > touchSlop && canPull()) {
                    pulling = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                if (pulling) {
                    pullDistance = Math.max(0f, (ev.getY() - downY) * DRAG_RATE);
                    showPull(pullDistance);
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (pullDistance >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    startFinishRefreshingAnim();
                }
                return true;
            default:
                return pulling;
        }
    }

    private void showPull(float distance) {
        View content = getContent();
        content.animate().cancel();
        content.setTranslationY(distance);
        header.setVisibility(VISIBLE);
        spinner.setVisibility(GONE);
        CharSequence text = distance >= triggerDistance ? canRefreshText : pullDownText;
        hint.setText(text);
        hint.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void startRefresh() {
        refreshing = true;
        getContent().animate().translationY(triggerDistance).setDuration(ANIM_MS).start();
        hint.setVisibility(GONE);
        spinner.setVisibility(VISIBLE);
        callback.onRefreshStart();
        if (!callback.needToWait()) {
            startFinishRefreshingAnim();
        }
    }
}
