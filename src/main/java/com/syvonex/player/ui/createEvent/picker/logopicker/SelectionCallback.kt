/*
 * Receives a picked image as a Uri, or notice of cancellation.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.net.Uri

interface SelectionCallback {
    fun onImageSelected(resource: Uri)
    fun onSelectionCancelled()

}
