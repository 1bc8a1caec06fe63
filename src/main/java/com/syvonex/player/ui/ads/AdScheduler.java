/*
 * Fires each ad once as playback passes its time offset. onPosition picks the first ad whose
 * offset lies within the threshold of the position. When that ad's distance grows compared with
 * the previous measurement, the listener is told, and the ad is marked as fired until the position
 * leaves its window.
 */
package com.syvonex.player.ui.ads;

import com.syvonex.player.core.presentation.model.ad.Ad;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdScheduler {

  private static final long DEFAULT_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(30);

  private final List<Ad> ads;
  private final AdDueListener controller;
  private final long thresholdMs;
  private long lastDiff = -1;
  private Ad firedAd;

  public interface AdDueListener {

    void onAdDue(Ad ad);
  }

  public AdScheduler(final List<Ad> ads,
      final AdDueListener controller, final long playbackThresholdMs) {
    this.ads = ads;
    this.controller = controller;
    this.thresholdMs = playbackThresholdMs;
  }

  public AdScheduler(final List<Ad> ads, final AdDueListener controller) {
    this(ads, controller, DEFAULT_THRESHOLD_MS);
  }

  public void onPosition(final long position) {
    for (Ad ad : ads) {
      final long diff = Math.abs(ad.timeOffset - position);
      if (diff < thresholdMs) {
        if (ad != firedAd) {
          notifyIfPassed(ad, diff);
          lastDiff = ad == firedAd ? -1 : diff;
        }
        break;
      } else if (ad == firedAd) {
        firedAd = null;
      }
    }
  }

  private void notifyIfPassed(final Ad ad, final long diff) {
    // Example: with an offset of 60000, positions 59000 and 61000 both give a diff of 1000, so
    // nothing fires; 61500 gives 1500, which is more than 1000, so the ad fires.
    if (lastDiff != -1 && diff > lastDiff) {
      this.controller.onAdDue(ad);
      this.lastDiff = -1;
      this.firedAd = ad;
    }
  }
}
