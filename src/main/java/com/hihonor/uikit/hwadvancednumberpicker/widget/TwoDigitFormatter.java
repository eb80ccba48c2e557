/*
 * Formats an int with at least two digits, reusing one buffer on every call.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import com.hihonor.uikit.hwadvancednumberpicker.utils.HwFormatter;

import java.util.Formatter;
import java.util.Locale;

/**
 * 两位数字格式化
 */
class TwoDigitFormatter implements HwFormatter {
    final StringBuilder builder = new StringBuilder(10);

    final Formatter formatter = new Formatter(builder, Locale.ENGLISH);

    final Object[] args = new Object[1];

    TwoDigitFormatter() {
    }

    @Override
    public String format(int value) {
        args[0] = value;
        // The Formatter appends to builder, so without this clear, each result would include all
        // earlier outputs.
        builder.delete(0, builder.length());
        // For example, 7 gives "07", 123 gives "123" and -5 gives "-5".
        formatter.format("%02d", args);
        return formatter.toString();
    }
}
