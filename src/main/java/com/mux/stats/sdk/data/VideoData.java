/*
 * Collects descriptive video fields as strings under short keys in the inherited map. Each setter
 * writes only when its argument is non-null and replaces any earlier value, so passing null keeps
 * the old entry rather than clearing it.
 */
package com.mux.stats.sdk.data;

/**
 * Video data for the Video view
 */
public class VideoData extends DataMap {

  public void setVideoIsLive(Boolean videoIsLive) {
    if (videoIsLive != null) {
      // Boolean.toString stores exactly "true" or "false".
      values.put("visli", videoIsLive.toString());
    }
  }

  public void setVideoDuration(Long videoDuration) {
    if (videoDuration != null) {
      // The Long is stored as decimal text, e.g. 90000 becomes "90000"; no unit is applied or
      // checked here.
      values.put("vdu", videoDuration.toString());
    }
  }

  public void setVideoContentType(String videoContentType) {
    if (videoContentType != null) {
      // Strings are stored as given, including empty strings; only null is skipped.
      values.put("vctty", videoContentType);
    }
  }

  public void setVideoSeries(String videoSeries) {
    if (videoSeries != null) {
      values.put("vsrs", videoSeries);
    }
  }

  public void setVideoStreamType(String videoStreamType) {
    if (videoStreamType != null) {
      values.put("vstty", videoStreamType);
    }
  }

  public void setVideoId(String videoId) {
    if (videoId != null) {
      values.put("vid", videoId);
    }
  }

  public void setVideoSourceResolution(String videoSourceResolution) {
    if (videoSourceResolution != null) {
      values.put("vsr", videoSourceResolution);
    }
  }

  public void setVideoSourceMimeType(String videoSourceMimeType) {
    if (videoSourceMimeType != null) {
      values.put("vsmty", videoSourceMimeType);
    }
  }

  public void setVideoTitle(String videoTitle) {
    if (videoTitle != null) {
      values.put("vtt", videoTitle);
    }
  }

  public void setVideoVariantId(String videoVariantId) {
    if (videoVariantId != null) {
      values.put("vvaid", videoVariantId);
    }
  }

   public void setVideoVariantName(String videoVariantName) {
    if (videoVariantName != null) {
      values.put("vvanm", videoVariantName);
    }
  }

}
