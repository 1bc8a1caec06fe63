/*
 * Records two clip downloads in the app's download store, marks one as finished, then removes both
 * with LocalClipDeleter and checks what each removal did. Every stage opens its own
 * DownloadRepository from one RealmProvider and calls clearDownloads before the next stage opens
 * one. The DownloadManager2 here only records the ids it is asked to cancel, so the test can tell
 * a cancelled download from a deleted file.
 */
package com.syvonex.player.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.RealmProvider;
import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.clips.LocalClipDeleter;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.database.repository.DownloadRepository;
import com.syvonex.player.core.model.CachedItem;
import com.syvonex.player.core.presentation.download.DownloadManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

/** A clip download is recorded, finished and removed through the app's download store. */
@RunWith(RobolectricTestRunner.class)
public class RealmClipStoreTest {

    /**
     * Ids passed to cancel, in call order; the final check expects exactly [43].
     */
    private final List<Long> cancelled = new ArrayList<>();
    /**
     * enqueue answers 0 for any request; only cancel has an effect the test looks at.
     */
    private final DownloadManager2 downloads = new DownloadManager2() {
        @Override
        public long enqueue(String url, String storagePath, String fileName) {
            return 0;
        }

        @Override
        public void cancel(long id) {
            cancelled.add(id);
        }
    };

    /**
     * Stores the clip id as the title and the download id as the timestamp. The later lookups by
     * download id and by clip id find the record through these two fields.
     */
    private static void record(DownloadRepository store, String clipId, long downloadId) {
        CachedItem download = new CachedItem();
        download.setTitle(clipId);
        download.setTimestamp(downloadId);
        store.saveDownload(download);
    }

    @Test
    public void clipDownloadIsFinishedOnceAndRemovedWithItsFile() throws IOException {
        // The Realm instance from CoreFixture.realm() is closed at once, before RealmDbHelper's
        // config is read.
        CoreFixture.realm().close();
        RealmProvider provider = new RealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "test");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip-1.mp4");
        // Passes if the file already exists or is created now; it fails only if creation fails.
        assertTrue(file.exists() || file.createNewFile());

        // as PersonalClipDownloadPresenter records downloads 42 and 43
        DownloadRepository store = provider.openRepository();
        record(store, "clip-1", 42L);
        record(store, "clip-2", 43L);
        store.clearDownloads();

        // as DownloadingActivity rewrites download 42 once its file is there
        store = provider.openRepository();
        // The finished record keeps the same title, so updateDownload replaces "clip-1". It takes
        // the file path as its subtitle and timestamp 0, so download id 42 no longer finds it.
        CachedItem finished = new CachedItem();
        finished.setSubtitle(file.getAbsolutePath());
        finished.setTimestamp(0L);
        finished.setTitle(store.findDownloadByDownloadId(42L).getTitle());
        store.updateDownload(finished);
        // Still two records: the update replaced clip-1 instead of adding a third.
        assertEquals(2, store.getAllDownloads().size());
        assertNull(store.findDownloadByDownloadId(42L));
        assertEquals(file.getAbsolutePath(), store.findDownloadById("clip-1").getSubtitle());
        store.clearDownloads();

        // removing a finished download deletes its file; removing a running one cancels it
        new LocalClipDeleter(Schedulers.immediate(), Schedulers.immediate(), "clip-1", provider::openRepository, downloads)
                .subscribe(new TestSubscriber<>());
        // clip-2 still carries download id 43 and no file, so its removal goes to cancel. Both
        // deleters run on Schedulers.immediate, so all work is done before the checks below.
        new LocalClipDeleter(Schedulers.immediate(), Schedulers.immediate(), "clip-2", provider::openRepository, downloads)
                .subscribe(new TestSubscriber<>());
        assertFalse(file.exists());
        assertEquals(List.of(43L), cancelled);
        store = provider.openRepository();
        assertTrue(store.getAllDownloads().isEmpty());
        store.clearDownloads();
    }
}
