/*
 * Holds the content URI for bedtime_table data, with BaseColumns supplying the standard _ID and
 * _COUNT column names.
 */
package com.hihonor.parentcontrol.parent.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * BedtimeTable class
 *
 */
public class BedtimeTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.hihonor.parentcontrol.parent/bedtime_table");

    public BedtimeTable() {
        // not define
    }
}
