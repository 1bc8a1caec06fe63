/*
 * Downloads one stream type of an event through the system DownloadManager and reports the start
 * to analytics. The owner sets the play mode and, optionally, a callback, then calls onAttach.
 * onAttach asks the permission checker for the stream's URL and enqueues a request into a
 * per-event folder under Movies. It records the download in the event cache and posts the
 * DOWNLOADED_VIDEOS label on the default EventBus. Analytics properties come either from the
 * supplied JSON provider or, without one, from the event plus its club name, which a ClubPresenter
 * fetches and hands back through this object's ClubView methods.
 */
package com.syvonex.player.core.presentation.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.analytics.MixpanelHelper;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.clubs.ClubPresenter;
import com.syvonex.player.core.presentation.clubs.ClubView;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.panorama.PresentationEventHandler;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDownloadTask implements Presenter, ClubView {
    private final String TAG = EventDownloadTask.class.getSimpleName();
    private final ExceptionLogger tracker;
    private final Settings fileCache;
    private final Realm realm;
    private final Event event;
    private final DownloadManager downloadManager;
    private final FileNameResolver fileNameResolver;
    private final ServiceLocator dataSource;

    /**
     * Optional; when the downloader sets it, the club-path analytics are handed to it and an
     * enqueue failure is reported through onDownloadStarted.
     */
    private EventDownloader.DownloadCallback callback;
    private final PresentationEventHandler<Event> permissionChecker;
    private JsonSupplier extraProvider;
    private StreamType playMode;
    /**
     * Built in the no-provider branch of enqueueDownload, then extended with ClubName in
     * trackDownload, which runs later from the club lookup.
     */
    private JSONObject downloadMetadata;
    /**
     * Id returned by enqueue; it is also saved with the club name in settings by both analytics
     * paths.
     */
    private long downloadId;
    private String downloadUrl;

    public EventDownloadTask(ServiceLocator serviceLocator, Event event, FileNameResolver fileNameResolver, JsonSupplier extraProvider, Settings settings, Realm realm, PresentationEventHandler<Event> permissionChecker) {
        this.fileCache = settings;
        this.realm = realm;
        this.dataSource = serviceLocator;
        this.tracker = serviceLocator.getExceptionLogger();
        this.extraProvider = extraProvider;
        this.downloadManager = serviceLocator.getDownloadManager();
        this.event = event;
        this.fileNameResolver = fileNameResolver;
        this.permissionChecker = permissionChecker;
    }

    public void setPlayMode(StreamType playMode) {
        this.playMode = playMode;
    }

    public void setCallback(EventDownloader.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showClub(ClubEntity club) {
        if (club != null && club.getAttributes() != null) {
            trackDownload(club.getAttributes().getName());
        } else {
            trackDownload(null);
        }
    }

    @Override
    public void showEmpty() {
        trackDownload(null);
    }

    @Override
    public void showError(String error) {
        Log.e(TAG, error);
    }

    @Override
    public void showClubWithExtra(ClubEntity entity, Object extra) {

    }

    @Override
    public void onAttach() {
        downloadUrl = permissionChecker.getSourceUrl(playMode);
        onClubResolved(downloadUrl);
    }

    @Override
    public void onDetach() {
    }

    // Reads the destination chosen by the request through its private field.
    private File resolveDestination(DownloadManager.Request request) {
        try {
            final Field field = DownloadManager.Request.class.getDeclaredField("mDestinationUri");
            field.setAccessible(true);
            final Uri uri = (Uri) field.get(request);
            return new File(uri.getPath());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onClubResolved(String downloadUrl) {
        enqueueDownload();
    }

    /**
     * Finishes the club-path analytics: a null name becomes "Undefined", the download id is saved
     * under that name, and ClubName is added to the properties built earlier. With a callback set,
     * the properties go to onDownloadProgress so the downloader can send one combined event;
     * otherwise they are tracked here as DownloadVideoStarted.
     */
    private void trackDownload(String clubName) {
        if (clubName == null) {
            clubName = "Undefined";
        }
        MixpanelHelper.INSTANCE.saveMixpanelId(fileCache, clubName, downloadId);
        downloadMetadata = new MixpanelPropertyBuilder(tracker, downloadMetadata)
                .putStringOrDefault("ClubName", clubName)
                .getProperties();

        if (callback != null) {
                callback.onDownloadProgress(playMode, downloadMetadata);
            } else {
                dataSource.getAnalytics().track("DownloadVideoStarted", downloadMetadata);
        }
    }

    private void enqueueDownload() {
        try {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // new URL throws MalformedURLException on a bad URL, which the catch below handles
            // before anything is enqueued.
            final String fileName = fileNameResolver.resolve(new URL(downloadUrl));
            // The Movies directory must exist before the destination is set; the request targets
            // Movies/Syvonex/<uniqueId>/<fileName>.
            SystemUtils.getMoviesDirectory().mkdirs();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES,
                    "Syvonex" + File.separator +
                            event.getUniqueId() + File.separator + fileName);

            // The download is hidden from the system Downloads list, and its notification shows
            // while running and stays after completion.
            request.setVisibleInDownloadsUi(false);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadId = downloadManager.enqueue(request);
            // When the request's destination can't be read back, the path is rebuilt as
            // <moviesDirectory>/<uniqueId>/<fileName>.
            File destination = resolveDestination(request);
            if (destination == null) {
                destination = new File(SystemUtils.getMoviesDirectory(), event.getUniqueId() + File.separator + fileName);
            }
            // Creates the per-event folder so the file recorded in the cache has an existing
            // parent.
            destination.getParentFile().mkdirs();
            // Marks the event as loaded with its file, download id and stream type right after
            // enqueueing, not on completion.
            new EventCache(realm).markLoaded(event, destination, downloadId, playMode);

            // Provider path: the properties are complete at once and are always tracked here, even
            // when a callback is set. The club name is read back from them and stays "Undefined"
            // when absent.
            if (extraProvider != null) {
                JSONObject fallbackObject = extraProvider.get();
                JSONObject originalCustomData = new MixpanelPropertyBuilder(tracker, fallbackObject)
                        .putStringOrDefault("SportType", event.getSportType().getName())
                        .putStringOrDefault("EventType", event.getEventType().getName())
                        .putStringOrDefault("Permission", event.getPermission().getName())
                        .getProperties();

                // Adds the stream-type properties for playMode on top of the provider's data.
                JSONObject customData = MixpanelHelper.INSTANCE.buildStreamTypeProperties(playMode, new MixpanelPropertyBuilder(tracker, originalCustomData));
                dataSource.getAnalytics().track("DownloadVideoStarted", customData);
                String clubName = "Undefined";
                try {
                    clubName = customData.getString("ClubName");
                } catch (JSONException ignored) {
                }
                MixpanelHelper.INSTANCE.saveMixpanelId(fileCache, clubName, downloadId);
            } else {
                // No provider: properties come from the event, and ClubName is added later by the
                // ClubPresenter calling showClub, showEmpty or showError here. showError only
                // logs, so in that case no analytics are sent.
                downloadMetadata = new MixpanelPropertyBuilder(tracker)
                        .putStringOrDefault("EventName", event.getName())
                        .putAll(MixpanelHelper.INSTANCE.buildEventProperties(tracker, event))
                        .putStringOrDefault("SportType", event.getSportType().getName())
                        .putStringOrDefault("EventType", event.getEventType().getName())
                        .putStringOrDefault("Permission", event.getPermission().getName())
                        .getProperties();

                downloadMetadata = MixpanelHelper.INSTANCE.buildStreamTypeProperties(playMode, new MixpanelPropertyBuilder(tracker, downloadMetadata));
                ServiceLocator component = SyvonexApplicationCore.getInstance().getComponent();
                new ClubPresenter(this, component, event.getClubId()).onAttach();
            }
            // Posted on both paths, so subscribers to this label are notified once a download has
            // been enqueued.
            org.greenrobot.eventbus.EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);
        } catch (MalformedURLException | RuntimeException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDownloadStarted(playMode);
            }
        }
    }

    /**
     * Supplies base analytics properties; when present it replaces the club lookup.
     */
    public interface JsonSupplier {
        JSONObject get();
    }

    /**
     * Maps the download URL to the file name used in the destination path.
     */
    public interface FileNameResolver {
        String resolve(URL url);
    }
}
