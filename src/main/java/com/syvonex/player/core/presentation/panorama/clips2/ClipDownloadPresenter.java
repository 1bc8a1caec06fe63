/*
 * Removes a downloaded or downloading personal clip from the device, asking for permission first
 * when needed. onAttach runs a LocalClipDeleter on the io scheduler with results on the main
 * thread. Its observer tells the view the item was removed, or shows the item again on error.
 * Without permission, the first attempt where a rationale should be shown only restores the item
 * and sets retryRequested, so the next onAttach requests the permission; a grant then re-runs
 * onAttach. onDetach unsubscribes and drops the view, and the presenter's own view calls check for
 * null.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import android.util.Log;

import com.syvonex.player.core.database.repository.DownloadRepository;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.download.DownloadManager2;
import com.syvonex.player.core.presentation.permission.PermissionRequester;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.clips.LocalClipDeleter;

public class ClipDownloadPresenter implements Presenter {

	public static final String TAG = "l";
	private final ErrorProcessor analytics;
	private final DownloadManager2 dataSource;
	private final PermissionRequester permissions;
	private final SchedulerProvider downloadSource;
	private final PersonalClip clip;
	private final Supplier<DownloadRepository> clipStore;
	private UseCase downloader;
	private ClipStringListView view;
	/**
	 * Set after the rationale case has been shown and only ever set to true, so later attempts go
	 * straight to the permission request.
	 */
	private boolean retryRequested;

	public ClipDownloadPresenter(
			PersonalClip clip, Supplier<DownloadRepository> clipStore,
			DownloadManager2 dataSource, ErrorProcessor analytics,
			PermissionRequester permissions, SchedulerProvider downloadSource, ClipStringListView view) {
		this.clip = clip;
		this.clipStore = clipStore;
		this.dataSource = dataSource;
		this.analytics = analytics;
		this.permissions = permissions;
		this.downloadSource = downloadSource;
		this.view = view;
	}

	@Override
	public void onDetach() {
		if(downloader != null) {
			downloader.unsubscribe();
		}
		view = null;
	}

	@Override
	public void onAttach() {
		if(clip.isDownloadedOrDownloading()) {
			if (permissions.isGranted()) {
				// Deletion needs the permission; the clip id, the store and the download manager
				// are handed to the deleter.
				downloader = new LocalClipDeleter(downloadSource.io(), downloadSource.mainThread(), clip.getClipId(), clipStore, dataSource);
				downloader.subscribe(new ClipDownloadObserver(view, TAG, analytics));
			}else if(view != null){
				if(permissions.shouldShowRationale() && !retryRequested) {
					view.showItem(clip.getClipId());
					retryRequested = true;
				} else {
					permissions.requestPermission(new PermissionRequester.PermissionCallback() {
						@Override
						public void onGranted() {
							// Granted: onAttach runs again and now removes the download.
							onAttach();
						}

						@Override
						public void onDenied() {
							// Denied: the item stays visible, since nothing was removed.
							if(view != null) {
								view.showItem(clip.getClipId());
								view.onStart();
							}
						}
					});
				}
			}else {
				Log.d(TAG, "start: Permission is not granted and view is null so it can not be retrieved..");
			}
		}else {
			Log.i(TAG, "start: Clip is neither downloading nor downloaded..");
		}
	}

	public class ClipDownloadObserver extends ErrorSubscriber<String> {

		@Override
		public void onNext(String clipId) {
			handleDownloadedId(clipId);
		}

		ClipDownloadObserver(BaseView view, String TAG, ErrorProcessor analytics) {
			super(view, TAG, analytics, true);
		}

		@Override
		public void onError(Throwable throwable) {
			// Base error handling runs first, then the item is restored because the removal
			// failed.
			super.onError(throwable);
			if(view != null) {
				view.showItem(clip.getClipId());
			}
		}

		public void handleDownloadedId(String clipId) {
			// Base handling runs before the view is told the clip was removed.
			super.onNext(clipId);
			if(view != null) {
				view.showItemRemoved(clipId);
			}
		}
	}
}
