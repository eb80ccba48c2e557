/*
 * Holds the content URI for deactivation_time data; BaseColumns adds the standard _ID and _COUNT
 * column name constants.
 */
package com.hihonor.parentcontrol.parent.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * DeactivationTimeTable
 *
 */
public class DeactivationTimeTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.hihonor.parentcontrol.parent/deactivation_time");

    public DeactivationTimeTable() {
        // not define
    }
}
