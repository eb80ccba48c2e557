package com.hihonor.parentcontrol.parent.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * Closes cursors, streams and connections, ignoring nulls and close errors.
 */
public final class CursorUtils {
    private static final String TAG = "CursorUtils";

    private CursorUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            Logger2.warn(TAG, "close -> " + e.getClass().getSimpleName());
        }
    }

    public static void closeCursor(Closeable cursor) {
        close(cursor);
    }

    public static void closeStream(Closeable stream) {
        close(stream);
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void closeConnection(HttpURLConnection connection) {
        disconnect(connection);
    }
}
