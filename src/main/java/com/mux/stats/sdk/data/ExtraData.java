/*
 * Stores extra playback measurements as strings under short keys in the inherited concurrent map,
 * so they merge and read like any other container. Each setter turns a non-null number or string
 * into text and overwrites any earlier value under its key. A null argument leaves the map
 * unchanged, so no setter can clear a key. The two getters reverse this for watch time and user
 * time by parsing the stored text back to a Long.
 */
package com.mux.stats.sdk.data;

public class ExtraData extends DataMap {
  public Long getWatchTime() {
    String watchTime = values.get("xwati");
    if (watchTime == null) {
      return null;
    }
    // Throws NumberFormatException if the stored text is not a whole decimal number, which can
    // happen when this key arrived through merge rather than setWatchTime; for example "1500"
    // parses to 1500L.
    return Long.parseLong(watchTime);
  }

  public void setMaxAdaptiveDope(Double maxAdaptiveDope) {
    if (maxAdaptiveDope != null) {
      // Double.toString writes large values in exponent form, e.g. 12345678.0 becomes
      // "1.2345678E7", so anything reading this key must accept that notation.
      values.put("xmadope", maxAdaptiveDope.toString());
    }
  }

  public void setRecommendationCount(Integer recommendationCount) {
    if (recommendationCount != null) {
      values.put("xreco", recommendationCount.toString());
    }
  }

  public void setMaxSkipTime(Long maxSkipTime) {
    if (maxSkipTime != null) {
      values.put("xmaskti", maxSkipTime.toString());
    }
  }

  public void setCustomId(String customId) {
    if (customId != null) {
      values.put("xid", customId);
    }
  }

   public void setMaxAdaptiveUpperBound(Double maxAdaptiveUpperBound) {
    if (maxAdaptiveUpperBound != null) {
      values.put("xmauppe", maxAdaptiveUpperBound.toString());
    }
  }

  public void setSkipCount(Integer skipCount) {
    if (skipCount != null) {
      values.put("xskco", skipCount.toString());
    }
  }

  public void setRebufferDuration(Long rebufferDuration) {
    if (rebufferDuration != null) {
      values.put("xredu", rebufferDuration.toString());
    }
  }

  public Long getUserTime() {
    String userTime = values.get("uti");
    if (userTime == null) {
      return null;
    }
    // Same parsing rule as getWatchTime; unlike the other keys in this class, this key has no
    // leading x.
    return Long.parseLong(userTime);
  }

  public void setRefreshQuality(Double refreshQuality) {
    if (refreshQuality != null) {
      values.put("xrefq", refreshQuality.toString());
    }
  }

  public void setSequenceNumber(Integer sequenceNumber) {
    if (sequenceNumber != null) {
      values.put("xsqno", sequenceNumber.toString());
    }
  }

  public void setSkipDuration(Long skipDuration) {
    if (skipDuration != null) {
      values.put("xskdu", skipDuration.toString());
    }
  }

  public void setRepeatRate(Double repeatRate) {
    if (repeatRate != null) {
      values.put("xrepe", repeatRate.toString());
    }
  }

  public void setTimeToFirstFrame(Long timeToFirstFrame) {
    if (timeToFirstFrame != null) {
      values.put("xtitofifr", timeToFirstFrame.toString());
    }
  }

  public void setTotalDowngrade(Double totalDowngrade) {
    if (totalDowngrade != null) {
      values.put("xtldg", totalDowngrade.toString());
    }
  }

  public void setTotalCompletionTime(Long totalCompletionTime) {
    if (totalCompletionTime != null) {
      values.put("xtlctpbti", totalCompletionTime.toString());
    }
  }

  public void setTotalUpgrade(Double totalUpgrade) {
    if (totalUpgrade != null) {
      values.put("xtlug", totalUpgrade.toString());
    }
  }

  public void setWatchTime(Long watchTime) {
    if (watchTime != null) {
      values.put("xwati", watchTime.toString());
    }
  }

  public void setUserTime(Long userTime) {
    if (userTime != null) {
      values.put("uti", userTime.toString());
    }
  }

}
