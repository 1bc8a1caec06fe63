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

  /**
   * Every setter skips null and leaves any earlier value in place.
   */
  public void setSourceTime(Long sourceTime) {
    if (sourceTime != null) {
      values.put("psoti", sourceTime.toString());
    }
  }

  public void setSourceWidth(Integer sourceWidth) {
    if (sourceWidth != null) {
      values.put("psowd", sourceWidth.toString());
    }
  }

  public void setSourceHeight(Integer sourceHeight) {
    if (sourceHeight != null) {
      values.put("psoht", sourceHeight.toString());
    }
  }

  public void setPlayerWidth(Integer playerWidth) {
    if (playerWidth != null) {
      values.put("pwd", playerWidth.toString());
    }
  }

  public void setPlayerHeight(Integer playerHeight) {
    if (playerHeight != null) {
      values.put("pht", playerHeight.toString());
    }
  }

  public void setPlayerIsFullscreen(Boolean playerIsFullscreen) {
    if (playerIsFullscreen != null) {
      values.put("pisfs", playerIsFullscreen.toString());
    }
  }

}
