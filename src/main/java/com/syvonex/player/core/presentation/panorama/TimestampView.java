/*
 * View hook that TimestampPresenter calls with the play mode and either a received or a fallback
 * timestamp.
 */
package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.sdk.StreamType;

public interface TimestampView extends BaseView {
    void showTimestamp(StreamType playMode, long timestamp);
}
