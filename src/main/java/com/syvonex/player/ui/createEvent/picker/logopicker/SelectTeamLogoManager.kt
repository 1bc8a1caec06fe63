/*
 * Connects two photo sources, gallery picking through PickPhotoPresenter and camera capture
 * through MakePhotoPresenter, to a host SelectTeamLogoView. Both presenters share one callback
 * object for permissions and activity launches, and one Uri handler that passes the chosen image
 * to the view. The host must forward its activity and permission results here, and the gallery
 * presenter is asked first each time. The camera's photo file is saved to and restored from the
 * instance Bundle. Button clicks are bound with ButterKnife in bindView and reach the presenters
 * or the view.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.content.Intent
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
import com.syvonex.player.presentation.avatar.AvatarSelector
import com.syvonex.player.presentation.avatar.MakePhotoPresenter
import com.syvonex.player.presentation.avatar.PickPhotoPresenter
import syvonex.socialgoal.R
import java.io.File

@Suppress("UseExpressionBody")
class SelectTeamLogoManager(
    context: Context,
    commonFactory: ServiceLocator,
    selectTeamLogoManagerView: SelectTeamLogoView,
    savedInstanceState: Bundle?
) {

    companion object {
        private const val TAG = "SelectTeamLogoManager"
        private const val KEY_IMAGE_FILE = "bundle_save_image_path"
        /**
         * Fixed 300 by 300 size, handed out through provideSize.
         */
        private val defaultSize: Pair<Int, Int> = Pair(300, 300)
    }

    /**
     * Set to null in destroy, so callbacks that arrive later reach no view.
     */
    private var view: SelectTeamLogoView? = selectTeamLogoManagerView
    private val factory = commonFactory
    private val toastProvider by lazy { factory.toastProvider }

    private var binder: Unbinder? = null
    private var layout: ConstraintLayout? = null

    /**
     * Lets both presenters request permissions and start activities through the host fragment;
     * while there is no view or fragment, these calls do nothing.
     */
    private val photoCallback: AvatarSelector = object : AvatarSelector {
        override fun showError(messageId: Int?) {
            toastProvider.showToast(messageId!!, 0, 1)
        }

        override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            view?.fragment?.requestPermissions(permissions, requestCode)
        }

        override fun startActivityForResult(intent: Intent, code: Int) {
            view?.fragment?.startActivityForResult(intent, code)
        }

        override fun hideSelectionDialog() {

        }

        override fun showAvatar(bitmap: Bitmap) {

        }
    }

    /**
     * Shared by both presenters, so a gallery pick and a camera photo take the same path to
     * view.showSelectedImage.
     */
    private var onUriSelected: (Uri) -> Unit = { imageUri: Uri ->
        view?.showSelectedImage(imageUri)
    }

    private var selectPhotoPresenter: PickPhotoPresenter? = null
    private var makePhotoPresenter: MakePhotoPresenter? = null

    init {
        // On first creation there is no Bundle, so the camera presenter gets a null file; after
        // recreation it gets the file stored by onSaveInstanceState.
        val imageFile = savedInstanceState?.getSerializable(KEY_IMAGE_FILE) as File?
        makePhotoPresenter = MakePhotoPresenter(context, factory, photoCallback, imageFile).apply {
            callback = onUriSelected
        }
        selectPhotoPresenter = PickPhotoPresenter(context, photoCallback).apply {
            callback = onUriSelected
        }
    }

    fun bindView(view: View) {
        // Unbinding first means calling bindView again replaces the old binder instead of leaving
        // it bound.
        unbindView()

        // The !! throws if the given view has no select_team_logo_layout.
        val root = view.findViewById<ConstraintLayout>(R.id.select_team_logo_layout)!!
        layout = root
        // Binds the @OnClick methods below to the buttons inside root.
        this.binder = ButterKnife.bind(this, root)
    }

    fun unbindView() {
        binder?.unbind()
        binder = null
        layout = null
    }

    /**
     * Unbinds the views, detaches both presenters, then drops the view, so later clicks and
     * callbacks do nothing.
     */
    fun destroy() {
        unbindView()

        makePhotoPresenter?.onDetach()
        selectPhotoPresenter?.onDetach()

        view = null
    }

    fun onActivityResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // After destroy or without a context, the result is logged and ignored.
        if (context == null || selectPhotoPresenter == null || makePhotoPresenter == null) {
            Log.e(TAG, " Can't handle photo selection. Objects destroyed; context = $context selectPhotoPresenter = $selectPhotoPresenter makePhotoPresenter = $makePhotoPresenter")
            return false
        }

        // The camera presenter sees the result only when the gallery presenter returns false. This
        // method returns false whether or not either presenter handled the result.
        if (!selectPhotoPresenter!!.onActivityResult(context, requestCode, resultCode, data)) {
            makePhotoPresenter!!.onActivityResult(context, requestCode, resultCode, data)
        }
        return false
    }

    /**
     * Uses the same chain as onActivityResult: gallery presenter first, then camera. Nothing is
     * done when the gallery presenter is null.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (selectPhotoPresenter != null) {
            if (!selectPhotoPresenter!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    && makePhotoPresenter != null) {
                makePhotoPresenter
                    ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    fun onSaveInstanceState(savedInstanceState: Bundle) {
        // May store null when the camera presenter has no photo file yet.
        savedInstanceState.putSerializable(KEY_IMAGE_FILE, makePhotoPresenter?.photoFile)
    }

    /**
     * Calls func right away, on the caller's thread.
     */
    fun provideSize(func: (size: Pair<Int, Int>) -> Unit) {
        func(defaultSize)
    }

    /**
     * Has no effect while unbound, because layout is null then.
     */
    fun setLayoutVisibility(visibility: Int) {
        layout?.visibility = visibility
    }

    /**
     * These click handlers exist only while bindView's binding is active, and each one does
     * nothing after destroy.
     */
    @OnClick(R.id.select_logo_from_gallery)
    fun selectFromGallery() {
        selectPhotoPresenter?.onAttach()
    }

    @OnClick(R.id.select_logo_take_photo)
    fun takePhoto() {
        makePhotoPresenter?.onAttach()
    }

    @OnClick(R.id.select_logo_done)
    fun createLogo() {
        view?.onCreateClicked()
    }

    @OnClick(R.id.select_logo_cancel)
    fun cancel() {
        view?.onCancelClicked()
    }

}
