/*
 * Records a clip from a player. It marks a start point in the buffered stream, counts down the
 * two-minute limit once a second, and on stop sends the recorded range off to be cut into a remote
 * clip. saveClip then renames the clip and saves it. onAttach prepares the controls,
 * startRecording and stopRecording bracket the recording, and onDetach drops the views and the
 * player, so UI calls are guarded by null checks. recordingState is shared with playerControls and
 * reset on cancel. recordStart and recordEnd hold the range separately from it.
 */
package com.syvonex.player.presentation.clips;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.panorama.clips2.ClipProgressView;
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdatePresenter;
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdateView;
import com.syvonex.player.core.presentation.panorama.clips2.PersonalClipListView;
import com.syvonex.player.core.presentation.permission.LegacyPermissionHandler;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.clips.CutClipUseCase;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.MediaFormatter;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;

import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

public class RecordingPresenter implements RecordingView {

	private static final String tag = "e";

	/**
	 * Created with no looper argument, so ticks run on the looper of the thread that builds the
	 * presenter.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Once-a-second countdown. While a player is set and recording is active, it shows the time
	 * left of maxRecordingMillis and reposts itself; otherwise it removes itself and the loop
	 * ends. Example: base 10000 and buffered 70000 give 60000 ms played and 60000 ms left, shown
	 * as 01:00.
	 */
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (player != null && recordingActive) {
				int playTime = elapsedSince(player, recordBaseMillis);
				long timeLeft = maxRecordingMillis - playTime;
				if (controlsView != null) {
					controlsView.showWarningText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeLeft)));
				}
				// Past the limit the recording is stopped. A successful stop clears
				// recordingActive, so the repost below only schedules one last tick, which ends
				// the loop.
				if (timeLeft < 0) {
					stopRecording();
					if (controlsView != null) {
						controlsView.hideProgress();
					}
				}
				blinkVisible = !blinkVisible;
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(tickRunnable);
			}
		}
	};

	private final Context context;

	/**
	 * Buffered position captured when recording starts; elapsed time is measured from it.
	 */
	private int recordBaseMillis = 0;

	private boolean recordingActive = false;

	private boolean preparing = false;

	private PlayerRecordingState recordingState;

	/**
	 * Passed to ClipUpdatePresenter by saveClip. Forwards its results to remoteClipListener and
	 * marks playerControls connected on an updated clip and disconnected on an update error.
	 */
	private final ClipUpdateView clipCallback = new ClipUpdateView() {
		@Override
		public void showUpdateError(String errMsg) {
			if (playerControls != null) {
				playerControls.setConnected(false);
			}
			if (remoteClipListener != null) {
				remoteClipListener.showUpdateError(errMsg);
			}
		}

		@Override
		public void showUpdatedClip(PersonalClip clip) {
			if (playerControls != null) {
				playerControls.setConnected(true);
			}
			if (remoteClipListener != null) {
				remoteClipListener.showUpdatedClip(clip);
			}
		}

		@Override
		public void showEmpty() {
			if (remoteClipListener != null) {
				remoteClipListener.showEmpty();
			}
		}

		@Override
		public void showError(String errMsg) {
			if (remoteClipListener != null) {
				remoteClipListener.showError(errMsg);
			}
		}
	};

	private SyvonexProcessor player;

	private ClipProgressView controlsView;
	private PlayerControlsViewModel playerControls;
	private PersonalClipListView thumbnailView;
	private RemoteClipListener remoteClipListener;

	private final SchedulerProvider clipDataSource;
	private Event event;
	/**
	 * Recorded range in buffered-position milliseconds, kept apart from recordingState so that
	 * resetting the state doesn't lose the range needed for the cut.
	 */
	private int recordStart;
	private int recordEnd;
	private ClipUpdatePresenter saveClipUseCase;
	private UseCase cutClipUseCase;

	private final TimeoutHelper analytics;

	private final ErrorProcessor scheduler;

	private ClipsApi apiService;
	private final Supplier<PersonalClipRepository> repositoryProvider;

	private final ExceptionLogger errorReporter;

	private boolean blinkVisible = true;

	public RecordingPresenter(
			Context context,
			ServiceLocator serviceLocator,
			SyvonexProcessor player,
			Event event,
			ClipProgressView controlsView,
			PersonalClipListView thumbnailView,
			PlayerControlsViewModel playerControls,
			RemoteClipListener remoteClipListener,
			Supplier<PersonalClipRepository> repositoryProvider) {
		this.context = context;
		this.clipDataSource = serviceLocator.getSchedulerProvider();
		this.errorReporter = serviceLocator.getExceptionLogger();
		this.event = event;
		this.player = player;
		this.controlsView = controlsView;
		this.thumbnailView = thumbnailView;
		this.playerControls = playerControls;
		this.remoteClipListener = remoteClipListener;
		this.repositoryProvider = repositoryProvider;
		this.recordingState = new PlayerRecordingState();
		this.analytics = serviceLocator.getTimeoutHelper();
		scheduler = serviceLocator.getErrorProcessor();
		// The API service is built once here, with the access token held at construction time.
		apiService = serviceLocator.getApiClientFactory().createService(serviceLocator.getApiHelper(),
		                                                       ClipsApi.class,
		                                                       serviceLocator.getAuthStorage().getAccessToken(),
		                                                       GsonHolder.INSTANCE.selectGson(false));
	}

	@Override
	public PlayerRecordingState getRecordingState() {
		// End time is recordStart plus the buffered time since recordBaseMillis. Example:
		// recordStart 50000, base 50000 and buffered 65000 give 65000.
		if (player != null) {
			recordingState.setEndTime(recordStart + elapsedSince(player, recordBaseMillis));
		}
		return recordingState;
	}

	@Override
	public boolean isPreparing() {
		return preparing;
	}

	@Override
	public boolean isRecording() {
		return player != null && recordingActive;
	}

	/**
	 * Destroys clip creator
	 */
	@Override
	public void onDetach() {
		Log.d(tag, "destroy");
		// With isClosing true the minimum-length check and the pause are skipped. If a recording
		// was active, a cut task is still started, and the unsubscribe call below then goes to
		// that new task.
		stopRecordingInternal(true);
		if (saveClipUseCase != null) {
			saveClipUseCase.onDetach();
		}
		if (cutClipUseCase != null) {
			cutClipUseCase.unsubscribe();
		}
		player = null;
		controlsView = null;
		thumbnailView = null;
		playerControls = null;
		remoteClipListener = null;

	}

	@Override
	public void onAttach() {
		prepareRecording();
	}

	@Override
	public void prepareRecording() {
		// resetRecording clears preparing, so the flag has to be set after it.
		resetRecording();
		preparing = true;
		recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.PREPARE);
		if (playerControls != null) {
			playerControls.setRecordingState(recordingState);
		}
		if (controlsView != null) {
			controlsView.showWarningCode(View.VISIBLE);
			controlsView.showProgressStart(View.VISIBLE);
			controlsView.showErrorCode(View.GONE);
			controlsView.showRetry(11);
			controlsView.showErrorText(context.getString(R.string.message_start_recording));
		}
	}

	@Override
	public void startRecording(StreamType playMode) {
		beginRecording(playMode);
	}

	@Override
	public void resetRecording() {
		endRecordingUi(true);
	}

	@Override
	public void endRecordingUi(boolean stopClipping) {
		if (controlsView != null) {
			if (stopClipping) {
				recordingState.reset();
			}
			if (playerControls != null) {
				playerControls.setRecordingState(recordingState);
			}
			controlsView.showWarningCode(View.GONE);
			controlsView.showProgressDone(View.GONE);
		}
		if (thumbnailView != null) {
			thumbnailView.showClipAt(View.GONE, null);
		}
		preparing = false;
		if (controlsView != null) {
			controlsView.showProgressStep(View.VISIBLE);
		}
	}

	@Override
	public void cancelRecording() {
		if (player != null) {
			Log.d(tag, "cancel: stopRecording");
			resetRecording();
			if (controlsView != null) {
				controlsView.showErrorText(context.getString(R.string.message_start_recording));
				controlsView.showProgressDone(View.GONE);
				controlsView.showEmptyState();
			}
		}
		// Reset again outside the player check, so the state is cleared even when no player or
		// controlsView is set.
		recordingState.reset();
		if (playerControls != null) {
			playerControls.setRecordingState(recordingState);
		}
	}

	/**
	 * Both values come from getBufferedPosition and are compared with millisecond limits.
	 */
	private int elapsedSince(SyvonexProcessor player, int baseMillis) {
		// Both positions are ints in milliseconds. Example: buffered 72000 with base 70000 gives
		// 2000, just enough for minRecordMillis.
		return player.getBufferedPosition() - baseMillis;
	}

	/**
	 * Stops the recording and starts cutting the clip.
	 */
	@Override
	public boolean stopRecording() {
		return stopRecordingInternal(false);
	}

	@Override
	public void onClipCreated(final PersonalClip clip) {
		if (controlsView != null) {
			controlsView.showProgressDone(View.GONE);
		}
		// The SAVING state is only set when a thumbnail view is there to show the clip.
		if (thumbnailView != null) {
			Log.d(tag, "onThumbnailsCreated");
			recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
			thumbnailView.showClipAt(View.VISIBLE, clip);
		}
	}

	/**
	 * Restores the recording controls from a saved state.
	 */
	@Override
	public void restoreState(PlayerRecordingState state) {
		Log.d(tag, "restoreState:" + state);
		// Recording controls are only restored in landscape. In portrait they are reset and the
		// given state is returned untouched.
		if (SystemUtils.isPortrait(context.getResources())) {
			Log.d(tag, "Can't restore recording mode because device is in portrait orientation");
			resetRecording();
			return;
		}
		switch (state.getRecordingProcessState()) {
			case RECORDING:
			case SAVING:
				if (controlsView != null) {
					if (state.getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.RECORDING) {
						controlsView.showWarningCode(View.VISIBLE);
					}
					controlsView.showProgressStart(View.VISIBLE);
					controlsView.showErrorCode(View.GONE);
					controlsView.showErrorCode(View.GONE);
					controlsView.showProgressStart(View.VISIBLE);
					controlsView.showWarningCode(View.GONE);
				}
				// Only the range is restored; recordingActive stays false and the timer isn't
				// restarted.
				recordStart = state.getStartTime();
				recordEnd = state.getEndTime();
				if (controlsView != null) {
					controlsView.showProgressStep(View.GONE);
				}
				break;
			default:
				Log.d(tag, "Can't restore state" + state.getRecordingProcessState() + " Please restore it by yourself.");
				break;
		}
		// The caller's state object is cleared after RECORDING, SAVING and every other
		// non-portrait case.
		state.reset();
	}

	/**
	 * Renames the clip and starts updating it.
	 */
	@Override
	public void saveClip(String title, PersonalClip clip) {
		// A null clip throws in non-release builds, judged from the base URL. Otherwise it is
		// logged and the recording is cancelled.
		if (clip == null) {
			IllegalStateException exception = new IllegalStateException("RemoteCutClipPresenter can't update clip; clip == null");
			if (SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
				throw exception;
			}
			errorReporter.logException(exception);
			Log.e(tag, exception.getMessage());
			cancelRecording();
			return;
		}
		// A save still in progress is detached before the new one replaces it.
		if (saveClipUseCase != null) {
			Log.w(tag, "Unsubscribe from CreateCutClipUseCase; UseCase in progress;");
			saveClipUseCase.onDetach();
		}
		clip.setName(title);

		saveClipUseCase = new ClipUpdatePresenter(
				clip,
				repositoryProvider,
				clipDataSource,
				apiService,
				clipCallback,
				scheduler,
				analytics);
		saveClipUseCase.onAttach();
		if (thumbnailView != null) {
			thumbnailView.showClipName(clip, null);
		}
		// Clears the recording state and controls once the save has been handed off.
		cancelRecording();
	}

	@Override
	public void setPlayer(SyvonexProcessor player) {
		this.player = player;
	}

	@Override
	public void showThumbnail(Bitmap mPlayer, View controller) {
	}

	@Override
	public void hideThumbnail(Bitmap mPlayer, View controller) {
	}

	@Override
	public LegacyPermissionHandler getPlaybackSource() {
		// Always null, so callers must handle that.
		return null;
	}

	/**
	 * Sends the recorded range to be cut into a cloud clip.
	 */
	private void startCutClipTask() {
		// Only one cut task is kept; a running one is unsubscribed first.
		if (cutClipUseCase != null) {
			Log.w(tag, "Unsubscribe from CreateCutClipUseCase; UseCase in progress;");
			cutClipUseCase.unsubscribe();
		}

		recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
		// cancelRecording resets recordingState but not recordStart and recordEnd, which are read
		// below to build the cut request.
		cancelRecording();

		cutClipUseCase = new CutClipUseCase(
				clipDataSource.io(), clipDataSource.mainThread(),
				apiService,
				new CutClipData(MediaFormatter.formatEventRange(event, recordStart, recordEnd),
				                event.getUniqueId(),
				                recordStart,
				                recordEnd,
				                "hd",
				                "cloud",
				                "clip"));
		cutClipUseCase.subscribe(new RemoteClipSubscriber(remoteClipListener));
	}

	private void startTimer() {
		// Removing first keeps a single tick loop even if the timer is started twice.
		handler.removeCallbacks(tickRunnable);
		handler.post(tickRunnable);
	}

	private void beginRecording(StreamType playMode) {
		// Without playerControls nothing happens apart from a log line.
		if (playerControls != null) {
			recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.RECORDING);
			recordingState.setRecordMode(playMode);
			playerControls.setRecordingState(recordingState);
			if (player != null) {
				// Recording needs the buffered position to be more than minRecordMillis plus one
				// second behind playback; otherwise the player jumps to 3000 ms before playback.
				// Example: playback 60000 and buffered 58000 fail the test (58000 < 57000 is
				// false), so it jumps to 57000.
				boolean recordingPossible = player.getBufferedPosition() < player.getPlaybackPosition() - minRecordMillis - 1000;
				if (!recordingPossible) {
					player.jumpToTimestamp(player.getPlaybackPosition() - minRecordMillis - 1000);
				}
				// handler.post only queues the first tick. When this runs on the handler's thread,
				// that tick sees the recordingActive value set below.
				startTimer();
				try {
					recordBaseMillis = player.getBufferedPosition();
					player.resume();
					recordingActive = true;
				} catch (Exception e) {
					e.printStackTrace();
					if (controlsView != null) {
						controlsView.showError(context.getString(R.string.error_cut_clipping));
					}

					player.pause();
					stopTimer();
					preparing = false;
					resetRecording();
					return;
				}
				// The start point is read after resume, separately from recordBaseMillis.
				recordStart = player.getBufferedPosition();
				recordingState.setStartTime(recordStart);
				if (controlsView != null) {
					controlsView.showErrorText(context.getString(R.string.message_stop_recording));
					controlsView.showProgressStep(View.INVISIBLE);
					controlsView.showProgressStart(View.GONE);
					// The countdown starts at the full limit, shown as 02:00.
					controlsView.showWarningText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(maxRecordingMillis)));
					controlsView.showErrorCode(View.VISIBLE);
				}
			} else {
				stopTimer();
				resetRecording();
			}
		} else {
			Log.e(tag, " Can't start recording clip; playerControlsViewModel = null; playMode = " + playMode);
		}
	}

	private void stopTimer() {
		handler.removeCallbacks(tickRunnable);
	}

	private boolean stopRecordingInternal(boolean isClosing) {
		Log.d(tag, "stopRecording");
		if (player != null) {
			// A short recording is still accepted near the end of the stream. Example: with
			// playback 100000, buffered 98500 is at or above 98000, so it passes.
			boolean isMinRecordingFiredAlmostEndOfStream = player.getBufferedPosition() >= (player.getPlaybackPosition() - minRecordMillis);
			boolean isMinRecordTimeOk = elapsedSince(player, recordBaseMillis) >= minRecordMillis || isMinRecordingFiredAlmostEndOfStream;
			// A refused stop returns false and leaves the recording running; closing bypasses this
			// check.
			if (!isMinRecordTimeOk && !isClosing) { // fail
				Log.w(tag, "Record time should at least " + TimeUnit.MILLISECONDS.toSeconds(minRecordMillis) + " seconds long.");
				return false;
			}
			if (!recordingActive) {
				Log.d(tag, "Already stopped.. Exiting");
				return false;
			}
			//cut end
			recordEnd = player.getBufferedPosition();
			try {
				Log.d(tag, "stopRecordingInternal: stopRecording");
				recordingActive = false;
				// When closing, the player isn't paused and the state isn't moved to SAVING.
				if (!isClosing) {
					player.pause();
					recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
				}
				recordingState.setEndTime(recordEnd);
			} catch (Exception e) {
				e.printStackTrace();
				if (controlsView != null) {
					controlsView.showError(context.getString(R.string.error_cut_clipping));
				}
				stopTimer();
				preparing = false;
				resetRecording();
				recordingState.reset();
				return false;
			}
			stopTimer();
		}
		preparing = false;
		if (controlsView != null) {
			controlsView.showErrorText(context.getString(R.string.message_start_recording));
			controlsView.showErrorCode(View.GONE);
			controlsView.showProgressStart(View.VISIBLE);
			controlsView.showWarningCode(View.GONE);
		}
		// Without a player the controls are reset but no cut is started.
		if (player == null) {
			return false;
		}
		if (!isClosing && controlsView != null) controlsView.showProgressDone(View.VISIBLE);
		// Every stop that returns true, including one on close, hands the range to
		// startCutClipTask.
		startCutClipTask();
		return true;
	}

	/**
	 * Subscriber for the cut task. It reports the new clip's id or an error to remoteClipListener
	 * and sets the connection flag on playerControls; both paths reset the REMOTE_CLIPS timing.
	 */
	private final class RemoteClipSubscriber extends ErrorSubscriber {

		@Override
		public void onNext(Object clip) {
			// Items are cast to ClipEntity, so any other type throws ClassCastException.
			handleClip(((ClipEntity) clip));
		}

		RemoteClipSubscriber(BaseView presentation) {
			super(
					presentation,
					RemoteClipSubscriber.class.getSimpleName(),
					scheduler,
					true);
		}

		@Override
		public void onError(Throwable throwable) {
			super.onError(throwable);
			analytics.resetTime(EventLabel.REMOTE_CLIPS);
			if (playerControls != null) {
				playerControls.setConnected(false);
			}
			if (remoteClipListener != null) {
				remoteClipListener.onClipError();
			}
		}

		public void handleClip(ClipEntity clip) {
			super.onNext(clip);
			analytics.resetTime(EventLabel.REMOTE_CLIPS);
			String id = clip.getId();
			if (playerControls != null) {
				playerControls.setConnected(true);
			}
			if (remoteClipListener != null) {
				remoteClipListener.onClipReady(id);
			}
		}
	}


}
