/*
 * Contract for a clip recording presenter: starting and stopping a recording, resetting or
 * restoring its controls, reporting its state and saving a finished clip. It also holds the length
 * limits that RecordingPresenter checks.
 */
package com.syvonex.player.presentation.clips;

import android.graphics.Bitmap;
import android.view.View;

import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.permission.LegacyPermissionHandler;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.player.PlayerRecordingState;

import java.util.concurrent.TimeUnit;

public interface RecordingView extends Presenter {
	
	/**
	 * 120000 ms. RecordingPresenter's tick loop stops the recording once the time left drops below
	 * zero.
	 */
	long maxRecordingMillis = TimeUnit.MINUTES.toMillis(2);
	/**
	 * 2000 ms. RecordingPresenter refuses a shorter stop unless the player is near the end of its
	 * stream.
	 */
	long minRecordMillis = TimeUnit.MILLISECONDS.toMillis(2000);

	PlayerRecordingState getRecordingState();

	boolean isPreparing();

	boolean isRecording();

	void cancelRecording();

	void endRecordingUi(boolean reset);

	LegacyPermissionHandler getPlaybackSource();

	void hideThumbnail(Bitmap bitmap, View view);

	void onClipCreated(final PersonalClip clip);

	@Override
	void onDetach();

	void prepareRecording();

	void resetRecording();

	void restoreState(PlayerRecordingState recordingState);

	void saveClip(String name, PersonalClip clip);

	void setPlayer(SyvonexProcessor player);

	void showThumbnail(Bitmap mPlayer, final View controller);

	void startRecording(StreamType playMode);

	boolean stopRecording();

}
