/*
 * Declares the callback that receives the chosen team image with its label and analytics source,
 * or reports a failed merge for that label.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.net.Uri

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.presentation.teameditor.TeamLabel

interface ImageSelectionListener {
    fun onImageSelected(imageUri: Uri, imageLabel: TeamLabel, imageSource: MixpanelPropertyBuilder)

    fun onMergeFailed(imageLabel: TeamLabel)
}
