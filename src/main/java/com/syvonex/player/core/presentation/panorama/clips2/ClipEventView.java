/*
 * View callbacks for a clip's start and finish, by id or URL, and for showing a clip with extra
 * bundle data.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import android.os.Bundle;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.PersonalClip;

public interface ClipEventView extends BaseView {

	void showClipFinished(String clipUrl);

	void showClipStarted(String clipId);

	void showClipWithExtras(PersonalClip clip, Bundle extras);
}
