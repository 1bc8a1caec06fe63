/*
 * Declares storage operations on CachedItem entries: save, update, delete, clear, and lookups by
 * numeric download id or string id that return null when nothing matches.
 */
package com.syvonex.player.core.database.repository

import com.syvonex.player.core.model.CachedItem

interface DownloadRepository {

    fun saveDownload(entry: CachedItem)

    fun updateDownload(entry: CachedItem)

    fun clearDownloads()

    fun deleteDownload(entry: CachedItem)

    fun findDownloadByDownloadId(id: Long): CachedItem?

    fun findDownloadById(id: String): CachedItem?

    fun getAllDownloads(): List<CachedItem>
}
