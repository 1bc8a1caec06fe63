// Stand-in for com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider (IMA SDK): not
// served by any registry here. Only passed along; the stand-in never asks it for progress.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
}
