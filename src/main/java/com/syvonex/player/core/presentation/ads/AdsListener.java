/*
 * Callbacks through which AdPresenter delivers loaded ads or an error message.
 */
package com.syvonex.player.core.presentation.ads;

import com.syvonex.player.core.presentation.model.ad.Ad;

import java.util.List;

public interface AdsListener {

    void onAdsLoaded(List<Ad> ads);

    void onAdsError(String errorMessage);
}
