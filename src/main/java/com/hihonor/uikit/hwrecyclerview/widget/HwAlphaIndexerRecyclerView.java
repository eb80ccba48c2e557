package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pinned-header list that owns an AlphaIndexScroller, gives it first claim on touch events, and
 * relays its index events to a listener.
 */
public class HwAlphaIndexerRecyclerView extends PinnedHeaderRecyclerView {
    public static final String DIGIT_LABEL = "#";
    private static final String TAG = "HwAlphaIndexerRecyclerView";
    private final Context context;
    private AlphaIndexScroller alphaScroller;
    private AlphaIndexScroller.OnIndexedListener indexedListener;
    private boolean fastScrollEnabled = true;
    private boolean includeStar = false;
    private boolean alphaGapMark;

    public HwAlphaIndexerRecyclerView(Context context) {
        this(context, null);
    }

    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // No listener exists yet; setAdapter or setOverLayIndexerListener supplies one later.
        toggleScroller(true);
    }

    /**
     * 设置是否可以使用index scrollbar
     *
     * @param enable enable
     */
    private void toggleScroller(boolean enable) {
        // The stored includeStar and gap settings are applied to both a newly created scroller and
        // an existing one that is re-enabled.
        if (enable) {
            if (alphaScroller == null) {
                alphaScroller = new AlphaIndexScroller(getContext(), this);
                alphaScroller.setIncludeStar(includeStar);
                alphaScroller.useDefaultGap(alphaGapMark);
                alphaScroller.initDynamicProp(getContext());
            } else {
                alphaScroller.setIncludeStar(includeStar);
                alphaScroller.useDefaultGap(alphaGapMark);
                alphaScroller.initDynamicProp(getContext());
            }
            alphaScroller.setOnIndexedListener(indexedListener);
        } else {
            // Disabling removes the scroller as an item decoration and drops it; enabling again
            // creates a new one.
            removeItemDecoration(alphaScroller);
            alphaScroller = null;
        }
    }

    /**
     * touch事件分发，给AlphaScroller模块第一的机会去处理touch事件
     *
     * @param ev ev
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        if (alphaScroller != null) {
            // When the scroller claims the event, the parent is told not to intercept, and the
            // event is consumed without reaching the list's own handling.
            if (alphaScroller.onInterceptTouchEvent(ev)) {
                // AlphaScroller 模块满足滑动条件，优先处理touch事件
                if (getParent() != null) {
                    // 不允许通知父布局进行拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点坐标是否在fastscroller区域
     *
     * @param x x
     * @param y y
     * @return boolean
     */
    public boolean isPointInsideAlphaScroller(float x, float y) {
        if (alphaScroller == null) {
            return false;
        }
        return alphaScroller.isPointInsideScroller(x, y);
    }

    /**
     * onLayout
     *
     * @param changed changed
     * @param l       l
     * @param t       t
     * @param r       r
     * @param b       b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * refreshDismissOverlay
     */
    public void refreshDismissOverlay() {
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.refreshDismissOverlay();
        }
    }

    /**
     * setAdapter
     *
     * @param adapter adapter
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // An adapter that implements the listener is registered before it is attached.
        if (adapter instanceof AlphaIndexScroller.OnIndexedListener) {
            this.setOverLayIndexerListener((AlphaIndexScroller.OnIndexedListener)adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * setAlphaGapMark
     *
     * @param alphaGapMark alphaGapMark
     */
    public void setAlphaGapMark(boolean alphaGapMark) {
        this.alphaGapMark = alphaGapMark;
    }

    /**
     * 设置是否可以使用index scrollbar
     *
     * @param enable 是否enable
     */
    public void setFastScrollEnabled(boolean enable) {
        fastScrollEnabled = enable;
        toggleScroller(enable);
    }

    /**
     * setIncludeStar
     *
     * @param includeStar includeStar
     */
    public void setIncludeStar(boolean includeStar) {
        this.includeStar = includeStar;
    }

    /**
     * 设置scrollbar的Indexer 变动事件监听接口,现在主要是更新overlay view的内容
     *
     * @param listener listener
     */
    public void setOverLayIndexerListener(AlphaIndexScroller.OnIndexedListener listener) {
        // Stored always, and handed to the scroller when one exists.
        this.indexedListener = listener;
        if (this.alphaScroller != null) {
            this.alphaScroller.setOnIndexedListener(listener);
        }
    }

    /**
     * updateAlphaScroller
     */
    public void updateAlphaScroller() {
        // Called after the adapter rebuilds its sections, so that section positions and drawing
        // data follow the new indexer.
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.initSectionPosition();
            alphaScroller.initOnDrawProp(this);
        }
    }
}
