package com.syvonex.player.core.database.repository;

import android.content.Context;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.core.model.DownloadEntry;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Works with DownloadEntry rows and their cached files. Several methods copy localPath,
 * downloadId, preRollUrl and downloadStatus into a new DownloadEntry and then use the copy. Other
 * fields, such as retryTimes, keep their default values in the copy.
 */
public class PreRollManager {

    private static final String TAG = "d";

    static String getTag() {
        return TAG;
    }

    private Realm realm;

    public PreRollManager(Realm realm) {
        SystemUtils.checkNotNull(realm, "Realm");
        this.realm = realm;
    }

    /**
     * Builds the cache path, for example uniqueId 42 gives cacheDir/preRoll_42.mp4.
     * trimPreRollCache and queryLocalPreRolls filter localPath on the text "preRoll_", so changing
     * the prefix changes what they find.
     */
    public static File getPreRollFile(Context context, Event event) {
        return new File(context.getCacheDir(), "preRoll_" + event.getUniqueId() + ".mp4");
    }

    /**
     * Returns null when event, its media or its preRolls is null, for demo labels, and for any
     * label not listed. Once preRolls is non-null, label must not be null, because a switch on a
     * null enum throws NullPointerException.
     */
    public static String getPreRollUrl(Event event, EventLabel label) {
        String url = null;
        final Event.Media media = event != null ? event.getMedia() : null;
        if (media != null) {
            final Event.Media.PreRolls preRolls = media.getPreRolls();
            if (preRolls != null) {
                switch (label) {
                    // Use Live PreRolls
                    case UPCOMING:
                    case DISCOVER_LIVE_GAMES:
                        url = preRolls.getLive();
                        break;
                    // Use VOD PreRolls
                    case MY_TEAM:
                    case MORE_VIDEOS:
                    case FAVORITE:
                        url = preRolls.getVod();
                        break;
                    // Use CutClip PreRolls
                    case MY_CLIPS:
                    case PERSONAL_HIGHLIGHT:
                    case PERSONAL_HIGHLIGHT_FROM_CLIPS:
                    case REMOTE_CLIPS:
                        url = preRolls.getCutClip();
                        break;
                    // Use Download PreRolls
                    case DOWNLOADED_VIDEOS:
                        url = preRolls.getDownload();
                        break;
                    // Do not play PreRolls for Demo games
                    case DEMO:
                    case DEMO_PERSONAL:
                    case DEMO_DEFAULT:
                        Log.i(TAG, "Skipping preRolls for Demo");
                        break;
                    default:
                        Log.e(TAG, "Undefined event label; Cant play PreRolls; EventLabel = " + event.getEventLabel());
                }
            }
        }
        return url;
    }

    //region Store_TO_DB

