/*
 * Holds one team's creation input; the presenter fills in the upload URL and key.
 */
package com.syvonex.player.core.presentation.teameditor

import android.net.Uri

class TeamDataContainer(
    val logoUri: Uri?,
    val tenant: String?,
    val name: String?,
    val label: TeamLabel
) {
    var imageUploadUrl: String? = null
    var imageUploadKey: String? = null
}
