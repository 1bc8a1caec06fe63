/*
 * Manages a CropImageView inside a crop layout. bindView finds the views, binds the crop and
 * cancel clicks through ButterKnife, and registers this object for load and crop events.
 * setImageUri loads an image and shows the layout. A crop click saves the crop to a temporary file
 * in the background, and onCropImageComplete passes the saved Uri to the SelectionCallback; cancel
 * also reports to it. unbindViews drops the views, and detach also drops the callback.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.util.ImageFileHelper
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.CropImageView
import syvonex.socialgoal.R
import java.io.IOException

class CropperImageManager(private val commonFactory: ServiceLocator, cropperImageView: SelectionCallback, bundle: Bundle?) : CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {

    private var unbinder: Unbinder? = null

    private var cropImageView: CropImageView? = null
    private var cropLayout: ConstraintLayout? = null
    private val options: CropImageOptions

    /**
     * Lazy, so the logger is only fetched from the locator the first time an exception is
     * reported.
     */
    private val exceptionLogger by lazy { commonFactory.exceptionLogger }
    private var listener: SelectionCallback? = cropperImageView


    init {
        // These options are applied to the view each time an image finishes loading, in
        // onSetImageUriComplete.
        options = CropImageOptions().apply {
            fixAspectRatio = true
            cropShape = CropImageView.CropShape.RECTANGLE
        }
    }

    fun bindView(rootView: View) {
        // Releasing any earlier binding first means rebinding to a new root leaves no old unbinder
        // or listeners behind.
        unbindViews()
        cropLayout = rootView.findViewById(R.id.crop_image_layout) as ConstraintLayout
        cropImageView = cropLayout!!.findViewById(R.id.imageCropper) as CropImageView
        unbinder = ButterKnife.bind(this, cropLayout!!)
        cropImageView!!.setOnSetImageUriCompleteListener(this)
        cropImageView!!.setOnCropImageCompleteListener(this)
    }

    fun detach() {
        unbindViews()
        listener = null
    }

    fun unbindViews() {
        if (unbinder != null) {
            unbinder!!.unbind()
            unbinder = null
        }
        // Clears the callbacks so the view no longer calls back into this object after unbinding.
        cropImageView?.setOnSetImageUriCompleteListener(null)
        cropImageView?.setOnCropImageCompleteListener(null)
        cropImageView = null
        cropLayout = null
    }

    fun setImageUri(uri: Uri) {
        // The elvis branch runs only when no view is bound, and then just logs. setVisibility
        // still runs but has no effect while cropLayout is null.
        cropImageView?.setImageUriAsync(uri) ?: Log.e(TAG, "Configuration failed. CropperView = $cropImageView. Uri = $uri")
        setVisibility(View.VISIBLE)
    }

    /**
     * An empty or null options.outputUri is replaced by a temporary file in the cache dir, named
     * "cropped " plus nanoTime, with an extension matching the compress format. If creating it
     * throws IOException, the error is reported and the original null or empty value is returned.
     */
    private fun createOutputUri(context: Context): Uri? {
        var outputUri = options.outputUri
        if (outputUri == null || outputUri == Uri.EMPTY) {
            try {
                val ext = if (options.outputCompressFormat == Bitmap.CompressFormat.JPEG) ".jpg" else if (options.outputCompressFormat == Bitmap.CompressFormat.PNG) ".png" else ".webp"
                val cacheDir = ImageFileHelper.getOrCreateCacheDir(context)
                outputUri = ImageFileHelper.createTempUri(cacheDir, "cropped " + System.nanoTime(), ext)
            } catch (e: IOException) {
                exceptionLogger.reportException(RuntimeException("Failed to create temp file for output image", e))
            }
        }
        return outputUri
    }

    /**
     * Passes the empty (-1, -1) pair to [func].
     */
    fun applyToPoint(func: (Pair<Int, Int>) -> Unit) {
        func(emptyValue)
    }

    /**
     * show / hide the crop image view.
     */
    fun setVisibility(visibility : Int)
    {
        cropLayout?.visibility = visibility
    }

    @OnClick(R.id.crop_image_crop)
    fun onCropImageClicked() {
        // unbinder and cropLayout are set together in bindView and cleared together in
        // unbindViews, so this check also covers the !! on cropLayout below.
        if (unbinder != null) {
            cropImageView?.setShowProgressBar(true)
            val outputUri = createOutputUri(cropLayout?.context!!)
            cropImageView?.saveCroppedImageAsync(outputUri, options.outputCompressFormat, options.outputCompressQuality, options.outputRequestWidth, options.outputRequestHeight, options.outputRequestSizeOptions)
            cropLayout!!.visibility = View.VISIBLE
        }
    }

    @OnClick(R.id.crop_image_cancel, R.id.cancel_tv)
    fun onCancelClicked() {
        listener?.onSelectionCancelled()
    }

    /**
     * The crop rectangle, aspect ratio and rotation options are applied only when loading
     * succeeded; rotation is skipped while initialRotation is -1 or lower.
     */
    override fun onSetImageUriComplete(view: CropImageView?, uri: Uri?, error: Exception?) {
        if (error == null) {
            if (options.initialCropWindowRectangle != null && view != null) {
                view.setCropRect(options.initialCropWindowRectangle)
            }
            if (view != null) {
                view.setFixedAspectRatio(options.fixAspectRatio)
                view.scaleType
            }
            if (options.initialRotation > -1 && view != null) {
                view.setRotatedDegrees(options.initialRotation)
            }
        }
    }

    override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult?) {
        // Only a successful crop with a saved Uri reaches the callback; failed crops do not notify
        // it.
        if (result != null && result.isSuccessful && result.uri != null) {
            listener?.onImageSelected(result.uri)
        }
    }

    companion object {

        private const val TAG = "CropperImageManager"

        /**
         * Shared pair passed to every caller of applyToPoint.
         */
        private val emptyValue = Pair(-1, -1)
    }
}
