/*
 * Declares the callback that receives a generated logo's URI or learns the generator was
 * cancelled.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.net.Uri

interface LogoGeneratorListener {

    fun onLogoGenerated(generatedImageUri: Uri)

    fun onGeneratorCancelled()
}
