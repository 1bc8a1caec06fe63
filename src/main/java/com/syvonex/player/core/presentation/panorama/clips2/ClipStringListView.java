/*
 * Adds nothing to ClipStringView; ClipDownloadPresenter reports to this type.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

public interface ClipStringListView extends ClipStringView {
	
}
