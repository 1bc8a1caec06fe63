/*
 * Adds download-progress tracking to DownloadingActivity. Views register by event id with a
 * DownloadProgressPresenter, which is created on first use with its own named Timer and replaced
 * once it stops running. onDestroy detaches the presenter only while it is running.
 */
package com.syvonex.player.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvonex.player.presentation.download.DownloadProgressPresenter;
import com.syvonex.player.presentation.download.DownloadViewRegistry;
import com.syvonex.player.presentation.download.DownloadingListener;

import java.util.Timer;

@SuppressLint("Registered")
public class VideoDownloadActivity extends DownloadingActivity implements DownloadViewRegistry {

    private DownloadProgressPresenter downloadPresenter;
    public static final String TAG4 = "c";

    private DownloadManager downloadManager2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager2 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadPresenter != null && downloadPresenter.isRunning()) {
            downloadPresenter.onDetach();
        }
    }

    @Override
    public void registerView(String eventId, DownloadingListener listener) {
        // A missing or stopped presenter is detached if present and replaced by a new one on a
        // fresh Timer before the view registers. A running presenter just takes the new view.
        if (downloadPresenter == null || !downloadPresenter.isRunning()) {
            if (downloadPresenter != null) {
                downloadPresenter.onDetach();
            }
            Timer timer = new Timer("Downloading_video");
            downloadPresenter = new DownloadProgressPresenter(downloadManager2, timer);
            downloadPresenter.registerView(eventId, listener);
        } else {
            downloadPresenter.registerView(eventId, listener);
        }
    }

    @Override
    public void unregisterView(String eventId, DownloadingListener listener) {
        // Unregistering before any registration only logs a warning.
        if (downloadPresenter == null) {
            Log.w(TAG4, "unsubscribe: It's weird.. Should not be here.. Alex, please fix it..");
            return;
        }
        downloadPresenter.unregisterView(eventId, listener);
    }
}
