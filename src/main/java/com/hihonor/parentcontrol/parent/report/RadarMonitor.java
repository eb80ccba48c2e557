package com.hihonor.parentcontrol.parent.report;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.HashMap;

/**
 * Fault (radar) events for RadarReporter: a stream is opened for an event id, given its params,
 * sent and closed. A sent event is written to the app log with its id and params.
 */
final class RadarMonitor {
    private RadarMonitor() {
    }

    static EventStream openEventStream(int eventId) {
        return new EventStream(eventId);
    }

    /**
     * Writes the event to the log. A closed stream sends nothing.
     */
    static void sendEvent(EventStream stream) {
        if (stream == null || stream.closed) {
            return;
        }
        Object params = stream.stringParams != null ? stream.stringParams : stream.params;
        Logger2.error("RadarMonitor", "event " + stream.eventId + " " + params);
    }

    static void closeEventStream(EventStream stream) {
        if (stream != null) {
            stream.closed = true;
        }
    }

    /**
     * One event: its id and its params, keyed by name (API 28 and later) or by short key.
     */
    static final class EventStream {
        private final int eventId;

        private HashMap<String, Object> stringParams;

        private HashMap<Short, Object> params;

        private boolean closed;

        private EventStream(int eventId) {
            this.eventId = eventId;
        }

        void setStringParams(HashMap<String, Object> stringParams) {
            this.stringParams = stringParams;
        }

        void setParams(HashMap<Short, Object> params) {
            this.params = params;
        }
    }
}
