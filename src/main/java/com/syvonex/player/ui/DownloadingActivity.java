/*
 * Activity base that holds a Realm for its lifetime and handles DownloadManager completion
 * broadcasts by updating cached event and download records and notifying the user. onCreate
 * registers with EventBus, opens Realm and registers the receiver, and onDestroy reverses these
 * steps. For each broadcast the receiver queries the download's status. A failure shows a toast, a
 * success records the finish through EventCache, and both post DOWNLOADED_VIDEOS on EventBus. A
 * Tag2 event finishes the activity.
 */
package com.syvonex.player.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.model.CachedItem;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.database.repository.DownloadRepository;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.error.Tag2;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.c.RealmClipStore;

import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import syvonex.socialgoal.R;

@SuppressLint("Registered")
public class DownloadingActivity extends NetworkAwareActivity {

    /**
     * Owned by this activity: opened in onCreate and closed in onDestroy. Subclasses read it
     * through getRealm.
     */
    protected Realm realm;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadCompleteReceiver;
    private static final String TAG = "d";

    static String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        try {
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        } catch (RealmMigrationNeededException e) {
            Log.e(TAG, "Realm need migration");
            Realm.deleteRealm(SyvonexApplication.getInstance2().getRealmConfig());
            appComponent.getAuthStorage().clearAccessToken();
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        }


        // Kept for the receiver, which resolves the file URI and the status of each finished
        // download.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A missing extra gives id 0, and the query below then filters on 0.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // If the query returns null, nothing else is done for this broadcast.
                    if (cursor == null) {
                        return;
                    }
                    // An empty cursor, meaning an unknown id, skips every status branch but is
                    // still closed below.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        String path = null;
                        switch (status) {
                            case DownloadManager.STATUS_FAILED:
                                // The message names the event when the cached EventModel has a
                                // name. Otherwise the generic failure text is used, and if Realm
                                // is open but the event is missing or unnamed, its download record
                                // is removed.
                                String message = null;

                                if (realm != null && !realm.isClosed()) {
                                    EventModel eventModel = new EventCache(realm).findByDownloadId(downloadId);
                                    if (eventModel != null && eventModel.getName() != null) {
                                        message = getString(R.string.error_event_downloading_failed_name, eventModel.getName());
                                    } else {
                                        removeDownload(downloadId);
                                    }
                                }
                                if (message == null) {
                                    message = getString(R.string.error_event_downloading_failed);
                                }

                                // Posted even when Realm is closed, so subscribers always learn
                                // that the downloaded videos changed.
                                EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);
                                messenger.showText(message, Toast.LENGTH_SHORT, 1);
                                break;

                            case DownloadManager.STATUS_SUCCESSFUL:
                                // On success nothing happens unless DownloadManager resolved a URI
                                // for the file and Realm is still open.
                                if (uri != null && realm != null && !realm.isClosed()) {
                                    try {
                                        // path is the local file path from COLUMN_LOCAL_URI; if
                                        // the column is missing, path stays null and processing
                                        // continues.
                                        path = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }

                                    EventCache eventCache = new EventCache(realm);
                                    Settings prefs = appComponent.getSettings();

                                    // Looked up first: tracking the finish clears the record's download id.
                                    EventModel eventModel = eventCache.findByDownloadId(downloadId);
                                    eventCache.trackDownloadFinished(appComponent.getAnalytics(), dataStore, downloadId, prefs);

                                    // When no event matches the id, the path goes to
                                    // recordDownloadFailure instead of a toast.
                                    if (eventModel != null) {
                                        String message2 = context.getString(R.string.message_event_downloading_completed, eventModel.getName());
                                        messenger.showText(message2, Toast.LENGTH_SHORT, 0);
                                    } else {
                                        recordDownloadFailure(downloadId, path);
                                    }

                                    EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);
                                }
                                break;

                            // In-progress states need no action.
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                break;

                            default:
                                Log.e(getLogTag(), "Unsupported state occures. DownloadManger.state=" + cursor.getInt(columnIndex));
                                break;
                        }

                    }
                    cursor.close();
                }
            }
        };


        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reverses onCreate in turn: EventBus, then the receiver, then the messenger and Realm.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(downloadCompleteReceiver);
        messenger.dismiss();

        // The guard keeps a Realm that was already closed from being closed again.
        if (!realm.isClosed()) {
            Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
            realm.close();
        }
    }

    public Realm getRealm() {
        return realm;
    }


    /**
     * A Tag2 event on the default EventBus finishes every registered instance of this activity.
     */
    @Subscribe
    public void logOut(Tag2 bus) {
        Log.d(TAG, "LogOut. Class:" + getClass().getSimpleName());
        finish();
    }

    /**
     * Deletes the stored download record matching downloadId, if one exists. It is used when a
     * failed download has no named event.
     */
    private void removeDownload(long downloadId) {
        DownloadRepository eventCache = new RealmClipStore(realm, TAG);
        CachedItem fromDatabase = eventCache.findDownloadByDownloadId(downloadId);
        if (fromDatabase != null) {
            eventCache.deleteDownload(fromDatabase);
        }
    }

    /**
     * If a record exists for downloadId, this saves a new CachedItem with that record's title, the
     * given path as subtitle and a zero timestamp, then posts the item on EventBus.
     */
    private void recordDownloadFailure(long downloadId, String path) {
        DownloadRepository eventCache = new RealmClipStore(realm, TAG);
        CachedItem fromDatabase = eventCache.findDownloadByDownloadId(downloadId);
        if (fromDatabase != null) {
            CachedItem cachedItem = new CachedItem();
            cachedItem.setSubtitle(path);
            cachedItem.setTimestamp(0L);
            cachedItem.setTitle(fromDatabase.getTitle());
            eventCache.updateDownload(cachedItem);
            EventBus.getDefault().post(cachedItem);
        }
    }
}
