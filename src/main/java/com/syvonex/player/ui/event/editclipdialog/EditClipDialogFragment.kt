/*
 * Shows a freshly cut clip in a full-screen editor, previews its HD URL and saves a new name for
 * it. newInstance stores the PersonalClip in the arguments, onCreate reads it back, and
 * onCreateView builds the controls, the share hint and the preview's surface callbacks. A preview
 * processor is built only once the player's texture exists, and is stopped and dropped when that
 * texture is destroyed. Taps on the controls all pass through one InteractionListener, and
 * onDestroyView tears down the update presenter, then the processor, then the controls.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.MediaSource
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdatePresenter
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdateView
import com.syvonex.player.sdk.PlayerListener
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.sdk.SyvonexPlayer
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.event.player.PlaybackState
import com.syvonex.player.ui.walkthrough.PreferencesWalkthroughCounter
import com.syvonex.player.ui.walkthrough.ShareHints
import com.syvonex.walkthrough.condition.CounterCondition
import com.syvonex.walkthrough.manager.SessionManager
import syvonex.socialgoal.R

/**
 * Full-screen dialog around EditClipControls for a freshly cut clip. The controls are the root
 * view and carry the id root_constraint_layout, which their constraint sets and the share hint
 * anchor to. OK saves the clip under the name typed (ClipUpdatePresenter: on the server, or
 * locally for MY_CLIPS) and closes the dialog once saved; a blank name is refused. The clip plays
 * as a preview in player_wrapper; play_pause pauses and resumes it.
 */
class EditClipDialogFragment : DialogFragment(), ClipUpdateView {
    /**
     * Set in onCreate before any view exists; save overwrites its name before handing it to
     * ClipUpdatePresenter.
     */
    private lateinit var personalClip: PersonalClip
    private var controls: EditClipControls? = null
    private var updatePresenter: ClipUpdatePresenter? = null
    private val hints = SessionManager()
    /**
     * Null until the preview texture is available and the clip has an HD URL; reset to null when
     * the texture is destroyed and in onDestroyView, so a later texture can build a fresh one.
     */
    var processor: SyvonexProcessor? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app theme does not float, so the dialog window fills the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        // Both non-null assertions throw if the fragment was created without newInstance or
        // without the clip in its arguments.
        personalClip = arguments!!.getParcelable<PersonalClip>(EXTRA_PERSONAL_CLIP)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val editClipControls = EditClipControls(inflater.context)
        editClipControls.id = R.id.root_constraint_layout

        // One state object is shared by the view controller and the controls; the play/pause
        // branch reads its isPlaying.
        val playerState = EditClipPlayerState(editClipControls)
        val conditions = ShareHints.buildConditions(
                PreferencesWalkthroughCounter(PreferenceManager.getDefaultSharedPreferences(inflater.context)))
        editClipControls.playerControlsViewModel = EditClipViewController(editClipControls, playerState, conditions)
        editClipControls.playerState = playerState
        // The share hint (ShareHints) shows while share is visible and until share or the hint is tapped.
        val shareClicked = conditions.getCondition("ShareButtonClickedCondition") as CounterCondition
        // Without a share item view no hint is registered and the share visibility is never pushed
        // to the view controller.
        editClipControls.getItemView(EditClipControls.ViewType.SHARE_BUTTON)?.let {
            val hint = ShareHints.buildShareHint(editClipControls)
            hint.condition.addCondition(conditions.getCondition("ShareButtonVisibleCondition")!!)
            hint.condition.addCondition(shareClicked)
            hint.setPreviousListener { shareClicked.increment() }
            hints.addWalkthrough(hint)
            editClipControls.playerControlsViewModel.setShareVisible(playerState.shareVisible)
        }
        editClipControls.setItemText(EditClipControls.ViewType.EVENT_NAME, personalClip.name.orEmpty())
        val preview = editClipControls.findViewById<SyvonexPlayer>(R.id.preview_player)
        preview.setSurfaceTextureListener(object : SyvonexPlayer.SurfaceTextureCallback {
            override fun onTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The texture can become available again after being destroyed; startPreview's
                // processor check keeps a second processor from starting while one exists.
                startPreview(preview)
            }

            override fun onTextureDestroyed(surface: SurfaceTexture): Boolean {
                processor?.stop()
                processor = null
                return true
            }

            override fun onTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                processor?.setSurfaceSize(width, height)
            }

