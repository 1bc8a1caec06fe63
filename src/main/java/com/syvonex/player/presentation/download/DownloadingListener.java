/*
 * Receives a downloading event for the video dashboard with the given id.
 */
package com.syvonex.player.presentation.download;

import com.syvonex.player.core.presentation.model.DownloadingEvent;

public interface DownloadingListener {

	void onDownloading(String videoDashboardId,  DownloadingEvent event);

}
