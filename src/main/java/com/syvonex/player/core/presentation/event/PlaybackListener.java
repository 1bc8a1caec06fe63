/*
 * View callback with one argument-free hook, onReady, and no result.
 */
package com.syvonex.player.core.presentation.event;

import com.syvonex.player.core.presentation.BaseView;

public interface PlaybackListener extends BaseView {
    void onReady();
}
