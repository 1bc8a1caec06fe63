/*
 * Host-screen callbacks presenters use to dismiss the chooser, show errors or the decoded avatar,
 * and launch activities or permission requests.
 */
package com.syvonex.player.presentation.avatar

import android.content.Intent
import android.graphics.Bitmap

interface AvatarSelector {
    fun hideSelectionDialog()

    fun showError(messageResId: Int?)

    fun showAvatar(bitmap: Bitmap)

    fun startActivityForResult(intent: Intent, requestCode: Int)

    fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
