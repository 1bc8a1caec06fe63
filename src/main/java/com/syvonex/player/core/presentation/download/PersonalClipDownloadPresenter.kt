/*
 * Starts a download of a clip's HD URL once permission is granted, and records the returned
 * download id in a repository. onAttach drives the flow. With permission, it enqueues the
 * download, records it and shows the clip. Without permission, it first shows the hidden-clip
 * state once, and on later attaches it asks for permission. A grant re-enters onAttach, so the
 * download runs on the same path, and a denial shows the ready and error states. onDetach only
 * clears the view, so a grant that arrives afterwards still enqueues and records the download, but
 * updates no UI.
 */
package com.syvonex.player.core.presentation.download

import com.syvonex.player.core.model.CachedItem
import com.syvonex.player.core.database.repository.DownloadRepository
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.permission.PermissionRequester
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.util.SystemUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PersonalClipDownloadPresenter(
    private var view: EventClipView?,
    val clip: PersonalClip,
    private val storagePath: String,
    private val downloadManager: DownloadManager2,
    private val permissionHandler: PermissionRequester,
    private val repositoryProvider: Supplier<DownloadRepository>
) : Presenter {
    /**
     * Set when the rationale branch runs, so that branch is taken at most once per presenter; a
     * real download never sets it.
     */
    private var downloadStarted = false
    private val dateFormat = SimpleDateFormat("yyyy_MM_dd-HH:mm:ss", Locale.getDefault())

    init {
        SystemUtils.checkNotNull(view)
    }

    override fun onDetach() {
        view = null
    }

    override fun onAttach() {
        val hasPermission = permissionHandler.isGranted()
        if (hasPermission) {
            val id = downloadManager.enqueue(clip.hdUrl, storagePath, buildFileName(clip))
            recordDownload(id)
            view?.showEventClip(clip)
        } else {
            if (view != null) {
                // The rationale is shown only once; afterwards the permission is requested directly
                if (permissionHandler.shouldShowRationale() && !downloadStarted) {
                    view?.showEventClipHidden(clip)
                    downloadStarted = true
                } else {
                    permissionHandler.requestPermission(object :
                        PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            // Re-entering onAttach checks isGranted again rather than assuming the
                            // grant, then takes the download branch.
                            onAttach()
                        }

                        override fun onDenied() {
                            view?.showEventClipReady(clip)
                            view?.showEventClipError(clip)
                        }
                    })
                }
            }
        }
    }

    /**
     * Appends the current local time, formatted by dateFormat, to the clip name and passes the
     * result through sanitizeFileName.
     */
    private fun buildFileName(clip: PersonalClip): String {
        var time = clip.name
        time += dateFormat.format(Date())
        time += ""
        return sanitizeFileName(time)
    }

    private fun sanitizeFileName(name: String): String {
        return name.replace("".toRegex(), "_")
    }

    // Stores the download id of the clip; the repository is always released afterwards
    private fun recordDownload(id: Long) {
        val downloadRepository = repositoryProvider.get()
        try {
            val download = CachedItem()
            download.title = clip.clipId
            // The id returned by enqueue is kept in the timestamp field, with the clip id as the
            // title.
            download.timestamp = id
            downloadRepository.saveDownload(download)
        } finally {
            downloadRepository.clearDownloads()
        }
    }
}
