package com.mux.stats.sdk.data;

/**
 * The player's own state, carried by every playback event.
 */
public class PlayerData2 extends DataMap {
  /**
   * The playhead of the source in milliseconds, or null when unset.
   */
  public Long getSourceTime() {
    String sourceTime = values.get("psoti");
    if (sourceTime == null) {
      return null;
    }
    return Long.parseLong(sourceTime);
  }

}
