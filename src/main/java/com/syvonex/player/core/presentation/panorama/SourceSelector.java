/*
 * Decides, for one Event, which MediaSource to play for each StreamType and records whether each
 * one exists. refreshSources runs from the constructor and from setEvent. It lets updateSources
 * rebuild the sources map, then marks HD, PANORAMIC and HIGHLIGHT available when their entry is
 * non-null. Subclasses change only updateSources. getSourceUrl and isAvailable read availability,
 * while getSource reads sources directly. With useDefaults set, HD and PANORAMIC are replaced by
 * the fixed m3u8 streams no matter what the event holds.
 */
package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.sdk.StreamType;

import java.util.HashMap;
import java.util.Map;

public class SourceSelector implements PresentationEventHandler<Event> {
    private static final MediaSource DEFAULT_HD_SOURCE
            = new MediaSource("https://media.example/stats/stream/cloud_hls/0_hd_hls.m3u8", false);
    private static final MediaSource DEFAULT_PANORAMIC_SOURCE
            = new MediaSource("http://media2.example/demo/index.m3u8", false);
    private static final String TAG = SourceSelector.class.getSimpleName();
    /**
     * Filled by updateSources in this class or a subclass. A value may be null, which means there
     * is no source for that type.
     */
    protected final Map<StreamType, MediaSource> sources = new HashMap<>();
    /**
     * Derived from sources by refreshSources. A missing key reads as unavailable.
     */
    private Map<StreamType, Boolean> available = new HashMap<>();
    private Event event;
    private final boolean useDefaults;

    public SourceSelector(Event event, boolean useDefaults) {
        // Only the constructor rejects null. setEvent accepts null, which empties sources and
        // marks all three types unavailable.
        SystemUtils.checkNotNull(event, "Event can not be null");
        this.event = event;
        this.useDefaults = useDefaults;
        this.refreshSources(event);
    }

    public SourceSelector(Event event) {
        this(event, false);
    }

    protected void updateSources(Event event) {
        if (event == null) {
            sources.clear();
        } else {
            MediaSource source;

            // Each type prefers a non-blank local path, then remote URLs. Highlight has no further
            // fallback and may end up null.
            source = (ValidationUtils.isNotBlank(event.getHighlightLocalPath()))
                    ? (MediaSource.createLocal(event.getHighlightLocalPath()))
                    : (ValidationUtils.isNotBlank(event.getHighlightUrl()))?(MediaSource.createRemote(event.getHighlightUrl())):null;
            sources.put(StreamType.HIGHLIGHT, source);

            // Without any HD path the highlight source is kept for HD
            source = (ValidationUtils.isNotBlank(event.getHdLocalPath()))
                    ? (MediaSource.createLocal(event.getHdLocalPath()))
                    : (ValidationUtils.isNotBlank(event.getHdUrl()))
                    ? (MediaSource.createRemote(event.getHdUrl()))
                    : (ValidationUtils.isNotBlank(event.getHdMp4Url()))
                    ?(MediaSource.createRemote(event.getHdMp4Url()))
                    :(source);

            // The defaults override whatever was resolved, so with useDefaults HD and PANORAMIC
            // are available even for an event with no paths.
            if (this.useDefaults)
                sources.put(StreamType.HD, DEFAULT_HD_SOURCE);
            else
                sources.put(StreamType.HD, source);

            // Panoramic tries the streaming URL before the MP4 URL, the reverse of
            // RemoteSourceSelector. Unlike HD, it never falls back to the highlight source.
            source = (ValidationUtils.isNotBlank(event.getPanoLocalPath()))
                    ? (MediaSource.createLocal(event.getPanoLocalPath()))
                    : (ValidationUtils.isNotBlank(event.getPanoUrl()))
                    ? (MediaSource.createRemote(event.getPanoUrl()))
                    : (ValidationUtils.isNotBlank(event.getPanoMp4Url()))
                    ? (MediaSource.createRemote(event.getPanoMp4Url()))
                    : (null);
            if (this.useDefaults)
                sources.put(StreamType.PANORAMIC, DEFAULT_PANORAMIC_SOURCE);
            else
                sources.put(StreamType.PANORAMIC, source);
        }
    }

    @Override
    public String getSourceUrl(StreamType type) {
        // Checking isAvailable first makes a type with no source return null rather than
        // dereferencing a null MediaSource.
        return isAvailable(type)
                ? getSource(type).url
                : null;
    }

    @Override
    public MediaSource getSource(StreamType type) {
        return sources.get(type);
    }

    @Override
    public boolean isAvailable(StreamType type) {
        Boolean aBoolean = available.get(type);
        // Unboxing a null Boolean would throw, hence the explicit null check.
        return aBoolean != null && aBoolean;
    }

    @Override
    public void setEvent(Event event) {
        this.event = event;
        refreshSources(this.event);
    }

    /**
     * Availability is derived from sources, so updateSources must run before the three puts. For
     * example, with a null event, sources is cleared and all three types become false.
     */
    private void refreshSources(Event event) {
        available.clear();
        updateSources(event);
        available.put(StreamType.HD, sources.get(StreamType.HD) != null);
        available.put(StreamType.PANORAMIC, sources.get(StreamType.PANORAMIC) != null);
        available.put(StreamType.HIGHLIGHT, sources.get(StreamType.HIGHLIGHT) != null);
    }
}
