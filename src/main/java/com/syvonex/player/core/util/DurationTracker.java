/*
 * Declares static timer start and stop entry points keyed by operation name, next to a shared
 * concurrent map of start times.
 */
package com.syvonex.player.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DurationTracker {
    private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static void startTimer(String operationName) {
    }

    public static void stopTimer(String operationName) {
    }
}
