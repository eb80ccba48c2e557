package com.hihonor.parentcontrol.parent.util2;

import java.util.UUID;

/**
 * Makes the trace id that each cloud request carries in its header.
 */
public final class TraceIdGenerator {
    private TraceIdGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateTraceId() {
        return generate();
    }
}
