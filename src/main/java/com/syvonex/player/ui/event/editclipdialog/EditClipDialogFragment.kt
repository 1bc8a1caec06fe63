package com.syvonex.player.ui.event.editclipdialog

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.ui.walkthrough.PreferencesWalkthroughCounter
import com.syvonex.player.ui.walkthrough.ShareHints
import syvonex.socialgoal.R

/**
 * Full-screen dialog around EditClipControls for a freshly cut clip. The controls are the root
 * view and carry the id root_constraint_layout, which their constraint sets and the share hint
 * anchor to.
 */
class EditClipDialogFragment : DialogFragment() {
    private lateinit var personalClip: PersonalClip
    private var controls: EditClipControls? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app theme does not float, so the dialog window fills the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        personalClip = arguments!!.getParcelable<PersonalClip>(EXTRA_PERSONAL_CLIP)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val editClipControls = EditClipControls(inflater.context)
        editClipControls.id = R.id.root_constraint_layout

        val playerState = EditClipPlayerState(editClipControls)
        val conditions = ShareHints.buildConditions(
                PreferencesWalkthroughCounter(PreferenceManager.getDefaultSharedPreferences(inflater.context)))
        editClipControls.playerControlsViewModel = EditClipViewController(editClipControls, playerState, conditions)
        editClipControls.setItemText(EditClipControls.ViewType.EVENT_NAME, personalClip.name.orEmpty())
        editClipControls.interactionListener = object : EditClipControls.InteractionListener {
            override fun onInteraction(sender: View, viewType: EditClipControls.ViewType) {
                // The OK item closes the dialog.
                if (viewType == EditClipControls.ViewType.BACK_BUTTON) {
                    dismiss()
                }
            }
        }
        controls = editClipControls
        return editClipControls
    }

    override fun onDestroyView() {
        controls?.release()
        controls = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_PERSONAL_CLIP = "personal_clip"

        @JvmStatic
        fun newInstance(personalClip: PersonalClip): EditClipDialogFragment {
            val fragment = EditClipDialogFragment()
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_PERSONAL_CLIP, personalClip)
            fragment.arguments = arguments
            return fragment
        }
    }
}
