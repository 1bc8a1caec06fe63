/*
 * Sends a CutClipData to the clips API to create a cut clip and returns the API's observable
 * unchanged. The subscribe and observe schedulers are supplied by the caller.
 */
package com.syvonex.player.core.clips;

import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.Scheduler;

public class CutClipUseCase extends ApiUseCase<ClipsApi> {
    private final CutClipData cutClip;

    public CutClipUseCase(Scheduler subscribeOn, Scheduler observeOn, ClipsApi clipsApi, CutClipData cutClip) {
        super(subscribeOn, observeOn, clipsApi);
        this.cutClip = cutClip;
    }

    @Override
    protected Observable buildObservable() {
        return service.createCutClip(cutClip);
    }
}
