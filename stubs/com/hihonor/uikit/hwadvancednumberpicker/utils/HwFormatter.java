/* Stand-in for the UI kit interface com.hihonor.uikit.hwadvancednumberpicker.utils.HwFormatter (not served by any
   registry): turns a picker value into its display text. */
package com.hihonor.uikit.hwadvancednumberpicker.utils;

public interface HwFormatter {
    String format(int value);
}
