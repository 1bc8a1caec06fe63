package com.syvonex.player.presentation.download

/**
 * Tracks which listener receives download progress for each event id.
 */
interface DownloadViewRegistry {

    /**
     * Add the link between view and eventID.
     */
    fun registerView(eventId: String, view: DownloadingListener)

    /**
     * Unlink the view from eventID.
     */
    fun unregisterView(eventId: String, view: DownloadingListener)

}
