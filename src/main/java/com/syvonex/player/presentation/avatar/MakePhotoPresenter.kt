/*
 * Takes an avatar photo with the device camera. onAttach checks that some app handles image
 * capture, then hides the selection dialog and launches the camera with a FileProvider URI for
 * photoFile as the output. photoFile and photoUri are shared between that launch and
 * onActivityResult. onActivityResult passes the URI to callback if one is set; otherwise it
 * decodes the file with rotation, deletes the provider entry and shows the bitmap.
 */
package com.syvonex.player.presentation.avatar

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.Toast
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.util.BitmapUtils
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.ImageFileHelper
import syvonex.socialgoal.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class MakePhotoPresenter(private val context: Context,
                         private val commonFactory: ServiceLocator,
                         private val avatarSelector: AvatarSelector,
                         photoFile: File?) : AvatarPresenterBase() {

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private val exceptionLogger: ExceptionLogger = commonFactory.exceptionLogger
    private var photoUri: Uri? = null

    /**
     * When an existing file is passed in, its URI is rebuilt here, so onActivityResult can use it
     * without launchCamera running first.
     */
    init {
        this.photoFile = photoFile
        if (photoFile != null) {
            photoUri = FileProvider.getUriForFile(context, "syvonex.socialgoal.provider", photoFile.absoluteFile)
        }
    }

    override fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == MAKE_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    // When callback is set, invoke returns a non-null Unit and the run block is
                    // skipped. The photo is decoded locally, and its content entry deleted, only
                    // when there is no callback.
                    callback?.invoke(photoUri!!) ?: run {
                        val finalBitmap = BitmapUtils.decodeRotated(photoFile!!.absolutePath)
                        context.contentResolver.delete(photoUri!!, null, null)
                        finalBitmap?.let { avatarSelector.showAvatar(it) }
                    }
                } else {
                    exceptionLogger.reportException(IllegalStateException("Can't update user profile image. PhotoFile = null"))
                }
            }
            // Cancelled captures are claimed too, with nothing shown.
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        Log.i("MakePhotoPresenter", "Permission not needed")
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            exceptionLogger.reportException(IllegalStateException("We don't request permission in MakePhotoPresenter. Wrong requestCode = $requestCode"))
        }
        return false
    }

    override fun onAttach() {
        // A null from resolveActivity means no installed app handles image capture, so a toast is
        // shown and the camera is never launched.
        if (Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.packageManager) == null) {
            commonFactory.toastProvider.showToast(R.string.error_impossible_perform_action, Toast.LENGTH_LONG, 1)
        } else {
            dismissAndLaunchCamera()
        }
    }

    override fun onDetach() {
    }

    private fun dismissAndLaunchCamera() {
        avatarSelector.hideSelectionDialog()
        launchCamera()
    }

    /**
     * Reuses an existing photoFile and creates one only when it is null. If creation throws
     * IOException, a toast is shown and no intent is started.
     */
    fun launchCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        try {
            if (photoFile == null) {
                photoFile = ImageFileHelper.createImageFile(context, dateFormat)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            commonFactory.toastProvider.showToast(R.string.error_impossible_take_photo, Toast.LENGTH_SHORT, 1)
            return
        }

        photoUri = FileProvider.getUriForFile(context, "syvonex.socialgoal.provider", photoFile!!.absoluteFile)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        val currentApiVersion = Build.VERSION.SDK_INT
        // On API 21 and below, the output URI is also attached as ClipData with read and write
        // grant flags, so the camera app is allowed to write to it.
        if (currentApiVersion <= Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent.clipData = ClipData.newRawUri("", photoUri)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        avatarSelector.startActivityForResult(cameraIntent, MAKE_PHOTO_REQUEST)
    }

    companion object {
        private const val MAKE_PHOTO_REQUEST = 100
        private const val CAMERA_REQUEST_PERMISSION = 103
    }

}
