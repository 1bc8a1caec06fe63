package com.mux.stats.sdk.util;

import java.util.Date;

/**
 * Provides the current time in milliseconds since January 1, 1970, midnight UTC.
 */
public class Clock {
  /**
   * Returns the current time in milliseconds.
   */
  public long nowMillis(){
    // Wall-clock time, so it can jump if the device clock is changed.
    return new Date().getTime();
  }

} // class Clock
