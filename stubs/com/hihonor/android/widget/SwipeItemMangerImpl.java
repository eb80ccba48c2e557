/* Stand-in for the Honor framework class com.hihonor.android.widget.SwipeItemMangerImpl (not served by any
   registry): keeps which positions of a swipe list are open (one at a time in Single mode) and the layouts it was
   shown, and tells the adapter when the open set changes. */
package com.hihonor.android.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SwipeItemMangerImpl implements SwipeItemMangerInterface {
    private final SwipeAdapterInterface adapter;

    private final Set<Integer> openPositions = new LinkedHashSet<>();

    private final Set<SwipeLayout> shownLayouts = new LinkedHashSet<>();

    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter must implement SwipeAdapterInterface");
        }
        this.adapter = (SwipeAdapterInterface) adapter;
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        adapter.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        if (openPositions.remove(position)) {
            adapter.notifyDatasetChanged();
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : new ArrayList<>(shownLayouts)) {
            if (shown != layout) {
                shown.close();
            }
        }
        if (layout != null) {
            shownLayouts.add(layout);
        }
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout shown : new ArrayList<>(shownLayouts)) {
            shown.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout shown : shownLayouts) {
            if (shown.isOpened()) {
                open.add(shown);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        shownLayouts.clear();
    }
}
