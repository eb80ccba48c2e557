package com.hihonor.parentcontrol.parent.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * TABLE GeofenceDB class.
 *
 */
public final class GeofenceDbColumns implements BaseColumns {
    /**
     * The content:// style URL for this table.
     */
    public static final Uri GEOFENCE_CONTENT_URI =
            Uri.parse("content://com.hihonor.parentcontrol.parent/GeofenceDB");
}
