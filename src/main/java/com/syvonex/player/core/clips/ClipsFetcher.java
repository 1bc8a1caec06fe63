/*
 * Static pass-throughs to the clips API: one queries cut clips with a map of request parameters,
 * and the other fetches cut clips from a given URL.
 */
package com.syvonex.player.core.clips;

import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.api.model.events.ClipsEntity;

import java.util.Map;

import rx.Observable;

public class ClipsFetcher {
    public static Observable<ClipsEntity> fetchClips(ClipsApi service, Map<String, String> params) {
        return service.getCutClips(params);
    }

    public static Observable<ClipsEntity> fetchClipById(ClipsApi service, String next) {
        return service.getCutClipsByUrl(next);
    }

}
