/* Stand-in for the EMUI framework interface huawei.android.widget.SwipeItemMangerInterface (not served by any
   registry): which rows of a swipe list are open; the Honor interface's methods with the EMUI SwipeLayout in their
   signatures (BlackListAdapter2 implements them with that type, so this can't extend the Honor interface). */
package huawei.android.widget;

import java.util.List;

public interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void closeAllItems();

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    boolean isOpen(int position);

    Attributes.Mode getMode();

    void setMode(Attributes.Mode mode);
}
