/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.SortItemComparator (not served by any
   registry): orders items by their section label (in StringLabelComparator's order, so items follow the section
   titles) and then by sort text with the given comparator. */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Comparator;

class SortItemComparator implements Comparator<HwAlphaIndexerRecyclerMainAdapter.SortItem> {
    private final HwAlphaIndexerRecyclerMainAdapter adapter;

    private final Comparator<? super String> comparator;

    private final StringLabelComparator labelComparator;

    SortItemComparator(HwAlphaIndexerRecyclerMainAdapter adapter, Comparator<? super String> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;
        this.labelComparator = new StringLabelComparator(adapter, comparator);
    }

    @Override
    public int compare(HwAlphaIndexerRecyclerMainAdapter.SortItem item1, HwAlphaIndexerRecyclerMainAdapter.SortItem item2) {
        String text1 = item1.getSortText();
        String text2 = item2.getSortText();
        int result = labelComparator.compare(adapter.labelsBySortText.get(text1), adapter.labelsBySortText.get(text2));
        return result != 0 ? result : comparator.compare(text1, text2);
    }
}
