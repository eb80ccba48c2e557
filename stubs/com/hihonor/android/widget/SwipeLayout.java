/* Stand-in for the Honor framework widget com.hihonor.android.widget.SwipeLayout (not served by any registry):
   a row whose surface view (the last child that is not a drag view) slides sideways to uncover the view added with
   addDrag. A horizontal drag past half of that view's width opens it, less closes it; a tap on an open row closes
   it when click-to-close is on. Listeners hear each open and close. */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    private static final long ANIM_MS = 200L;

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);

    private final List<SwipeListener> listeners = new ArrayList<>();

    private final int touchSlop;

    private boolean swipeEnabled = true;

    private boolean clickToClose;

    private boolean opened;

    private boolean dragging;

    private float downX;

    private float downY;

    private float startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public enum DragEdge {
        Left, Right
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!dragViews.containsValue(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.values().remove(child);
        if (child.getParent() == null) {
            addView(child, 0);
        }
        dragViews.put(edge, child);
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    boolean isOpened() {
        return opened;
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        moveSurface(0f, smooth);
        boolean changed = opened;
        opened = false;
        if (notify && changed) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onClose(this);
            }
        }
    }

    private void openTo(DragEdge edge, boolean smooth, boolean notify) {
        View drag = dragViews.get(edge);
        if (drag == null) {
            return;
        }
        moveSurface(edge == DragEdge.Right ? -drag.getWidth() : drag.getWidth(), smooth);
        boolean changed = !opened;
        opened = true;
        if (notify && changed) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onOpen(this);
            }
        }
    }

    private void moveSurface(float offset, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(offset).setDuration(ANIM_MS).start();
        } else {
            surface.setTranslationX(offset);
        }
    }

    private float clamp(float offset) {
        View right = dragViews.get(DragEdge.Right);
        View left = dragViews.get(DragEdge.Left);
        float min = right == null ? 0f : -right.getWidth();
        float max = left == null ? 0f : left.getWidth();
        return Math.max(min, Math.min(max, offset));
    }

    private boolean canSwipe() {
        return swipeEnabled && !dragViews.isEmpty() && getSurfaceView() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = getSurfaceView().getTranslationX();
                dragging = false;
                // An open row eats the tap that closes it.
                return opened && clickToClose;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        View surface = getSurfaceView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    surface.animate().cancel();
                    surface.setTranslationX(clamp(startOffset + dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float offset = surface.getTranslationX();
                    View right = dragViews.get(DragEdge.Right);
                    View left = dragViews.get(DragEdge.Left);
                    if (offset < 0 && right != null && -offset > right.getWidth() / 2f) {
                        openTo(DragEdge.Right, true, true);
                    } else if (offset > 0 && left != null && offset > left.getWidth() / 2f) {
                        openTo(DragEdge.Left, true, true);
                    } else {
                        close(true, true);
                    }
                } else if (opened && clickToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    close(true, true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
