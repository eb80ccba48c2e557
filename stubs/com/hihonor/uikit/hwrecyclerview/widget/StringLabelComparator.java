/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.StringLabelComparator (not served by any
   registry): orders section labels with the given comparator, except that the "#" label comes last (and a missing
   label first). */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Comparator;

class StringLabelComparator implements Comparator<String> {
    private final HwAlphaIndexerRecyclerMainAdapter adapter;

    private final Comparator<? super String> comparator;

    StringLabelComparator(HwAlphaIndexerRecyclerMainAdapter adapter, Comparator<? super String> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;
    }

    @Override
    public int compare(String label1, String label2) {
        if (label1 == null || label2 == null) {
            return label1 == null ? (label2 == null ? 0 : -1) : 1;
        }
        if (label1.equals(label2)) {
            return 0;
        }
        if (HwAlphaIndexerRecyclerMainAdapter.DIGIT_LABEL.equals(label1)) {
            return 1;
        }
        if (HwAlphaIndexerRecyclerMainAdapter.DIGIT_LABEL.equals(label2)) {
            return -1;
        }
        return comparator.compare(label1, label2);
    }
}
