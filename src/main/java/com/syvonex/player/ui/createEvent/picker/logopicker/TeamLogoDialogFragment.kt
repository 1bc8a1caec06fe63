/*
 * Hosts a three-step team logo picker in one dialog: a start screen, a crop screen and a logo
 * generator, each driven by its own manager bound to the same inflated layout. The managers call
 * back into this fragment, which switches layouts by visibility, records the shown step in
 * currentScreen and resizes the dialog window from the size each manager supplies. A cropped
 * photo, a generated logo or a random logo from the quit prompt each reach the
 * ImageSelectionListener with the team label and an analytics source, and the dialog is then
 * dismissed. Back and cancel actions open a quit prompt instead of closing. The listener is not
 * saved, so attachListener must be called again after recreation.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.teameditor.TeamLabel
import com.syvonex.player.core.util.DimensionHelper
import com.syvonex.player.core.util.ExceptionLogger

import java.io.IOException

import syvonex.socialgoal.R

class TeamLogoDialogFragment : DialogFragment(),
    SelectionCallback, SelectTeamLogoView, LogoGeneratorListener {

    /**
     * The step being shown, saved in onSaveInstanceState and restored in onCreate so that onStart
     * resizes the dialog for the right step after recreation.
     */
    enum class CurrentScreen(private val screen: String) {
        START_SCREEN("start_screen"),
        CROP_SCREEN("crop_screen"),
        LOGO_GENERATION_SCREEN("logo_generation_screen")
    }

    companion object {
        private const val BUNDLE_IMAGE_LABEL = "extra_image_label"
        private const val BUNDLE_CURRENT_SCREEN = "bundle_current_screen"

        private const val TAG_TEAM_LOGO_FRAGMENT = "team_logo_dialog_fragment"
        /**
         * The label travels in the arguments bundle so it is still there when the system recreates
         * the fragment; onCreate reads it back.
         */
        fun newInstance(label: TeamLabel): TeamLogoDialogFragment {
            val fragment =
                TeamLogoDialogFragment()
            val args = Bundle()
            args.putSerializable(BUNDLE_IMAGE_LABEL, label)
            fragment.arguments = args
            return fragment
        }

        /**
         * The transaction is committed with commitAllowingStateLoss, so it goes through even after
         * the host has saved its state, though it may then be lost on restore. The tag is the one
         * attachListener looks up.
         */
        fun show(
            label: TeamLabel,
            fragmentManager: FragmentManager
        ): TeamLogoDialogFragment {
            val dialogFragment = newInstance(label)
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialogFragment, TAG_TEAM_LOGO_FRAGMENT)
            transaction.commitAllowingStateLoss()
            return dialogFragment
        }

        //
        // public callback api
        //
        fun attachListener(
            listener: ImageSelectionListener,
            fragmentManager: FragmentManager
        ): Boolean {
            // Returns false when no fragment carries the tag, so the caller knows no listener was
            // attached.
            val dialogFragment =
                fragmentManager.findFragmentByTag(TAG_TEAM_LOGO_FRAGMENT)
            if (dialogFragment != null) {
                (dialogFragment as TeamLogoDialogFragment).setListener(
                    listener
                )
                return true
            }
            return false
        }

        /**
         * Positive values are treated as dp and converted to pixels, while zero or negative values
         * such as the layout constants MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass through
         * unchanged. For example, (300, -2) gives a width of dpToPx(300) and a height of -2.
         * Copying the current attributes first keeps every other window setting.
         */
        private fun setDialogSize(dialog: Dialog, result: Pair<Int, Int>) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = result.first
                .takeIf { it > 0 }
                ?.run { DimensionHelper.dpToPx(this) }
                ?: result.first
            layoutParams.height = result.second
                .takeIf { it > 0 }
                ?.run { DimensionHelper.dpToPx(this) }
                ?: result.second
            dialog.window?.attributes = layoutParams
        }
    }

    /**
     * Resolved only on first access, from the application-wide component.
     */
    private val commonFactory : ServiceLocator by lazy {
        SyvonexApplication.getInstance().component
    }

    private val toastProvider: ToastProvider by lazy {
        commonFactory.toastProvider
    }

    private val exceptionLogger : ExceptionLogger by lazy {
        commonFactory.exceptionLogger
    }

    /**
     * The managers are created in onCreate and set to null in onDestroy, so the null-safe calls
     * elsewhere do nothing once the fragment is destroyed.
     */
    private var selectTeamLogoManager: SelectTeamLogoManager? = null
    private var cropperImageManager: CropperImageManager? = null
    private var teamLogoGeneratorManager: TeamLogoGeneratorManager? = null

    private lateinit var label: TeamLabel

    /**
     * Starts on the start screen. It is changed by onCreateClicked, showSelectedImage and
     * showQuitWizard.
     */
    private var currentScreen = CurrentScreen.START_SCREEN

    /**
     * Held only in memory and not written to the saved state.
     */
    private var listener: ImageSelectionListener? = null

    fun setListener(listener: ImageSelectionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When arguments are missing, the failure is reported and the dialog is dismissed, and
        // label stays uninitialised.
        if (arguments != null) {
            label =
                arguments!!.getSerializable(BUNDLE_IMAGE_LABEL) as TeamLabel
        } else {
            exceptionLogger.reportException(
                IllegalStateException("TeamLogoDialogFragment initialization failed. ImageLabel not provided")
            )
            closeDialog()
        }

        // The step is restored only on recreation; on a first launch the default start screen
        // stays.
        savedInstanceState?.let {
            currentScreen =
                savedInstanceState.getSerializable(BUNDLE_CURRENT_SCREEN) as CurrentScreen
        }

        // Each manager receives the saved bundle so it can restore its own state. context!!
        // requires the fragment to be attached at this point.
        selectTeamLogoManager =
            SelectTeamLogoManager(
                context!!,
                commonFactory,
                this,
                savedInstanceState
            )
        cropperImageManager =
            CropperImageManager(
                commonFactory,
                this,
                savedInstanceState
            )
        teamLogoGeneratorManager =
            TeamLogoGeneratorManager(
                commonFactory,
                this,
                savedInstanceState
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View =
            inflater.inflate(R.layout.dialog_team_logo_core, container, false)
        setStyle(STYLE_NO_TITLE, R.style.CustomView_CreateEvent_TeamLogoSelector)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // All three managers bind to the same inflated view, so their layouts coexist and each
        // step is shown by changing visibility.
        selectTeamLogoManager?.bindView(view)
        cropperImageManager?.bindView(view)
        teamLogoGeneratorManager?.bindView(view)

        return view
    }

    private fun closeDialog() {
        this@TeamLogoDialogFragment.dismiss()
    }

    // re-apply the dialog size of the screen that is currently shown
    override fun onStart() {
        super.onStart()

        // Each manager hands a width and height pair to the callback, which setDialogSize applies
        // to the window.
        when(currentScreen) {
            CurrentScreen.START_SCREEN -> selectTeamLogoManager?.provideSize {setDialogSize(dialog!!, it) }
            CurrentScreen.CROP_SCREEN -> cropperImageManager?.applyToPoint { setDialogSize(dialog!!, it) }
            CurrentScreen.LOGO_GENERATION_SCREEN -> teamLogoGeneratorManager?.provideSize {setDialogSize(dialog!!, it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back hides all three step layouts and opens the quit prompt. Returning true consumes the
        // key, so the dialog is not dismissed by it.
        dialog.setOnKeyListener{ _, keyCode, _ ->
            when(keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    teamLogoGeneratorManager?.setLayoutVisibility(View.GONE)
                    selectTeamLogoManager?.setLayoutVisibility(View.GONE)
                    cropperImageManager?.setVisibility(View.GONE)
                    showQuitWizard()
                    true
                }
                else -> false
            }
        }
        // With cancelling by back and by outside touch both off, the dialog ends only through
        // closeDialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The views are unbound here, while the managers stay alive until onDestroy, which releases
     * them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        selectTeamLogoManager?.unbindView()
        cropperImageManager?.unbindViews()
        teamLogoGeneratorManager?.unbindView()
    }

    override fun onDestroy() {
        super.onDestroy()
        selectTeamLogoManager?.destroy()
        selectTeamLogoManager = null
        cropperImageManager?.detach()
        cropperImageManager = null
        teamLogoGeneratorManager?.destroy()
        teamLogoGeneratorManager = null
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The photo file and the generator's choices are saved; the cropper keeps no state of its
        // own.
        selectTeamLogoManager?.onSaveInstanceState(savedInstanceState)
        teamLogoGeneratorManager?.onSaveInstanceState(savedInstanceState)
        // Stored so onCreate can restore the step and onStart can size the dialog for it.
        savedInstanceState.putSerializable(BUNDLE_CURRENT_SCREEN, currentScreen)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // super runs unless the manager reports it handled the result. Handled (true) gives not()
        // false, and false != false is false, so super is skipped. Unhandled (false) gives true,
        // so super runs. With no manager the expression is null, and null != false is true, so
        // super also runs.
        if ( selectTeamLogoManager?.onActivityResult(context, requestCode, resultCode, data)?.not() != false) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed to the start-screen manager after the default handling.
        selectTeamLogoManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Gives the managers access to this dialog fragment itself.
     */
    override val fragment: Fragment
        get() = this

    /**
     * Leaving the start screen hides its layout before the quit prompt covers the dialog.
     */
    override fun onCancelClicked() {
        selectTeamLogoManager?.setLayoutVisibility(View.GONE)

        showQuitWizard()
    }

    /**
     * Switches to the generator step and resizes the window to the generator's size.
     */
    override fun onCreateClicked() {
        currentScreen = CurrentScreen.LOGO_GENERATION_SCREEN

        selectTeamLogoManager?.setLayoutVisibility(View.GONE)

        teamLogoGeneratorManager?.setLayoutVisibility(View.VISIBLE)
        teamLogoGeneratorManager?.provideSize {setDialogSize(dialog!!, it) }
    }

    /**
     * Records the crop step, hands the chosen image to the cropper and resizes the window to the
     * cropper's size.
     */
    override fun showSelectedImage(uri: Uri) {
        currentScreen = CurrentScreen.CROP_SCREEN

        selectTeamLogoManager?.setLayoutVisibility(View.GONE)
        cropperImageManager?.setImageUri(uri)
        cropperImageManager?.applyToPoint { setDialogSize(dialog!!, it) }
    }


    //
    // SelectionCallback methods
    //

    override fun onSelectionCancelled() {
        // Hides the cropper and offers the quit prompt instead of closing the dialog.
        cropperImageManager?.setVisibility(View.GONE)
        showQuitWizard()
    }

    /**
     * Tags the image as coming from the camera roll and passes it on with the label. The dialog
     * closes even when no listener is attached, in which case the image is dropped.
     */
    override fun onImageSelected(croppedImageUri: Uri) {
        val event = MixpanelPropertyBuilder(exceptionLogger)
            .putEnum("ImageSource", PlayerTypes.ImageSource.IMAGE_SOURCE_CAMERA_ROLL)

        listener?.onImageSelected(croppedImageUri, label, event)

        closeDialog()
    }

    //
    // LogoGeneratorListener methods
    //
    override fun onLogoGenerated(imageUri: Uri) {
        // Same hand-off as a cropped photo, but tagged with the logo generator as the source.
        val event = MixpanelPropertyBuilder(exceptionLogger)
            .putEnum("ImageSource", PlayerTypes.ImageSource.IMAGE_SOURCE_LOGO_GENERATOR)

        listener?.onImageSelected(imageUri, label, event)

        closeDialog()
    }

    /**
     * Hides the generator and offers the quit prompt.
     */
    override fun onGeneratorCancelled() {
        teamLogoGeneratorManager?.setLayoutVisibility(View.GONE)
        showQuitWizard()
    }

    //
    // private helpers
    //

    private fun showQuitWizard() {

        // Without a context the prompt cannot be shown, so the call only logs and returns, leaving
        // the screen state unchanged.
        val context = context

        if (context == null) {
            Log.e("TeamLogoDialogFragment", "Can't show quit wizard. Context = null")
            return
        }

        // Reset to the start step and resized to its size, so that declining the prompt returns to
        // a correctly sized start screen.
        currentScreen = CurrentScreen.START_SCREEN
        selectTeamLogoManager?.provideSize { setDialogSize(dialog!!, it) }

        val wizard = view!!.findViewById<ConstraintLayout>(R.id.quit_team_logo_wizard_root)
        wizard.visibility = View.VISIBLE

        val negativeButton = view!!.findViewById<Button>(R.id.quit_logo_wizard_negative_button)
        // Declining hides the prompt and shows the start screen again. The click listeners are set
        // again on each call, replacing the earlier ones.
        negativeButton.setOnClickListener{
            val alertRoot = view!!.findViewById<ConstraintLayout>(R.id.quit_team_logo_wizard_root)
            alertRoot.visibility = View.GONE
            selectTeamLogoManager?.setLayoutVisibility(View.VISIBLE)
        }

        val positiveButton = view!!.findViewById<Button>(R.id.quit_logo_wizard_positive_button)
        // Accepting builds a random logo and finishes the dialog.
        positiveButton.setOnClickListener{
            mergeRandomLogo(context)
        }
    }

    /**
     * On success the random logo goes to the listener tagged as a random source. On IOException
     * the failure is reported and onMergeFailed is sent for the label instead. The dialog closes
     * in both cases.
     */
    private fun mergeRandomLogo(context: Context) {
        try {
            val imageUri = TeamLogoGeneratorManager.randomLogo(context)
            val event = MixpanelPropertyBuilder(exceptionLogger)
                .putEnum("ImageSource", PlayerTypes.ImageSource.IMAGE_SOURCE_RANDOM)

            listener?.onImageSelected(imageUri, label, event)
        } catch (e: IOException) {
            exceptionLogger.reportException(
                IllegalStateException("Uneble merge images.", e)
            )
            listener?.onMergeFailed(
                label
            )
        }
        closeDialog()
    }
}
