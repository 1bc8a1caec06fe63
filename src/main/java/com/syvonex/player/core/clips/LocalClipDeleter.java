/*
 * Removes one downloaded item, found by clip id, from the download repository, first deleting its
 * file or cancelling its download. The work runs while buildObservable is being called, not on
 * subscription; the returned observable only emits the clip id.
 */
package com.syvonex.player.core.clips;

import android.util.Log;

import com.syvonex.player.core.model.CachedItem;
import com.syvonex.player.core.database.repository.DownloadRepository;
import com.syvonex.player.core.presentation.download.DownloadManager2;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.UseCase;

import java.io.File;

import rx.Observable;
import rx.Scheduler;

/**
 * Removes a downloaded clip from local system and cache.
 */
public class LocalClipDeleter extends UseCase {
    public static final String TAG = "g";
    private final Supplier<DownloadRepository> cache;
    public final String clipId;
    private final DownloadManager2 downloadTracker;

    public LocalClipDeleter(Scheduler subscribeOn, Scheduler observeOn, String clipId, Supplier<DownloadRepository> cache, DownloadManager2 downloadTracker) {
        super(subscribeOn, observeOn);
        this.clipId = clipId;
        this.cache = cache;
        this.downloadTracker = downloadTracker;
    }

    @Override
    protected Observable<String> buildObservable() {
        // One repository instance serves both lookup and delete, and clearDownloads in finally
        // runs even if either of them throws.
        final DownloadRepository cache = this.cache.get();
        try {
            CachedItem cachedItem = cache.findDownloadById(clipId);

            // An unknown clip id changes nothing, but the id is still emitted.
            if (cachedItem != null) {

                // With a zero timestamp, the path from getSubtitle is deleted as a file; otherwise
                // the timestamp is passed to DownloadManager2.cancel.
                if (cachedItem.getTimestamp() == 0L) {
                    // delete returns false when the file is absent, so only an actual removal is
                    // logged.
                    if (new File(cachedItem.getSubtitle()).delete()) {
                        Log.d(TAG, "buildUseCaseObservable: local file for clip:" + clipId + " has been successfully removed.");
                    }

                } else {
                    downloadTracker.cancel(cachedItem.getTimestamp());
                }

                cache.deleteDownload(cachedItem);
            }
        } finally {
            cache.clearDownloads();
        }


        return Observable.just(clipId);
    }


}
