/*
 * Variant of SourceSelector that fills in only remote sources and ignores local paths. It prefers
 * MP4 URLs and rejects URLs that EventCache reports as HLS.
 */
package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

public class RemoteSourceSelector extends SourceSelector {

    public RemoteSourceSelector(Event event) {
        super(event);
    }

    /**
     * The base constructor already runs this override through refreshSources, so it must not
     * depend on any field of this subclass.
     */
    @Override
    protected void updateSources(Event event) {
        if (event == null) {
            sources.clear();
        } else {
            MediaSource remoteSource;


            // A non-null MP4 URL wins. Otherwise the plain HD URL is used unless it is null or
            // HLS, and in that case HD is stored as null and refreshSources marks it unavailable.
            // Only null is tested here, so an empty URL still yields a source.
            remoteSource = (event.getHdMp4Url() == null)
                    ? (event.getHdUrl() == null || EventCache.isHlsUrl(event.getHdUrl())?null:MediaSource.createRemote(event.getHdUrl()))
                    : (MediaSource.createRemote(event.getHdMp4Url()));
            sources.put(StreamType.HD, remoteSource);

            remoteSource = event.getPanoMp4Url() == null
                    ? (event.getPanoUrl() == null || EventCache.isHlsUrl(event.getPanoUrl())?null:MediaSource.createRemote(event.getPanoUrl()))
                    : MediaSource.createRemote(event.getPanoMp4Url());
            sources.put(StreamType.PANORAMIC, remoteSource);

            // Highlight has no MP4 alternative, so an HLS highlight URL leaves highlight
            // unavailable.
            remoteSource = (event.getHighlightUrl() == null || EventCache.isHlsUrl(event.getHighlightUrl()))?null:MediaSource.createRemote(event.getHighlightUrl());
            sources.put(StreamType.HIGHLIGHT, remoteSource);
        }
    }
}
