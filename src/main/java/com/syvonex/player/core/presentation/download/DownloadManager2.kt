/*
 * Contract for queuing a URL download into a named file under a storage path, and for cancelling
 * it by its returned id.
 */
package com.syvonex.player.core.presentation.download

interface DownloadManager2 {
    fun enqueue(url: String, storagePath: String, fileName: String): Long

    fun cancel(id: Long)
}
