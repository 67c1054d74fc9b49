package com.mivorio.dev711371.app839063;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, a new one on every call, so that no PendingIntent replaces an
 * earlier one that carries other extras.
 */
public final class RequestCodeGenerator {

    private static final AtomicInteger lastCode = new AtomicInteger();

    private RequestCodeGenerator() {
    }

    static int next() {
        // Codes start at 1 and restart with the process. After Integer.MAX_VALUE they wrap to
        // negative values.
        return lastCode.incrementAndGet();
    }
}
