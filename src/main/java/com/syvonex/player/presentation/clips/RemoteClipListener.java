/*
 * Clip update listener that also learns when a cut clip is ready, by id, or has failed.
 */
package com.syvonex.player.presentation.clips;

import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdateView;

public interface RemoteClipListener extends ClipUpdateView {

	void onClipReady(String id);

	void onClipError();

}
