package com.hihonor.parentcontrol.parent.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * TABLE PlaceAlarmDB class.
 *
 */
public final class PlaceAlarmDbColumns implements BaseColumns {
    /**
     * The content:// style URL for this table.
     */
    public static final Uri PLACE_ALARM_CONTENT_URI =
            Uri.parse("content://com.hihonor.parentcontrol.parent/PlaceAlarmDB");
}
