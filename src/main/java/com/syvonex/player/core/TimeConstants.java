/*
 * Shared durations as millisecond longs, built with TimeUnit so each reads in hours or minutes.
 */
package com.syvonex.player.core;

import java.util.concurrent.TimeUnit;

public class TimeConstants {

    /**
     * Five hours is 18,000,000 ms and fifteen minutes is 900,000 ms.
     */
    public final static long SESSION_TIMEOUT = TimeUnit.HOURS.toMillis(5);
    public final static long SHORT_TIMEOUT = TimeUnit.MINUTES.toMillis(15);

    public static final class Intervals {

        public static final class Durations {

            public static final long LONG_CACHE_TIMEOUT = TimeUnit.HOURS.toMillis(3);
            /**
             * RETRY_DELAY has the same value as ONE_MINUTE, 60,000 ms.
             */
            public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);
            public static final long FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);
            public static final long RETRY_DELAY = TimeUnit.MINUTES.toMillis(1);
        }
    }
}
