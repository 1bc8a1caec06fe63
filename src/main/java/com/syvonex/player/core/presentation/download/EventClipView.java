/*
 * View for one personal clip, told when the clip is shown, ready, failed or hidden, plus the base
 * view's callbacks.
 */
package com.syvonex.player.core.presentation.download;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.PersonalClip;

public interface EventClipView extends BaseView {

	void showEventClip(PersonalClip clip);

	void showEventClipReady(PersonalClip event);

    void showEventClipError(PersonalClip event);

    void showEventClipHidden(PersonalClip event);
}
