/* Stand-in for the UI kit interface com.hihonor.uikit.hwrecyclerview.widget.HwAlphaSectionIndexer (not served by any
   registry): sections of an alphabetically indexed list. */
package com.hihonor.uikit.hwrecyclerview.widget;

public interface HwAlphaSectionIndexer {
    HwRecyclerSectionIndexer getIndexer();

    int getPositionForSection(int section);

    int getSectionForPosition(int position);

    Object[] getSections();
}
