/*
 * Deletes a personal clip: first its repository row, then its HD file and thumbnail on disk, and
 * then it emits the clip id. Both deletions run inside doOnNext, so they happen when the
 * observable is subscribed, not when it is built. A parent folder left empty by a deleted file is
 * removed too.
 */
package com.syvonex.player.core.clips;

import android.util.Log;

import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.UseCase;

import java.io.File;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

public class PersonalClipDeleter extends UseCase {
    public static final String TAG = "h";

    private final PersonalClip clip;
    private final Supplier<PersonalClipRepository> cache;

    public PersonalClipDeleter(Scheduler subscribeOn, Scheduler observeOn, PersonalClip clip, Supplier<PersonalClipRepository> cache) {
        super(subscribeOn, observeOn);

        this.clip = clip;
        this.cache = cache;
    }

    @Override
    protected Observable<String> buildObservable() {
        return Observable.just(clip).doOnNext(new Action1<PersonalClip>() {
            @Override
            public void call(PersonalClip personalClip) {

                deleteClip(personalClip);

            }


            public void deleteClip(PersonalClip personalClip) {

                // The repository is closed in finally, so a failing deleteClip still releases it,
                // and the exception then skips the file deletion.
                PersonalClipRepository cache = PersonalClipDeleter.this.cache.get();
                try {
                    cache.deleteClip(clip.getClipId());
                } finally {
                    cache.close();
                }

                deleteEventFiles(clip);

            }
        }).map(new Func1<PersonalClip, String>() {
            @Override
            public String call(PersonalClip personalClip) {
                return personalClip.getClipId();
            }
        });
    }

    /**
     * A PersonalClip is passed in here, so it is an Event; only the HD URL and the thumbnail path
     * are removed.
     */
    private void deleteEventFiles(Event event) {
        if (event.getHdUrl() != null) {
            deleteFile(event.getHdUrl());
        }

        deleteFile(event.getThumbnailPath());

    }

    private void deleteFile(String file) {
        if (file != null) {
            File subEventFile = new File(file);
            File parentFile = subEventFile.getParentFile();
            // One log line covers both a missing file and a failed delete.
            if (!subEventFile.exists() || !subEventFile.delete()) {
                Log.d(TAG, "File was not removed:" + subEventFile.getName());
            }

            if (parentFile.exists()) {
                // listFiles returns null for a non-directory or an I/O error; only an existing
                // directory with zero entries is removed, so folders still holding other files
                // stay.
                if (parentFile.listFiles() != null && parentFile.listFiles().length == 0) {
                    Log.d(TAG, "deleteFile: parent file is deleted:" + parentFile.getName() + ". Result:" + parentFile.delete());
                }
            }

        }
    }
}
