/*
 * Host of SelectTeamLogoManager: supplies a fragment for permissions and activities, and receives
 * picks and clicks.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.net.Uri
import android.support.v4.app.Fragment

interface SelectTeamLogoView {
    val fragment: Fragment?
    fun showSelectedImage(imageUri: Uri)
    fun onCancelClicked()
    fun onCreateClicked()
}
