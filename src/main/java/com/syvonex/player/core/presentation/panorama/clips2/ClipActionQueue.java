/*
 * Keeps a list of cut-clip ids and, every ten seconds while the list is non-empty, asks a
 * CutClipLoadPresenter to load each one again. enqueue adds an id and schedules the first run if
 * none is pending. dequeue removes an id and reports whether the list is now empty. onDetach
 * reports a failed download to the listener, cancels the scheduled run and detaches the loader.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import android.os.Handler;

import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.Presenter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ClipActionQueue implements Presenter {
	private static final String TAG = ClipActionQueue.class.getSimpleName();
	private static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
	private CutClipLoadPresenter cutClipLoadPresenter;
	/**
	 * True from the first enqueue until a run finds the list empty, so only one runnable is posted
	 * at a time.
	 */
	private volatile boolean isScheduled;
	private ArrayList<String> pendingClipIds = new ArrayList<>();
	private Handler handler;
	// Reloads every pending clip and reschedules itself until the queue is empty.
	private Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			if(!(pendingClipIds.isEmpty())) {
				for(String id : pendingClipIds) {
					cutClipLoadPresenter.loadCutClip(id, null);
				}
				handler.postDelayed(flushTask, RETRY_DELAY_MS);
			}else {
				isScheduled = false;
			}
		}
	};
	private ClipDownloadView listener;

	public ClipActionQueue(ServiceLocator component, ClipDownloadView listener, Handler handler) {
		this.handler = handler;
		this.cutClipLoadPresenter = new CutClipLoadPresenter(component, listener);
		this.listener = listener;
	}

	@Override
	public void onAttach() { }

	@Override
	public void onDetach() {
		if(listener != null) {
			listener.onDownloadFailed();
			listener = null;
		}
		handler.removeCallbacks(flushTask);
		handler = null;
		cutClipLoadPresenter.onDetach();
	}

	public void enqueue(String eventClipId) {
		// Duplicates are kept: an id enqueued twice is loaded twice per run, and dequeue removes
		// one copy.
		pendingClipIds.add(eventClipId);
		if(!(isScheduled)) {
			handler.postDelayed(flushTask, RETRY_DELAY_MS);
			isScheduled = true;
		}
	}

	public boolean dequeue(String eventClipId) {
		pendingClipIds.remove(eventClipId);
		return pendingClipIds.isEmpty();
	}
}
