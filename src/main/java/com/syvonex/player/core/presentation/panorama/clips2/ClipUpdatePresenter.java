/*
 * Saves a changed personal clip and tells the view the outcome. Clips labelled MY_CLIPS are saved
 * through SavePersonalClipUseCase with the clip store. For any other clip, the name is sent with
 * its id through UpdateCutClipUseCase and the API. Work runs on the io scheduler and reports on
 * the main thread to ClipUpdateObserver. The observer shows the updated clip or, on error, resets
 * the label's timer and shows an update error.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.api.model.events.UpdateCutClipData;
import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.clips.SavePersonalClipUseCase;
import com.syvonex.player.core.clips.UpdateCutClipUseCase;

public class ClipUpdatePresenter implements Presenter {
	private final SchedulerProvider dataSource;
	private final ClipsApi api;
	private final TimeoutHelper eventTracker;
	private ClipUpdateView view;
	private final ErrorProcessor analytics;
	private final PersonalClip clip;
	private UseCase updater;
	private final Supplier<PersonalClipRepository> clipStore;

	public ClipUpdatePresenter(
			PersonalClip clip, Supplier<PersonalClipRepository> clipStore,
			SchedulerProvider dataSource, ClipsApi api,
			ClipUpdateView view, ErrorProcessor analytics,
			TimeoutHelper eventTracker) {
		this.clip = clip;
		this.clipStore = clipStore;
		this.dataSource = dataSource;
		this.api = api;
		this.view = view;
		this.analytics = analytics;
		this.eventTracker = eventTracker;
	}

	@Override
	public void onAttach() {
		// A detached presenter starts nothing.
		if(view == null) {
			return;
		}
		// Unsubscribing the previous updater keeps at most one update running when onAttach is
		// called again.
		if(updater != null) {
			updater.unsubscribe();
		}
		if(clip.getEventLabel() == EventLabel.MY_CLIPS) {
			updater = new SavePersonalClipUseCase(dataSource.io(), dataSource.mainThread(), clipStore, clip);
			updater.subscribe(new ClipUpdateObserver(view));
		} else {
			updater = new UpdateCutClipUseCase(dataSource.io(), dataSource.mainThread(), api, clip.getClipId(), new UpdateCutClipData(clip.getName()), clipStore);
			updater.subscribe(new ClipUpdateObserver(view));
		}
	}

	@Override
	public void onDetach() {
		// The running update stays subscribed; the observer's null checks drop its results.
		view = null;
	}

	private final class ClipUpdateObserver extends ErrorSubscriber<PersonalClip> {

		@Override
		public void onNext(PersonalClip clip) {
			showUpdated(clip);
		}

		public ClipUpdateObserver(BaseView view) {
			super(view, ClipUpdateObserver.class.getSimpleName(), analytics, true);
		}

		@Override
		public void onError(Throwable throwable) {
			super.onError(throwable);
			// Uses the presenter's clip, not an emitted one, to pick the label to reset and the id
			// to show.
			eventTracker.resetTime(clip.getEventLabel());
			if(view != null) {
				view.showUpdateError(clip.getClipId());
			}
		}

		/**
		 * Shows the clip returned by the use case, which may differ from the presenter's own copy.
		 */
		public void showUpdated(PersonalClip cc) {
			if(view != null) {
				view.showUpdatedClip(cc);
			}
		}
	}
}