    /**
     * Saves the given download entry to the database.
     *
     * @param downloadEntry pre-roll download entry to store
     */
    public void storePreRoll(final DownloadEntry downloadEntry) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(getTag()," UpdateDatabase addPreRollModelToDataBase retryTimes = " + downloadEntry.getRetryTimes() + " downloadID=" + downloadEntry.getDownloadId());
                realm.copyToRealmOrUpdate(downloadEntry);
            }
        });
    }



    /**
     * Removes all cached pre-roll downloads from the downloader, the disc and the database
     * once more than {@code PREROLL_CACHED_FILES_NUMBER} of them are stored.
     *
     * @param downloader download engine instance used to manage downloads
     */
    public void trimPreRollCache(FileDownloader downloader) {
        // With a limit of 5, nothing happens until six or more matching entries exist. At that
        // point every matching entry is removed, not just the extra ones.
        int PREROLL_CACHED_FILES_NUMBER = 5;

        final RealmResults<DownloadEntry> results = realm.where(DownloadEntry.class).beginGroup().contains("localPath", "preRoll_").endGroup().findAll();
        if (results != null && results.size() > PREROLL_CACHED_FILES_NUMBER) {
            for (DownloadEntry downloadItem : results) {
                // Each file is deleted after its downloader.clear call. A failed delete is only logged
                // and the loop goes on.
                downloader.clear(downloadItem.getDownloadId(), downloadItem.getLocalPath());
                File file = new File(downloadItem.getLocalPath());
                if (!file.delete()) {
                    Log.w(TAG, "File was not removed:" + file.getName());
                }
            }

            // results.deleteAllFromRealm() is called once, and only after the loop over every entry has finished.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results.deleteAllFromRealm();
                }
            });
        }

    }
    //endregion

    //region Delete

    /**
     * Deleting preRollModel by path
     */
    public void deletePreRoll(final File file, FileDownloader downloader) {
        // Matching uses the absolute path, so a localPath stored in any other form is not found.
        // Only the first match is used.
        final RealmResults results = realm
                .where(DownloadEntry.class)
                .equalTo("localPath", file.getAbsolutePath())
                .findAll();

        if (results == null || results.isEmpty()) {
            return;
        }
        final DownloadEntry e = (DownloadEntry) results.get(0);

        // The copy is taken before the block runs, and everything after the block reads copy.
        // Inside the block, the log reads e before results.deleteAllFromRealm(); keep that order.
        final DownloadEntry copy = new DownloadEntry();
        copy.setLocalPath(e.getLocalPath());
        copy.setDownloadId(e.getDownloadId());
        copy.setPreRollUrl(e.getPreRollUrl());
        copy.setDownloadStatus(e.getDownloadStatus());

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(getTag(), " Delete executed " + e.getPreRollUrl());
                results.deleteAllFromRealm();
            }
        });


        // downloader.clear is called only when downloader.isServiceConnected() is true. The file is deleted in either
        // case.
        if (downloader.isServiceConnected()) {
            downloader.clear(copy.getDownloadId(), copy.getLocalPath());
        }

        // Remove file from locale disc
        File f = new File(copy.getLocalPath());
        if (!f.delete()) {
            Log.w(TAG, "File was not removed:" + f.getName());
        }
    }

    /**
     * Remove {@link DownloadEntry} from the database by url
     *
     * @param downloader a {@link FileDownloader} instance used to download that file
     * @param url        URL String
     */
    public DownloadEntry deleteUnusedPreRoll(FileDownloader downloader, final String url) {
        // Returns null for a blank url or while a downloaded event still uses the url. Otherwise
        // it returns what takePreRollByUrl gave, which can be null. takePreRollByUrl runs before
        // the localPath check, so an entry with no path is still taken and returned.
        if (ValidationUtils.isNotBlank(url)) {
            if (!hasBoundEvents(url)) {
                DownloadEntry download = takePreRollByUrl(url);
                if (download != null && download.getLocalPath() != null) {

                    if (downloader.isServiceConnected()) {
                        downloader.clear(download.getDownloadId(), download.getLocalPath());
                    }
                    // Remove file from locale disc
                    File f = new File(download.getLocalPath());
                    if (!f.delete()) {
                        Log.w(TAG, "File was not removed:" + f.getName());
                    }
                } else {
                    Log.i(TAG, "File was not removed: localPath == null");
                }
                return download;
            } else {
                Log.i(TAG, " Can't be deleted; PreRollModel still using or not exists");
            }
        }
        return null;
    }

    /**
     * Finds the pre-roll entry for the url, removes it from realm and returns a detached copy.
     *
     * @param preRollUrl url of the pre-roll
     * @return stored data into DownloadEntry model, or null if there is none
     */
    public DownloadEntry takePreRollByUrl(final String preRollUrl) {
        // If several rows share the url, only the first is copied and returned, but results.deleteAllFromRealm() is
        // called on all of them. For example, two rows give one copy back.
        final RealmResults results = realm
                .where(DownloadEntry.class)
                .equalTo("preRollUrl", preRollUrl)
                .findAll();

        if (results.size() < 1) {
            return null;
        }
        final DownloadEntry realmResult = (DownloadEntry) results.get(0);
        final DownloadEntry copy = new DownloadEntry();
        copy.setLocalPath(realmResult.getLocalPath());
        copy.setDownloadId(realmResult.getDownloadId());
        copy.setPreRollUrl(realmResult.getPreRollUrl());
        copy.setDownloadStatus(realmResult.getDownloadStatus());

        // Remove preRollDB from DB
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(getTag(), " Delete executed " + preRollUrl);
                results.deleteAllFromRealm();
            }
        });

        return copy;
    }

    //endregion

    //region Query DB
    public RealmResults<DownloadEntry> queryPreRollsByUrl(final String preRollUrl) {
        Log.d(TAG, " getPreRollModelFromDataBase preRollUrl = " + preRollUrl);
        return realm.where(DownloadEntry.class).equalTo("preRollUrl", preRollUrl).findAll();
    }

    /**
     * downloadStatus values used in this class: 2 is queried as failed, 1 as downloading, and
     * readPath returns localPath only for 0.
     */
    public RealmResults<DownloadEntry> queryFailedDownloads() {
        return realm.where(DownloadEntry.class).equalTo("downloadStatus", 2).findAll();
    }
    public RealmResults<DownloadEntry> queryDownloadingPreRolls() {
        return realm.where(DownloadEntry.class).equalTo("downloadStatus", 1).findAll();
    }

    /**
     * Returns the local path where file was downloaded for {@code url} or url if not downloaded
     *
     * @param url pre-roll url
     * @return path to file or url, or null if the url is blank
     */
    public String getLocalPathForUrl(String url) {
        // A blank url gives null, and no entry gives url itself. An entry with status 0 gives its
        // localPath, and any other status gives url. When there are duplicates, the first entry
        // decides, after an error is logged.
        if (!ValidationUtils.isNotBlank(url)) {
            return null;
        }
        RealmResults realmResults = queryPreRollsByUrl(url);
        Log.d(TAG, " getPreRollModelFromDataBase(url) realmResults.size() = " + realmResults.size());
        if (realmResults.size() > 1) {
            Log.e(TAG, "Error occures; PreRollModel has duplicate ");
        }

        return (null == realmResults)
                ? url
                : (realmResults.size() < 1)
                ? url
                : readPath((DownloadEntry) realmResults.get(0), url);
    }



    private String readPath(DownloadEntry model, String url) {
        if (model.getDownloadStatus() == 0) {
            return model.getLocalPath();
        }
        return url;
    }

    public RealmResults<DownloadEntry> queryLocalPreRolls(String preRollUrl) {
        Log.d(TAG, " getPreRollModelFromDataBase preRollUrl = " + preRollUrl);
        return realm.where(DownloadEntry.class).
                equalTo("preRollUrl", preRollUrl).
                beginGroup().not().contains("localPath", "preRoll_").
                endGroup().findAll();
    }

    /**
     * Checks whether any downloaded event references the given pre-roll url
     *
     * @param url pre-roll download url
     * @return true if at least one downloaded event uses the url, false otherwise
     */
    public boolean hasBoundEvents(String url) {
        // Only events labelled DOWNLOADED_VIDEOS count, matched on
        // eventMeta.preRolls.downloadUrl. A single such event makes this return true.
        List<EventModel> eventModelList = realm.where(EventModel.class).equalTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue()).equalTo("eventMeta.preRolls.downloadUrl", url).findAll();

        boolean isBoundObjectsEmpty = (eventModelList.size() != 0);
        Log.d(TAG, "hasBindObjects eventModelList = " + eventModelList.size());
        return isBoundObjectsEmpty;
    }

    /**
     * Remove all files related to pre-rolls from the file system and unregister them in the database
     *
     * @param downloader download engine instance used to manage downloads.
     */
    public void clearAllFiles(FileDownloader downloader) {
        // downloader.clearAllTaskData() runs before any row or file is touched. detachAllPreRolls then runs
        // before the file loop, so a failed delete is only logged and never retried.
        downloader.clearAllTaskData();

        // Remove data from the database
        List<DownloadEntry> list = detachAllPreRolls();

        if (list.size() < 1) {
            Log.i(TAG, "No loaded files");
        } else {
            for (DownloadEntry model : list) {
                if (model.getLocalPath() == null) {
                    continue;
                }
                File f = new File(model.getLocalPath());
                if (!f.delete()) {
                    Log.w(TAG, "File was not removed:" + f.getName());
                }
            }
        }

    }

    /**
     * Copies all pre-roll entries out of realm and deletes them from the database
     *
     * @return detached copies of the deleted entries
     */
    private List<DownloadEntry> detachAllPreRolls() {
        // Copies every DownloadEntry, not only those whose path contains "preRoll_". The copies
        // are made before results.deleteAllFromRealm() is called, and the LinkedList keeps the query order.
        final RealmResults results = realm
                .where(DownloadEntry.class)
                .findAll();

        List<DownloadEntry> detachedResults = new LinkedList<>();
        for (Object item : results) {
            DownloadEntry res = (DownloadEntry) item;
            DownloadEntry copy = new DownloadEntry();
            copy.setLocalPath(res.getLocalPath());
            copy.setDownloadId(res.getDownloadId());
            copy.setPreRollUrl(res.getPreRollUrl());
            copy.setDownloadStatus(res.getDownloadStatus());
            detachedResults.add(copy);
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                results.deleteAllFromRealm();
            }
        });
        return detachedResults;
    }
}
