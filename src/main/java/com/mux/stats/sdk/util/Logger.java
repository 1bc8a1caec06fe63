package com.mux.stats.sdk.util;

import com.mux.stats.sdk.event.DebugEvent;
import com.mux.stats.sdk.event.IndexedItem;

/**
 * Logger
 */
public class Logger {

  /**
   * Sink for logging events
   */
  private static IndexedItem sink;

  /**
   * Logging filter
   */
  private static String filter;

  /**
   * Returns true if any logging is configured.
   */
  private static boolean isEnabled() {
    // Filter and sink must both be set. Until setup supplies non-null values for both, nothing is
    // logged.
    return ((filter != null) && (sink != null));
  }

  /**
   * Returns true if all logging is enabled.
   */
  private static boolean isAllEnabled() {
    // This is a substring match, so a filter such as "info,all" turns on every level.
    return (isEnabled() && (filter.indexOf("all") >= 0));
  }

  /**
   * Determines whether a given logging level is enabled.
   */
  private static boolean isLevelEnabled(String level) {
    // A filter of "info,event" enables both levels. Any string that contains a level name also
    // enables that level.
    return (isEnabled() && (filter.indexOf(level) >= 0));
  }

  /**
   * Sets up the logger with a filter specification and an event sink. The filter string is
   * searched for "all" or for the name of a level such as "info" or "event".
   */
  public static void setup(String f, IndexedItem s) {
    // This state is static and shared by all callers. A later setup call replaces the earlier one,
    // and passing null disables logging.
    filter = f;
    sink = s;
  }

  /**
   * Logs info event to current sink
   */
  public static void logInfo(String msg) {
    if (isAllEnabled() || isLevelEnabled("info")) {
      sink.handleEvent(new DebugEvent("type=info " + msg));
    }
  }

  /**
   * Logs event to current sink
   */
  public static void logEvent(String msg) {
    if (isAllEnabled() || isLevelEnabled("event")) {
      sink.handleEvent(new DebugEvent("type=event " + msg));
    }

  }

}
