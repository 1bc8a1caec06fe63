/*
 * Deletes a cut clip on the server and, once that call emits, removes the same clip from the local
 * personal-clip repository and emits its id. If the server call fails, the error ends the stream
 * before the local row is touched.
 */
package com.syvonex.player.core.clips;

import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

public class ClipRemover extends ApiUseCase<ClipsApi> {
    public final String clipId;
    private final Supplier<PersonalClipRepository> cache;

    public ClipRemover(Scheduler subscribeOn, Scheduler observeOn, ClipsApi clipsApi, String clipId, Supplier<PersonalClipRepository> cache) {
        super(subscribeOn, observeOn, clipsApi);
        this.clipId = clipId;
        this.cache = cache;
    }

    @Override
    protected Observable buildObservable() {
        return service.deleteCutClip(clipId)
                .map(new Func1<Void, String>() {
            @Override
            public String call(Void aVoid) {
                // A repository is obtained for each emission and closed in finally, so it is
                // closed even when deleteClip throws.
                PersonalClipRepository cache = ClipRemover.this.cache.get();
                try {
                    cache.deleteClip(clipId);
                } finally {
                    cache.close();
                }
                return clipId;
            }
        });
    }


}
