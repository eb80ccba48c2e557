/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerSectionIndexer (not served by any
   registry): section titles with their item counts, for a list whose items lie in section order. Section i starts
   at the sum of the counts before it; positions outside the list, and sections outside the array, give -1. */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Arrays;

public class HwRecyclerSectionIndexer {
    private static final int INVALID_INDEX = -1;

    private final String[] sections;

    private final int[] positions;

    private final int itemCount;

    public HwRecyclerSectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null || sections.length != counts.length) {
            throw new IllegalArgumentException("sections and counts must have the same length");
        }
        this.sections = sections.clone();
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
        this.itemCount = position;
    }

    public Object[] getSections() {
        return sections;
    }

    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return INVALID_INDEX;
        }
        return positions[section];
    }

    public int getSectionForPosition(int position) {
        if (position < 0 || position >= itemCount) {
            return INVALID_INDEX;
        }
        int index = Arrays.binarySearch(positions, position);
        if (index < 0) {
            return -index - 2;
        }
        // Empty sections share a start position with the next one; the last of them holds the item.
        while (index + 1 < positions.length && positions[index + 1] == position) {
            index++;
        }
        return index;
    }

    public boolean isFirstItemInSection(int position) {
        int section = getSectionForPosition(position);
        return section != INVALID_INDEX && positions[section] == position;
    }

    /** The title of the section that holds the item at position, or null outside the list. */
    public String getSectionTitle(int position) {
        int section = getSectionForPosition(position);
        return section == INVALID_INDEX ? null : sections[section];
    }
}