            override fun onTextureUpdated(surface: SurfaceTexture) {
            }
        })
        editClipControls.interactionListener = object : EditClipControls.InteractionListener {
            override fun onInteraction(sender: View, viewType: EditClipControls.ViewType) {
                // The OK item saves the clip.
                if (viewType == EditClipControls.ViewType.SHARE_BUTTON) {
                    shareClicked.increment()
                } else if (viewType == EditClipControls.ViewType.BACK_BUTTON) {
                    // The back button, not a separate OK item, triggers the save, reading the name
                    // field at the moment of the tap.
                    save(editClipControls.findViewById(R.id.name_input))
                } else if (viewType == EditClipControls.ViewType.PLAY_PAUSE) {
                    // Before the preview starts, or for a clip without an HD URL, the tap does
                    // nothing.
                    val processor = processor ?: return
                    // The icon comes from isPlaying as read here, after the call: true gives
                    // PAUSED, false gives PLAYING.
                    if (playerState.isPlaying) processor.pause() else processor.resume()
                    editClipControls.playerControlsViewModel.updatePlaybackIcon(
                            if (playerState.isPlaying) PlaybackState.PAUSED else PlaybackState.PLAYING)
                }
            }
        }
        controls = editClipControls
        return editClipControls
    }

    private fun startPreview(preview: SyvonexPlayer) {
        val url = personalClip.hdUrl
        // A clip whose hdUrl is null or empty shows its controls but never plays.
        if (processor != null || url.isNullOrEmpty()) return
        val processor = SyvonexProcessor.SyvonexProcessorBuilder(SyvonexApplication.getInstance2())
                .addMode(StreamType.HD, MediaSource.toUri(MediaSource.createRemote(url)))
                .setPlayer(preview)
                .setMode(StreamType.HD)
                .setPlayerListener(previewListener)
                .build()
        this.processor = processor
        // Texture and size are given from the preview's current dimensions before start.
        processor.setTexture(preview.surfaceTexture)
        processor.setSurfaceSize(preview.width, preview.height)
        processor.start()
    }

    /** The play/pause icon follows the preview: playing once ready, paused at the clip's end (4). */
    private val previewListener = object : PlayerListener {
        override fun onReady() {
            controls?.playerControlsViewModel?.updatePlaybackIcon(PlaybackState.PLAYING)
        }

        override fun onError(e: Exception) {
            // An exception without a message is shown as an empty toast.
            showError(e.message.orEmpty())
        }

        override fun onStateChanged(state: Int) {
            if (state == 4) controls?.playerControlsViewModel?.updatePlaybackIcon(PlaybackState.PAUSED)
        }

        override fun onPlayerChanged(player: SimpleExoPlayer) {
        }

        override fun onCompleted() {
        }
    }

    private fun save(nameInput: EditText) {
        val name = nameInput.text.toString()
        // The trim is only for the check, so the stored name keeps its spaces: "  Goal " is saved
        // as typed, while "   " is refused.
        if (name.trim().isEmpty()) {
            nameInput.error = getString(R.string.rename_clip_error_empty)
            return
        }
        // The name is set on the clip before the presenter is built, so the presenter receives the
        // renamed clip.
        personalClip.name = name
        val component = SyvonexApplication.getInstance2().component
        val api = component.apiClientFactory.createService(component.apiHelper, ClipsApi::class.java,
                component.authStorage.getAccessToken(), GsonHolder.getGson())
        // A repeated tap detaches the previous presenter first, leaving only the latest save
        // attached to this view.
        updatePresenter?.onDetach()
        updatePresenter = ClipUpdatePresenter(personalClip, LoggerProvider(), component.schedulerProvider, api, this,
                component.errorProcessor, component.timeoutHelper)
        // Attaching starts the update; success comes back through showUpdatedClip.
        updatePresenter?.onAttach()
    }

    override fun showUpdatedClip(cc: PersonalClip) {
        // Dismissing while allowing state loss lets a result that arrives after the state was
        // saved still close the dialog rather than throw.
        dismissAllowingStateLoss()
    }

    /**
     * On failure the dialog stays open with the typed name, so the user can tap again.
     */
    override fun showUpdateError(id: String) {
    }

    override fun showError(errorMessage: String) {
        SyvonexApplication.getInstance2().component.toastProvider.makeTextToast(errorMessage, 1, 1, 0.75f)
    }

    override fun showEmpty() {
    }

    override fun onDestroyView() {
        // The update presenter is detached before the processor and the controls are released.
        updatePresenter?.onDetach()
        updatePresenter = null
        processor?.stop()
        processor = null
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
