/*
 * Clip event view that is also told when a download fails.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

public interface ClipDownloadView extends ClipEventView {
	void onDownloadFailed();
}
