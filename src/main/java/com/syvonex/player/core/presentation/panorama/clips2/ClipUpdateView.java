/*
 * Receives ClipUpdatePresenter's result: the saved clip, or the id of a clip whose update failed.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.PersonalClip;

public interface ClipUpdateView extends BaseView {

	void showUpdateError(String id);

	void showUpdatedClip(PersonalClip cc);
}
