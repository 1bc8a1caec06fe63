package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.sdk.StreamType;

/**
 * Gives the media source of each stream type for the event it was set with.
 */
public interface PresentationEventHandler<T> {
    String getSourceUrl(StreamType type);

    MediaSource getSource(StreamType type);

    boolean isAvailable(StreamType type);

    void setEvent(T event);
}
