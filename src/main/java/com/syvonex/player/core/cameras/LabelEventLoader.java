/*
 * Builds an observable that, on each subscription, opens the default Realm and checks stored
 * download records against the system DownloadManager and the files on disk. It then emits one
 * list of events for the configured label and completes. Checking can delete or move records. When
 * it does, or a record throws IllegalStateException, the reloadRequired field makes the do-while
 * loop drop what it has collected and run the whole pass again. checkDownloadStatus,
 * removeMissingFiles and fixDownload all set or return that shared flag from inside the loop. The
 * Realm is closed in the finally block whether the pass succeeds or fails.
 */
package com.syvonex.player.core.cameras;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.syvonex.player.core.TimeConstants;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Func0;
import rx.Observable;
import rx.Subscriber;

public class LabelEventLoader extends UseCase {

    public static final String TAG = "f";

    public final EventLabel label;
    public final String matchId;

    private ServiceLocator session;
    private final DownloadManager downloadManager;
    /**
     * Set by the checking steps when stored records changed; while true, the do-while loop runs
     * another pass, first resetting it to false and clearing outItems.
     */
    private boolean reloadRequired = false;
    /**
     * Kept in a field so the finally block can close it; reassigned on every subscription.
     */
    private Realm realm;
    /**
     * When non-null it takes precedence over matchId in queryEvents, which then filters by label
     * and club.
     */
    public String ownerId;

    public LabelEventLoader(EventLabel label, ServiceLocator session, String ownerId, String matchId) {
        super(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread());
        this.label = label;
        this.ownerId = ownerId;
        this.matchId = matchId;
        this.downloadManager = session.getDownloadManager();
        this.session = session;
    }

