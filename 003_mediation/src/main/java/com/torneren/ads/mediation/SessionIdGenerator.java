package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Session ids group the logs of one show attempt; each call gives a new one.
 */
public final class SessionIdGenerator {

    /**
     * Shared by every caller, and incrementAndGet keeps the numbers distinct across threads. The
     * first value is 1.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private SessionIdGenerator() {
    }

    /**
     * The waterfall's network ids, then the time and a per-process sequence number, so two calls
     * in the same millisecond still differ. Example: [40, 7] gives "40.7-1700000000000-3".
     */
    @NonNull
    public static String generateSessionId(@NonNull List<Integer> ids) {
        // An empty list gives an id that starts with '-'.
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(id);
        }
        return sb.append('-').append(System.currentTimeMillis()).append('-')
                .append(SEQUENCE.incrementAndGet()).toString();
    }
}
