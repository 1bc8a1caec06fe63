/*
 * Coordinates downloading an event's streams from a fragment. startEventDownload creates one
 * EventDownloadTask for the given stream type, or for HD, panoramic and highlight when the type is
 * null, and skips types the permission checker reports as unavailable. It can also create a
 * pre-roll downloader, then checks the external-storage write permission. If the permission is
 * granted, startDownload runs at once; otherwise a request goes out and onPermissionResult, which
 * must receive the host's results, later starts or cancels. downloadsPending counts the tasks
 * expected to report, so several tasks can share one callback that sends a single analytics event.
 */
package com.syvonex.player.core.presentation.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.Resources2;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.analytics.PlayerTypes;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.panorama.PresentationEventHandler;
import com.syvonex.player.core.presentation.permission.PermissionHost;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.net.URL;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class EventDownloader {
    private static final String TAG = "e";
    /**
     * Request code matched in onPermissionResult; results carrying any other code return false.
     */
    private final int REQUEST_CODE_STORAGE = 101;
    private final Settings settings;
    private final Realm realm;
    private Fragment fragment;

    /**
     * Filled by createTask and drained by startDownload or cancelAll, so each task is attached at
     * most once.
     */
    private Queue<EventDownloadTask> tasks = new ConcurrentLinkedQueue<>();
    private Context context;
    private EventDownloadTask.JsonSupplier jsonSupplier;
    private Event event;
    /**
     * Expected number of task reports: startEventDownload sets it to 1 or 3, createTask lowers it
     * for each unavailable type, and cancelAll sets it to 0. Example: no play mode with panoramic
     * unavailable gives 3 - 1 = 2.
     */
    private volatile int downloadsPending;
    /**
     * Latest properties handed back by a task; tracked once the shared callback's count reaches
     * zero.
     */
    private JSONObject downloadResult;
    private PreRollDownloader.NotificationProvider notificationProvider;
    private PreRollDownloader preRollDownloader;
    private ServiceLocator serviceLocator;
    /**
     * Permission last checked, looked up by name in the permission results.
     */
    private String permission;
    private EventActionListener listener;
    private PermissionHost permissionHost;

    public EventDownloader(ServiceLocator serviceLocator, Fragment fragment, Realm realm, Settings settings, EventDownloadTask.JsonSupplier jsonSupplier, PreRollDownloader.NotificationProvider notificationProvider) {
        this.context = fragment.getContext().getApplicationContext();
        this.fragment = fragment;
        this.realm = realm;
        this.settings = settings;
        this.jsonSupplier = jsonSupplier;
        this.notificationProvider = notificationProvider;
        this.serviceLocator = serviceLocator;
    }

    /**
     * Drops queued tasks without starting them and forgets the permission host.
     */
    public void stop() {
        cancelAll();
        permissionHost = null;
    }

    /**
     * The event must already be set by startEventDownload, since the toast uses its name.
     */
    public void startDownload() {
        if (context != null) {
            final String message = context.getString(Resources2.Strings.message_event_downloading_started, event.getName());
            SyvonexApplicationCore.getInstance().getComponent().getToastProvider().showText(message, Toast.LENGTH_SHORT, 0);
        }

        // With several streams the analytics event is sent once, after every task has reported back.
        if (downloadsPending > 1) {
            // remaining is copied from downloadsPending when the callback is created, and each
            // report, success or failure, lowers it by one. Example with two tasks: the first
            // report leaves 1, and the second reaches 0 and triggers tracking.
            DownloadCallback callback = new DownloadCallback() {
                private int remaining = downloadsPending;

                @Override
                public void onDownloadStarted(StreamType type) {
                    // Failure path: it also notifies the listener, and tracking at zero uses
                    // whatever properties an earlier task left in downloadResult, if any.
                    if (listener != null) {
                        listener.onEventDownloadStarted(event);
                    }
                    remaining--;
                    if (remaining == 0) {
                        if (downloadResult != null) {
                            serviceLocator.getAnalytics().track("DownloadVideoStarted", downloadResult);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(StreamType streamType, JSONObject result) {
                    // The last report marks the combined properties with the ALL stream type
                    // before tracking.
                    remaining--;
                    downloadResult = result;
                    if (remaining == 0) {
                        if (downloadResult != null) {
                            downloadResult = new MixpanelPropertyBuilder(serviceLocator.getExceptionLogger(), downloadResult)
                                    .putStringOrDefault("StreamType", PlayerTypes.StreamType.ALL.toString())
                                    .getProperties();

                            serviceLocator.getAnalytics().track("DownloadVideoStarted", downloadResult);
                        }
                    }
                }
            };
            // With a single task no callback is set, so that task tracks its own analytics.
            for (EventDownloadTask downloadTask : tasks) {
                downloadTask.setCallback(callback);
            }
        }
        if (!tasks.isEmpty()) {
            // poll removes each task before attaching it, so a second startDownload finds the
            // queue empty.
            while (!tasks.isEmpty()) {
                tasks.poll().onAttach();
            }
            // Pre-roll starts only if at least one stream task was queued.
            if (preRollDownloader != null) {
                preRollDownloader.onAttach();
            }
        }

        // Called even when no task was queued; the enqueued downloads keep running in the
        // DownloadManager.
        if (listener != null) {
            listener.onEventDownloadFinished(event);
        }
    }

    /**
     * Returns true only for this downloader's request code when its permission is among the
     * results. A grant starts the download and a denial clears the tasks; grantResults is read at
     * the same index as permissions.
     */
    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            int index = Arrays.asList(permissions).indexOf(permission);
            if (index != -1) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    cancelAll();
                }
                return true;
            }
        }
        return false;
    }

    public void setListener(EventActionListener listener){
        this.listener = listener;
    }

    public void startEventDownload(Event event, StreamType playMode, PresentationEventHandler<Event> permissionChecker) {
        // The context comes from the fragment at construction; without it nothing is queued.
        if (context == null) {
            Log.e(TAG, " Context == null; Cant start downloading");
            return;
        }
        this.event = event;

        // A given mode queues one task; an unrecognised mode logs and queues none, yet the
        // permission check below still runs.
        if (playMode != null) {
            downloadsPending = 1;
            switch (playMode) {
                case HD:
                    createTask(serviceLocator, StreamType.HD, permissionChecker);
                    break;
                case PANORAMIC:
                    createTask(serviceLocator, StreamType.PANORAMIC, permissionChecker);
                    break;
                case HIGHLIGHT:
                    createTask(serviceLocator, StreamType.HIGHLIGHT, permissionChecker);
                    break;
                default:
                    Log.e(TAG, "Unknown  PlayMode; PlayMode = " + playMode.name());
                    break;
            }
        } else {
            downloadsPending = 3;
            createTask(serviceLocator, StreamType.HD, permissionChecker);
            createTask(serviceLocator, StreamType.PANORAMIC, permissionChecker);
            createTask(serviceLocator, StreamType.HIGHLIGHT, permissionChecker);
        }

        if (notificationProvider != null) {
            // Pre-roll files go to the app-private pre_roll_video directory.
            String preRollPath = context.getDir("pre_roll_video", Context.MODE_PRIVATE).getPath();
            preRollDownloader = new PreRollDownloader(notificationProvider, preRollPath, new PreRollManager(realm), event);
        }
        // Either starts the download now or defers it to onPermissionResult.
        checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Unavailable types lower downloadsPending so the shared callback's count matches the tasks
     * actually queued.
     */
    private void createTask(ServiceLocator serviceLocator, StreamType playMode, PresentationEventHandler<Event> permissionChecker) {
        if (permissionChecker.isAvailable(playMode)) {
            EventDownloadTask eventDownloadTask = new EventDownloadTask(serviceLocator, event, new EventDownloadTask.FileNameResolver() {
                @Override
                public String resolve(URL url) {
                    // The file name is the last path segment: "/v/e1/hd.mp4" gives "hd.mp4", and a
                    // path ending in '/' gives an empty name.
                    String urlpath = url.getPath();
                    return urlpath.substring(urlpath.lastIndexOf('/') + 1);
                }
            }, jsonSupplier, settings, realm, permissionChecker);
            eventDownloadTask.setPlayMode(playMode);
            tasks.add(eventDownloadTask);
        } else {
            downloadsPending--;
        }
    }

    private void cancelAll() {
        downloadsPending = 0;
        while (!tasks.isEmpty()) {
            tasks.poll().onDetach();
        }
    }


    private boolean checkPermission(Context context, String permission) {
        this.permission = permission;
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // A set permission host makes the request in preference to the fragment; with neither,
            // nothing is asked and the tasks wait.
            if (permissionHost != null) {
                permissionHost.requestPermissions(new String[]{permission}, REQUEST_CODE_STORAGE);
            } else if (fragment != null) {
                fragment.requestPermissions(new String[]{permission} ,REQUEST_CODE_STORAGE);
            }
            return false;
        } else {
            startDownload();
            return true;
        }
    }

    /**
     * Per-task reports: onDownloadStarted is called when enqueueing fails, and onDownloadProgress
     * delivers the finished club-path properties.
     */
    public interface DownloadCallback {
        void onDownloadStarted(StreamType type);

        void onDownloadProgress(StreamType streamType, JSONObject result);
    }
}