    @Override
    public Observable<List<Event>> buildObservable() {
        // defer creates a new create-observable per subscriber, so each subscription repeats the
        // whole load and checking pass.
        return Observable.defer(new Func0() {
            @Override
            public Observable<List<Event>> call() {
                Log.d(TAG, "Defer.Call. Thread: " + Thread.currentThread().getId());

                return Observable.create(new Observable.OnSubscribe<List<Event>>() {
                    @Override
                    public void call(Subscriber<? super List<Event>> subscriber) {
                        Log.d(TAG, "Create.Call Thread: " + Thread.currentThread().getId());

                        final List<Event> outItems = new ArrayList<>();
                        try {
                            // Opened on the subscribing thread, since a Realm instance and its
                            // results may only be used on the thread that opened them.
                            realm = Realm.getDefaultInstance();
                            Log.d("Realm","Realm opened in:" + LabelEventLoader.this + ". Thread:" + Thread.currentThread().getId());

                            final EventCache eventCache = new EventCache(realm);

                            do {
                                // On a repeated pass, the previous pass's results are dropped so
                                // no event is added twice.
                                if (reloadRequired) {
                                    reloadRequired = false;
                                    outItems.clear();
                                }

                                RealmResults<EventModel> events = null;
                                // Clip labels check MY_CLIPS records, other non-upcoming labels
                                // check DOWNLOADED_VIDEOS records, and upcoming labels skip
                                // checking because events stays null.
                                if (EventCache.isClipLabel(label)) {
                                    events = eventCache.queryByLabel(EventLabel.MY_CLIPS);
                                } else if (!EventCache.isUpcomingLabel(label)) {
                                    events = eventCache.queryByLabel(EventLabel.DOWNLOADED_VIDEOS);
                                }

                                if (events != null && events.size() > 0) {
                                    for (int i = 0; i < events.size(); i++) {
                                        EventModel model = events.get(i);
                                        try {
                                            // A downloaded record with a non-zero downloadId is
                                            // checked against DownloadManager; with a zero id only
                                            // its files on disk are checked. Records of other
                                            // labels lose their download when a set HD or
                                            // panoramic path points to a missing file.
                                            if (EventCache.isDownloadedLabel(EventLabel.Companion.fromString(model.getEventLabel()))) {
                                                long downloadId = model.getDownloadId();

                                                if (downloadId != 0L) {
                                                    // False only for a DownloadManager status this class
                                                    // does not handle; the record is then left
                                                    // unchanged.
                                                    if (!checkDownloadStatus(model, eventCache, downloadId, LabelEventLoader.this.downloadManager)) {
                                                        Log.e(TAG, "Unexpected issue. Cant proper handle event downloading ");
                                                    }
                                                } else {
                                                    // removeMissingFiles returns the current flag when
                                                    // it changes nothing, so a true set by an earlier
                                                    // record in this pass survives.
                                                    reloadRequired = removeMissingFiles(eventCache, model);
                                                }
                                            } else if ((model.getHdLocalPath() != null) && !new File(model.getHdLocalPath()).exists()) {
                                                eventCache.deleteDownload(model);
                                            } else if ((model.getPanoLocalPath() != null) && !new File(model.getPanoLocalPath()).exists()) {
                                                eventCache.deleteDownload(model);
                                            }
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            // An IllegalStateException from one record triggers a
                                            // new pass instead of failing the subscription.
                                            reloadRequired = true;
                                        }
                                    }
                                }
                                // Events are collected only once a pass finishes without changing
                                // any stored record.
                                if (!reloadRequired) {
                                    for (EventModel model : queryEvents(eventCache)) {
                                        Event event = EventMapper.INSTANCE.fromModel(model);
                                        if (event != null) {
                                            if (event.getEventLabel() == EventLabel.DOWNLOADED_VIDEOS) {
                                                // Looks up the HD, panoramic and highlight part
                                                // records that share this event's unique id.
                                                EventModel hdEvent = eventCache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.HD));
                                                EventModel panoEvent = eventCache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.PANORAMIC));
                                                EventModel highlightEvent = eventCache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.HIGHLIGHT));
                                                // Events whose parts are still being downloaded are left out
                                                if (event.getDownloadId() == 0 || ((hdEvent == null || hdEvent.getDownloadId() != 0L) && (panoEvent == null || panoEvent.getDownloadId() != 0L) && (highlightEvent == null || highlightEvent.getDownloadId() != 0L))) {
                                                    // Reached when the event's own download id is 0, or
                                                    // when each part record is either absent or has a
                                                    // non-zero download id; for example, event id 7 with
                                                    // an HD part whose id is 0 is skipped.
                                                    event.setDownloaded(true);

                                                    // Sum of the lengths of whichever local files are
                                                    // set; File.length() gives 0 for a missing file, so
                                                    // a 300-byte HD file plus a missing panoramic file
                                                    // gives 300.
                                                    long fileSize = 0;
                                                    if (event.getHdLocalPath() != null) {
                                                        fileSize += new File(event.getHdLocalPath()).length();
                                                    }
                                                    if (event.getPanoLocalPath() != null) {
                                                        fileSize += new File(event.getPanoLocalPath()).length();
                                                    }
                                                    if (event.getHighlightLocalPath() != null) {
                                                        fileSize += new File(event.getHighlightLocalPath()).length();
                                                    }
                                                    event.setFileSize(fileSize);
                                                } else {
                                                    // The event is not added to outItems.
                                                    continue;
                                                }
                                            } else if (!EventCache.isUpcomingLabel(label) && !EventCache.isClipLabel(label)) {
                                                // Only non-download events of labels that are
                                                // neither upcoming nor clip have local data merged
                                                // in.
                                                eventCache.mergeRemoteWithLocal(event);
                                            }
                                            outItems.add(event);
                                        }
                                    }
                                }
                            } while (reloadRequired);


                            // Emits exactly one list, then completes; any exception above goes to
                            // onError instead.
                            subscriber.onNext(outItems);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        } finally {
                            // Runs on both the success and the error path. The isClosed() check guards
                            // the close.
                            if (realm != null && !realm.isClosed()) {
                                realm.close();
                                Log.d("Realm","Realm closed in:" + LabelEventLoader.this + ". Thread:" + Thread.currentThread().getId());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Selects a branch by downloadType 0, 1 or 2, and each of these ends in removeMissingFiles, so
     * the result is whether that changed the record. Any other type is logged and returns false,
     * which callers assign to reloadRequired.
     */
    private boolean fixDownload(EventCache eventCache, EventModel model) {
        switch (model.getDownloadType()){
            case 0:
                if (model.getHdLocalPath() != null) {
                    return removeMissingFiles(eventCache, model);
                } else {
                    return removeMissingFiles(eventCache, model);
                }
            case 1:
                if (model.getPanoLocalPath() != null) {
                    return removeMissingFiles(eventCache, model);
                } else {
                    return removeMissingFiles(eventCache, model);
                }
            case 2:
                if (model.getHighlightLocalPath() != null) {
                    return removeMissingFiles(eventCache, model);
                } else {
                    return removeMissingFiles(eventCache, model);
                }
            default:
                Log.e(TAG, "Wrong download type = " + model.getDownloadType());
                return false;
        }
    }

    /**
     * Upcoming and live-game labels first delete records older than now minus LONG_CACHE_TIMEOUT,
     * so expired entries never reach the list. The filter is then chosen in order: owner, then
     * matchId, then the label alone.
     */
    private RealmResults<EventModel> queryEvents(EventCache eventCache) {
        if (EventLabel.UPCOMING == label || EventLabel.DISCOVER_LIVE_GAMES == label) {
            eventCache.deleteExpiredByLabel(label, new Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.LONG_CACHE_TIMEOUT));
        }
        if (ownerId != null) {
            return eventCache.queryByLabelAndClub(label, ownerId);
        } else if (matchId != null) {
            return eventCache.searchEvents(label, matchId);
        } else {
            return eventCache.queryByLabel(label);
        }
    }

    /**
     * Checks the three local paths: a set path whose file is gone marks that part for removal, and
     * a null path counts as absent. If all three files are missing, or all three paths are null,
     * the record is deleted. Otherwise the first missing part, in the order panoramic, HD,
     * highlight, is moved using state. Example: HD exists, panoramic missing and highlight null
     * give state 0 and moveDownload(model, 1, 0). Returns true when the record changed, otherwise
     * the current reloadRequired.
     */
    private boolean removeMissingFiles(EventCache eventCache, EventModel model) {
        boolean removeHdPart = false;
        boolean removePanoPart = false;
        boolean notExistedHdPath = false;
        boolean notExistedPanoPath = false;
        boolean removeHighlightPart = false;
        boolean notExistedHighlightPath  = false;
        // Index of the last part (0 = HD, 1 = panoramic, 2 = highlight) whose file still exists
        int state = -1;

        if (model.getHdLocalPath() != null) {
            if (!new File(model.getHdLocalPath()).exists()) {
                removeHdPart = true;
            } else {
                state = 0;
            }
        } else {
            notExistedHdPath = true;
        }

        if (model.getPanoLocalPath() != null) {
            if (!new File(model.getPanoLocalPath()).exists()) {
                removePanoPart = true;
            } else {
                state = 1;
            }
        } else {
            notExistedPanoPath = true;
        }

        if (model.getHighlightLocalPath() != null) {
            if (!new File(model.getHighlightLocalPath()).exists()) {
                removeHighlightPart = true;
            } else {
                state = 2;
            }
        } else {
            notExistedHighlightPath = true;
        }

        Log.d(TAG, " removeNonExistedFiles removeHdPart=" + removeHdPart + " removePanoPart=" + removePanoPart + " notExistedHdPath=" + notExistedHdPath + " notExistedPanoPath=" + notExistedPanoPath);

        if (removeHdPart && removePanoPart && removeHighlightPart) {
            eventCache.deleteDownload(model);
            return true;
        } else if (removePanoPart){
            eventCache.moveDownload(model, 1, state);
            return true;
        } else if (removeHdPart){
            eventCache.moveDownload(model, 0, state);
            return true;
        } else if (removeHighlightPart){
            eventCache.moveDownload(model, 2, state);
            return true;
        } else if (notExistedHdPath && notExistedPanoPath && notExistedHighlightPath){
            eventCache.deleteDownload(model);
            return true;
        }

        return reloadRequired;
    }

    /**
     * Queries DownloadManager for this id and acts on its status. A failed status, a successful
     * download that cannot be opened, or a missing row sends the record to fixDownload; paused,
     * pending and running leave it alone. Returns false only for an unhandled status; otherwise it
     * returns true and reports the outcome through reloadRequired.
     */
    private boolean checkDownloadStatus(EventModel model, EventCache eventCache, long downloadId, DownloadManager downloadManager) {
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if(c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int state = c.getInt(columnIndex);

                switch (state) {
                    case DownloadManager.STATUS_FAILED:
                        reloadRequired = fixDownload(eventCache, model);
                        break;

                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        // Download still in progress, nothing to do yet
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (downloadManager.getUriForDownloadedFile(downloadId) != null) {
                            try {
                                // Opening and at once closing the descriptor only checks that the
                                // file is still there; a deleted file raises FileNotFoundException
                                // below.
                                ParcelFileDescriptor fd = downloadManager.openDownloadedFile(downloadId);
                                try {
                                    fd.close();
                                } catch (IOException ignored) {
                                }
                                eventCache.trackDownloadFinished(session.getAnalytics(), session.getExceptionLogger(), downloadId, session.getSettings());
                                // A finished download changes stored state, so the whole pass runs
                                // again.
                                reloadRequired = true;
                            } catch (FileNotFoundException e) {
                                reloadRequired = fixDownload(eventCache, model);
                                Log.i(TAG, "File with eventDownloadId = " + downloadId + " was deleted");
                            } catch (SecurityException e) {
                                reloadRequired = fixDownload(eventCache, model);
                                // When fixDownload changed nothing, the download is still recorded
                                // as finished.
                                if (!reloadRequired) {
                                    eventCache.trackDownloadFinished(session.getAnalytics(), session.getExceptionLogger(), downloadId, session.getSettings());
                                }
                                Log.i(TAG, "Unexpected SecurityException occurred = " + downloadId);
                            }
                        } else {
                            reloadRequired = fixDownload(eventCache, model);
                        }

                        break;
                    default:
                        Log.e(TAG, "Unsupported state occures. DownloadManger.state=" + state);
                        return false;
                }
            } else {
                // DownloadManager has no row for this id, so the record is checked against the
                // files on disk.
                reloadRequired = fixDownload(eventCache, model);
            }
        } finally {
            // The cursor is closed on every path, including the early return for an unhandled
            // status.
            if (c != null) {
                c.close();
            }
        }

        return true;
    }
}
