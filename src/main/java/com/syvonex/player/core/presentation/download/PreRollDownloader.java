/*
 * Keeps pre-roll videos on local storage by recording each download as a DownloadEntry through
 * PreRollManager and running the transfers through FileDownloader. onAttach looks up the event's
 * pre-roll URL and then does one of three things: resumes the recorded download, reuses a file
 * already stored under that URL by renaming it to a fresh timestamped name, or starts a new
 * download. resumeDownloads retries every entry the manager reports as failed. startDownloadTask
 * binds the downloader service, starts the task in the foreground with a notification and stores
 * the entry. The task listener then writes each outcome back through updateDatabase, which leaves
 * the foreground state once no entry is still downloading.
 */
package com.syvonex.player.core.presentation.download;

import android.app.Notification;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.core.model.DownloadEntry;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.ValidationUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class PreRollDownloader implements Presenter {
    private static final String TAG = "g";

    /**
     * Directory that buildFilePath puts in front of every file name, so every path handed to
     * startDownloadTask lies directly inside it.
     */
    private final String downloadDir;

    /**
     * Binds the service, creates tasks, answers status queries and controls the foreground state;
     * it can be injected through the five-argument constructor, otherwise the library's shared
     * instance is used.
     */
    private final FileDownloader fileDownloader;

    /**
     * Source of the pre-roll URL in onAttach; it is null when the object is built with the
     * three-argument constructor.
     */
    private Event event;
    /**
     * Manager over the caller's Realm, used by onAttach's first lookup, by resumeDownloads and by
     * the bind callback; the other Realm work opens its own instance.
     */
    private PreRollManager preRollManager;
    private NotificationProvider notificationProvider;
    /**
     * Set by each startDownloadTask call; the connect listener reads this field when the callback
     * fires, so it sees whatever a later call has stored by then.
     */
    private Notification notification;

    /**
     * Uses the library's shared FileDownloader instance.
     */
    public PreRollDownloader(NotificationProvider notificationProvider, String downloadDir, PreRollManager preRollManager, Event event) {
        this(notificationProvider, downloadDir, preRollManager, event, FileDownloader.getImpl());
    }

    public PreRollDownloader(NotificationProvider notificationProvider, String downloadDir, PreRollManager preRollManager, Event event, FileDownloader fileDownloader) {
        this.event = event;
        this.preRollManager = preRollManager;
        this.downloadDir = downloadDir;
        this.fileDownloader = fileDownloader;
        this.notificationProvider = notificationProvider;
    }

    /**
     * Leaves event null, so the object only suits callers of resumeDownloads, since onAttach reads
     * the event.
     */
    public PreRollDownloader(NotificationProvider notificationProvider, String downloadDir, PreRollManager preRollManager) {
        this(notificationProvider, downloadDir, preRollManager, null);
    }

    /**
     * Plain concatenation: for a downloadDir of /data/pre and a filename of 123.mp4 the result is
     * /data/pre/123.mp4.
     */
    public String buildFilePath(String filename) {
        return downloadDir + File.separator + filename;
    }

    /**
     * Hands each failed entry to resumeDownload, which decides from the downloader's live status
     * whether to restart it.
     */
    public void resumeDownloads() {
        RealmResults<DownloadEntry> failedDownloads = preRollManager.queryFailedDownloads();
        if (failedDownloads != null && failedDownloads.size() > 0) {
            for (DownloadEntry downloadEntry : failedDownloads) {
                resumeDownload(downloadEntry);
            }
        }
    }

    @Override
    public void onAttach() {
        // A blank or missing URL ends the call before any lookup or download.
        final String url = PreRollManager.getPreRollUrl(event, EventLabel.DOWNLOADED_VIDEOS);
        if (!ValidationUtils.isNotBlank(url)) {
            Log.i(TAG, "Nothing to download; Url == null");
            return;
        }
        // The name is the current time in milliseconds plus everything from the URL's last dot, so
        // at time 123456 a URL ending in clip.mp4 gives 123456.mp4.
        String filename = String.valueOf(System.currentTimeMillis()) + url.substring(url.lastIndexOf('.'));

        RealmResults<DownloadEntry> localPreRolls = preRollManager.queryLocalPreRolls(url);
        boolean preRollExists = localPreRolls != null && localPreRolls.size() != 0;
        if (preRollExists) {
            // Exactly one record for the URL: a stored status of -1 starts a fresh download with
            // the retry count reset to 0, and any other status goes through resumeDownload.
            if (localPreRolls.size() == 1) {
                DownloadEntry preRollModel = localPreRolls.get(0);
                if (preRollModel.getStatus() == -1) {
                    Log.w(TAG, "Download status error; Trying reload pre roll again");
                    startDownloadTask(url, filename, 1, 0);
                } else {
                    resumeDownload(preRollModel);
                }
            } else {
                // More than one record for the same URL is treated as a broken state and aborts
                // onAttach with an exception.
                Log.i(TAG, "PreRoll " + url + " already exists; Skipping download");
                throw new IllegalStateException("Multiple entries PreRollModel in database for one URL");
            }
        } else {
            // No local pre-roll was found, so look for any stored record under this URL and try to
            // reuse its file before downloading.
            boolean localPreRollsExists = false;
            Realm realm = null;
            try {
                // A Realm of its own is opened here and closed in the finally block, separate from
                // the one behind the preRollManager field.
                realm = Realm.getDefaultInstance();
                Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

                // This local manager shadows the field for the rest of the block.
                PreRollManager preRollManager = new PreRollManager(realm);
                RealmResults<DownloadEntry> localPreRolls2 = preRollManager.queryPreRollsByUrl(url);
                localPreRollsExists = localPreRolls2 != null && !localPreRolls2.isEmpty();
                if (localPreRollsExists) {
                    DownloadEntry restoredItem = localPreRolls2.get(0);
                    // The first match's fields are copied into a new DownloadEntry, so the path
                    // change is made on that object and not on the query result.
                    DownloadEntry preRollModel = new DownloadEntry(restoredItem.getUrl(),
                            restoredItem.getPath(),
                            restoredItem.getDownloadId(),
                            restoredItem.getStatus(),
                            restoredItem.getRetryTimes());

                    File oldFile = new File(preRollModel.getPath());
                    String nextFileName = buildFilePath(filename);
                    File newFile = new File(nextFileName);
                    // A successful rename moves the existing file onto the new timestamped path;
                    // if the rename fails, the flag is cleared and a normal download starts
                    // instead.
                    if (oldFile.renameTo(newFile)) {
                        preRollModel.setPath(newFile.getAbsolutePath());

                        // The old record is deleted first, and then the copy holding the new
                        // absolute path is stored.
                        preRollManager.deletePreRoll(oldFile, fileDownloader);
                        preRollManager.storePreRoll(preRollModel);
                    } else {
                        localPreRollsExists = false;
                    }
                }

            } finally {
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                    Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                }
            }
            // загрузка запускается уже после закрытия realm
            if (!localPreRollsExists) {
                // Reached when there was no stored record or its file could not be renamed.
                startDownloadTask(url, filename, 1, 0);
            }
        }
    }

    @Override
    public void onDetach() {
    }

    /**
     * Returns null when no provider was supplied, which makes startDownloadTask give up.
     */
    private Notification createNotification() {
        if (notificationProvider == null) {
            return null;
        }
        return notificationProvider.provideNotification();
    }

    /**
     * Restarts a recorded download only when the downloader reports one of two statuses; every
     * other status just logs.
     */
    private void resumeDownload(DownloadEntry item) {
        final byte status = fileDownloader.getStatus(item.getDownloadId(), item.getPath());
        switch (status) {
            // -3 is the status the log below labels as completed, so the file is kept as it is.
            case -3:
                Log.d(TAG, "Skipping downloading; PreRoll " + item.getUrl() + " already exists; " + "FileDownloadStatus.completed; ");
                break;
            // These statuses are treated as a download already under way, and nothing is started.
            case 1:
            case 2:
            case 3:
            case 6:
            case 10:
                Log.d(TAG, "PreRoll " + item.getUrl() + " already exists; Skipping download;");
                break;
            // -1 and 0 restart the same file name with the retry count raised by one.
            case -1:
            case 0:
                String path = item.getPath();
                // Takes the part after the last slash, for example 123.mp4 from /data/pre/123.mp4;
                // startDownloadTask then rebuilds the full path from downloadDir.
                String filename = path.substring(path.lastIndexOf('/') + 1);
                Log.d(TAG, " restart downloading path = " + item.getPath() + " fileName=" + filename);
                startDownloadTask(item.getUrl(), filename, 1, item.getRetryTimes() + 1);
                break;
            default:
                Log.w(TAG, "Skipping downloading; Undefined status = " + status);
        }
    }

    /**
     * status is only written into the entry stored when the task starts; retryTimes is captured by
     * every listener callback and decides how errors are recorded.
     */
    private void startDownloadTask(final String url, String filename, final int status, final int retryTimes) {
        // без уведомления загрузка не запускается
        this.notification = createNotification();

        if (this.notification == null) {
            Log.e(TAG, " Can't start loading; downloaderNotification == null");
            return;
        }

        final String path = buildFilePath(filename);

        // слушатель подключения к сервису загрузки
        final FileDownloadConnectListener taskListener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                Log.d(TAG, " connected ");
                // Moves the download service to the foreground as soon as it connects, using the
                // same id as the call after the task starts.
                fileDownloader.startForeground(100, notification);
            }

            @Override
            public void disconnected() {
                Log.d(TAG, " disconnected ");
            }
        };
        fileDownloader.addServiceConnectListener(taskListener);

        // Everything in the runnable runs only after the downloader service is bound.
        fileDownloader.bindService(new Runnable() {
            @Override
            public void run() {
                // The connect listener is removed here so the listeners from repeated calls do not
                // pile up on the shared downloader; the task is then created with callbacks every
                // 25 progress steps.
                fileDownloader.removeServiceConnectListener(taskListener);
                // передаем url и путь к файлу
                // присоединяем слушатель к скачиванию
                final int downloadId = fileDownloader.create(url)
                        .setPath(path).setCallbackProgressTimes(25)
                        .setListener(new FileDownloadLargeFileListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                Log.d(TAG, " completed " + " task.getPath() = " + task.getPath() + task.getFilename());
                                // A finished download is recorded with status 0.
                                updateDatabase(task, url, path, 0, retryTimes);
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                Log.d(TAG, " UpdateDatabase error " + "retryTimes = " + retryTimes);
                                // Errors are recorded with status 2 while retryTimes is below 7,
                                // and with -1 from then on; so retryTimes 6 stores 2 and
                                // retryTimes 7 stores -1, which makes onAttach start over from 0.
                                if (7 > retryTimes) {
                                    updateDatabase(task, url, path, 2, retryTimes);
                                } else {
                                    updateDatabase(task, url, path, -1, retryTimes);
                                }
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                Log.d(TAG, " warn " + " task.getPath() = " + task.getPath());
                                // Warnings and pauses are recorded with status 2, the same as an
                                // error that can still be retried.
                                updateDatabase(task, url, path, 2, retryTimes);
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                Log.d(TAG, " pending" + " soFarBytes = " + soFarBytes + " totalBytes = " +
                                        totalBytes + "; task.getPath() = " + task.getPath());
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                Log.d(TAG, " progress" + " soFarBytes = " + soFarBytes + " totalBytes = " +
                                        totalBytes + "; task.getPath() = " + task.getPath());
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                Log.d(TAG, " paused" + " soFarBytes = " + soFarBytes + " totalBytes = " +
                                        totalBytes + "; task.getPath() = " + task.getPath());
                                updateDatabase(task, url, path, 2, retryTimes);
                            }
                        })
                        .start();
                // Called again after start(), so the foreground notification is requested even if
                // the connect callback has already run.
                fileDownloader.startForeground(100, notification);

                // The entry uses the id returned by start(), which is the id that updateDatabase
                // later matches against task.getId().
                preRollManager.storePreRoll(new DownloadEntry(url, path, downloadId, status, retryTimes));

                // The query and status lookup here only feed the log line.
                RealmResults<DownloadEntry> preRollInProcess = preRollManager.queryDownloadingPreRolls();
                Log.d(TAG, " preRollInProcess = " + preRollInProcess.size() + " downloadID = " +
                        downloadId + " status = " + fileDownloader.getStatus(downloadId, path));
            }
        });
    }

    /**
     * Rewrites the in-progress record whose download id matches the task with the given status,
     * then leaves the foreground state once nothing is left downloading. It opens and closes a
     * default Realm on each call; Realm instances are bound to the thread that opened them, and
     * this runs from the listener callbacks.
     */
    private void updateDatabase(BaseDownloadTask task, String url, String path, int status, int retryTimes) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

            PreRollManager preRollManager = new PreRollManager(realm);
            RealmResults<DownloadEntry> preRollInProcess = preRollManager.queryDownloadingPreRolls();
            if (preRollInProcess != null) {

                int taskID = task.getId();
                for(int i = 0; i<preRollInProcess.size(); i++){
                    DownloadEntry preRollModel = preRollInProcess.get(i);
                    // Only the record with the task's id is replaced, and all other in-progress
                    // records are left untouched.
                    if (preRollModel.getDownloadId() == taskID){
                        Log.d(TAG, " UpdateDatabase retryTimes = " + retryTimes + " task.getId()="+task.getId());
                        preRollManager.storePreRoll(new DownloadEntry(url, path, task.getId(), status, retryTimes));
                    } else {
                        Log.d(TAG, " UpdateDatabase skipped retryTimes = " + retryTimes + " task.getId()="+task.getId());
                    }
                }

                // The query is run again after the write, so the entry just stored with its new
                // status is taken into account.
                preRollInProcess = preRollManager.queryDownloadingPreRolls();
                if (preRollInProcess == null || preRollInProcess.size() == 0) {
                    Log.d(TAG, " fileDownloader.stopForeground(true); ");
                    fileDownloader.stopForeground(true);
                }
            } else {
                // A null result also ends the foreground state.
                Log.d(TAG, "preRollInProcess == null; fileDownloader.stopForeground(true); ");
                fileDownloader.stopForeground(true);
            }

        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
            }
        }

    }

    /**
     * Supplies the notification that startDownloadTask needs; without one, no download starts.
     */
    public interface NotificationProvider {
        Notification provideNotification();
    }
}
