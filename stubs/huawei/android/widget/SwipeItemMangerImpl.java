/* Stand-in for the EMUI framework class huawei.android.widget.SwipeItemMangerImpl (not served by any
   registry): the Honor stand-in under its EMUI name, with the EMUI SwipeLayout in its signatures; it hands each
   call to a Honor SwipeItemMangerImpl over the same adapter. */
package huawei.android.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SwipeItemMangerImpl implements SwipeItemMangerInterface {
    private final com.hihonor.android.widget.SwipeItemMangerImpl manager;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        manager = new com.hihonor.android.widget.SwipeItemMangerImpl(adapter);
    }

    @Override
    public void openItem(int position) {
        manager.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        manager.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        manager.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        manager.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return manager.getOpenItems();
    }

    /** Only EMUI layouts are shown to this manager (closeAllExcept takes no other). */
    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (com.hihonor.android.widget.SwipeLayout layout : manager.getOpenLayouts()) {
            open.add((SwipeLayout) layout);
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        manager.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return manager.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return manager.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        manager.setMode(mode);
    }
}
