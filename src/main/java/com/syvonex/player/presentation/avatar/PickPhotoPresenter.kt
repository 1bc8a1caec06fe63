/*
 * Lets the user pick an avatar from the gallery. onAttach requests write-storage permission if it
 * is missing, otherwise it hides the selection dialog and starts an ACTION_PICK intent. A granted
 * permission result continues along that same path. The picked URI goes to callback when one is
 * set; otherwise the image's file path is looked up through MediaStore and decoded with rotation
 * for display.
 */
package com.syvonex.player.presentation.avatar

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import com.syvonex.player.core.util.BitmapUtils
import syvonex.socialgoal.R
import java.util.Arrays

class PickPhotoPresenter(private val context: Context,
                         private val avatarSelector: AvatarSelector) : AvatarPresenterBase() {

    override fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == PICK_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result without a data URI is still claimed, returning true without
                // showing anything.
                val uri = data?.data ?: return true
                if (callback == null || uri == null) {
                    // Decode the picked image from its file path and show it
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    // Queries only the DATA column, the image's file path, and reads the first
                    // row. A null or empty cursor, or a missing column, shows nothing.
                    val cursor = context.contentResolver.query(uri!!, projection, null, null, null)
                    try {
                        if (cursor != null && cursor.count >= 1) {
                            cursor.moveToFirst()
                            val columnIndex = cursor.getColumnIndex(projection[0])
                            if (columnIndex >= 0) {
                                BitmapUtils.decodeRotated(cursor.getString(columnIndex))?.let { avatarSelector.showAvatar(it) }
                            }
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if decoding throws.
                        cursor?.close()
                    }
                } else {
                    // Pass the picked uri to the callback
                    callback!!.invoke(uri)
                }
            }
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode == READ_WRITE_STORAGE_PERMISSION) {
            // Finds the storage permission's position in the returned array; its grant result sits
            // at the same index in grantResults. If the permission is absent, nothing happens but
            // the result is still claimed.
            val readPer = Arrays.asList(*permissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (readPer != -1) {
                if (grantResults[readPer] == PackageManager.PERMISSION_GRANTED) {
                    dismissAndPickPhoto()
                } else {
                    avatarSelector.showError(R.string.error_impossible_select_photo)
                }
            }
            return true
        }
        return false
    }

    override fun onAttach() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            avatarSelector.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), READ_WRITE_STORAGE_PERMISSION)
        } else {
            dismissAndPickPhoto()
        }
    }

    override fun onDetach() {
    }

    fun launchGalleryIntent() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        avatarSelector.startActivityForResult(galleryIntent, PICK_PHOTO_REQUEST)
    }

    private fun dismissAndPickPhoto() {
        avatarSelector.hideSelectionDialog()
        launchGalleryIntent()
    }

    companion object {
        private const val PICK_PHOTO_REQUEST = 1
        private const val READ_WRITE_STORAGE_PERMISSION = 102
    }
}
