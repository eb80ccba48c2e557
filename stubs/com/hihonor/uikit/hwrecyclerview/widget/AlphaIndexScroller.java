/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.AlphaIndexScroller (not served by any
   registry): the index bar of an HwAlphaIndexerRecyclerView. It adds itself to the list as a decoration, draws the
   adapter's section titles in a strip along the end edge, and while a touch moves in that strip scrolls the list to
   the section under the finger and reports it with onIndexScrolled(section, position). When the touch ends, the
   overlay is dismissed (onFadeOverlayView) after a short delay, which refreshDismissOverlay restarts. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AlphaIndexScroller extends RecyclerView.ItemDecoration {
    private static final long DISMISS_DELAY_MS = 1500L;

    private static final float BAR_WIDTH_DP = 24f;

    private static final float TEXT_SIZE_SP = 11f;

    private final HwAlphaIndexerRecyclerView listView;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnIndexedListener listener;

    private boolean includeStar;

    private boolean defaultGap;

    private float barWidth;

    private boolean tracking;

    private int currentSection = -1;

    private final Runnable dismissOverlay = new Runnable() {
        @Override
        public void run() {
            if (tracking) {
                return;
            }
            currentSection = -1;
            if (listener != null) {
                listener.onFadeOverlayView();
            }
            listView.invalidate();
        }
    };

    public interface OnIndexedListener {
        void onFadeOverlayView();

        void onIndexed(String section, boolean b, boolean b1);

        void onIndexScrolled(int section, int position);
    }

    public AlphaIndexScroller(Context context, HwAlphaIndexerRecyclerView listView) {
        this.listView = listView;
        paint.setTextAlign(Paint.Align.CENTER);
        initDynamicProp(context);
        listView.addItemDecoration(this);
    }

    public void setIncludeStar(boolean includeStar) {
        this.includeStar = includeStar;
    }

    public void useDefaultGap(boolean defaultGap) {
        this.defaultGap = defaultGap;
    }

    /** Sizes that follow the display: strip width and title text size. */
    public void initDynamicProp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        barWidth = BAR_WIDTH_DP * metrics.density;
        paint.setTextSize(TEXT_SIZE_SP * metrics.scaledDensity);
    }

    public void setOnIndexedListener(OnIndexedListener listener) {
        this.listener = listener;
    }

    /** The section positions changed: forget the highlighted section. */
    public void initSectionPosition() {
        currentSection = -1;
    }

    public void initOnDrawProp(RecyclerView recyclerView) {
        recyclerView.invalidate();
    }

    private HwAlphaSectionIndexer indexer() {
        RecyclerView.Adapter<?> adapter = listView.getAdapter();
        return adapter instanceof HwAlphaSectionIndexer ? (HwAlphaSectionIndexer) adapter : null;
    }

    private Object[] sections() {
        HwAlphaSectionIndexer indexer = indexer();
        return indexer == null ? null : indexer.getSections();
    }

    private boolean isRtl() {
        return listView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private float top() {
        return listView.getPaddingTop();
    }

    private float bottom() {
        return listView.getHeight() - listView.getPaddingBottom();
    }

    public boolean isPointInsideScroller(float x, float y) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0 || y < top() || y > bottom()) {
            return false;
        }
        return isRtl() ? x <= barWidth : x >= listView.getWidth() - barWidth;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isPointInsideScroller(event.getX(), event.getY())) {
                    return false;
                }
                tracking = true;
                listView.removeCallbacks(dismissOverlay);
                scrollToSectionAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    scrollToSectionAt(event.getY());
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                refreshDismissOverlay();
                return true;
            default:
                return tracking;
        }
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = sections();
        HwAlphaSectionIndexer indexer = indexer();
        if (sections == null || sections.length == 0 || indexer == null) {
            return;
        }
        float rowHeight = (bottom() - top()) / sections.length;
        int section = rowHeight > 0 ? (int) ((y - top()) / rowHeight) : 0;
        section = Math.max(0, Math.min(sections.length - 1, section));
        int position = indexer.getPositionForSection(section);
        if (section == currentSection || position < 0) {
            return;
        }
        currentSection = section;
        RecyclerView.LayoutManager manager = listView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            listView.scrollToPosition(position);
        }
        if (listener != null) {
            listener.onIndexScrolled(section, position);
        }
        listView.invalidate();
    }

    public void refreshDismissOverlay() {
        listView.removeCallbacks(dismissOverlay);
        listView.postDelayed(dismissOverlay, DISMISS_DELAY_MS);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float rowHeight = (bottom() - top()) / sections.length;
        float centerX = isRtl() ? barWidth / 2 : parent.getWidth() - barWidth / 2;
        float baselineOffset = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == currentSection ? Color.BLUE : Color.GRAY);
            canvas.drawText(String.valueOf(sections[i]), centerX, top() + rowHeight * (i + 0.5f) + baselineOffset, paint);
        }
    }
}
