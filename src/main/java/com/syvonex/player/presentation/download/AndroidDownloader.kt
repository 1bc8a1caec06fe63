/*
 * Wraps the platform DownloadManager behind DownloadManager2: enqueue saves the URL into a public
 * external folder, hidden from the Downloads UI and with a completion notification, and returns
 * the id that cancel later removes.
 */
package com.syvonex.player.presentation.download

import android.app.DownloadManager
import android.net.Uri
import com.syvonex.player.core.presentation.download.DownloadManager2

class AndroidDownloader(private val androidDownloadManager: DownloadManager): DownloadManager2 {

    override fun enqueue(url: String, folder: String, filePath: String): Long {
        val request =  DownloadManager.Request(Uri.parse(url))
            .setDestinationInExternalPublicDir(folder, filePath)
            .setVisibleInDownloadsUi(false)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )

        return androidDownloadManager.enqueue(request)
    }

    override fun cancel(id: Long) {
        androidDownloadManager.remove(id)
    }
}
