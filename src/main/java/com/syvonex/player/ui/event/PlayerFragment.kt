package com.syvonex.player.ui.event

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.MediaSource
import com.syvonex.player.core.presentation.panorama.SourceSelector
import com.syvonex.player.core.presentation.permission.PermissionHost
import com.syvonex.player.sdk.PlayerListener
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.sdk.SyvonexPlayer
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.event.playback.PlaybackPresenter
import com.syvonex.player.ui.event.player.PlaybackState
import com.syvonex.player.ui.event.player.PlayerControls
import com.syvonex.player.ui.event.player.PlayerControlsViewModel
import com.syvonex.player.ui.event.player.PlayerState
import com.syvonex.player.ui.playback.PlaybackHelper
import com.syvonex.player.ui.walkthrough.PlayerHints
import com.syvonex.player.ui.walkthrough.PreferencesWalkthroughCounter
import syvonex.socialgoal.R

/**
 * The player EventActivity hosts. The event plays in a SyvonexPlayer view through a
 * SyvonexProcessor, with PlayerControls over it. Local files wait for the storage permission that
 * PlaybackPresenter requests through this fragment.
 */
class PlayerFragment : Fragment(), PermissionHost, SyvonexPlayer.SurfaceTextureCallback,
        PlayerControls.InteractionListener {

    private var event: Event? = null
    private var sourceSelector: SourceSelector? = null
    private val playbackPresenter = PlaybackPresenter(SyvonexApplication.getInstance2().component)

    private var player: SyvonexPlayer? = null
    private var controls: PlayerControls? = null
    private var playerState: PlayerState? = null
    private var controlsViewModel: PlayerControlsViewModel? = null
    private var processor: SyvonexProcessor? = null

    private var surfaceReady = false
    private var pausedInBackground = false

    private val playerListener = object : PlayerListener {
        override fun onReady() {
            controlsViewModel?.setVisibleBars(true)
            controlsViewModel?.setPlaybackState(PlaybackState.PLAYING)
        }

        override fun onError(e: Exception) {
            Log.e(TAG, "Playback error", e)
        }

        /**
         * The activity's progress bar shows while buffering (2); the end of the video (4) leaves
         * the player paused.
         */
        override fun onStateChanged(state: Int) {
            val activity = activity as? EventActivity
            if (state == 2) {
                activity?.updateData(null)
            } else {
                activity?.showData(null)
            }
            if (state == 4) {
                controlsViewModel?.setPlaybackState(PlaybackState.PAUSED)
            }
        }

        override fun onPlayerChanged(player: SimpleExoPlayer) {
        }

        override fun onCompleted() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        event = arguments?.getParcelable("event")
        event?.let { sourceSelector = SourceSelector(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val player = view.findViewById<SyvonexPlayer>(R.id.player_view)
        val controls = view.findViewById<PlayerControls>(R.id.player_controls)
        this.player = player
        this.controls = controls

        val state = PlayerState(controls)
        val conditions = PlayerHints.buildConditions(
                PreferencesWalkthroughCounter(PreferenceManager.getDefaultSharedPreferences(context)))
        val viewModel = PlayerControlsViewModel(controls, state, conditions)
        playerState = state
        controlsViewModel = viewModel
        controls.setPlayerControlsViewModel(viewModel)
        controls.setInteractionListener(this)
        controls.setViewText(PlayerControls.ControlType.EVENT_NAME, event?.name ?: "")
        // PlayerControls maps its views by type only once attached, so the state is applied then.
        controls.post { applyControlsState() }

        player.setSurfaceTextureListener(this)
        player.setOnClickListener { controls.refreshControlsVisibility() }

        playbackPresenter.attach(this, event)
    }

    override fun onResume() {
        super.onResume()
        if (pausedInBackground) {
            pausedInBackground = false
            resumePlayback()
        }
    }

    override fun onPause() {
        super.onPause()
        if (processor != null && playerState?.isPlaying == true) {
            pausedInBackground = true
            pausePlayback()
        }
    }

    override fun onDestroyView() {
        stopPlayback()
        player = null
        controls = null
        controlsViewModel = null
        playerState = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controlsViewModel?.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        playbackPresenter.permissionRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * PlaybackPresenter calls this once the storage permission for local files is granted.
     */
    fun onPermissionGranted() {
        startPlayback()
    }

    /**
     * Plays the shown clip again from its start when clipId is its id. Any other id is only
     * logged.
     */
    fun playClip(clipId: String) {
        val clip = event as? PersonalClip
        if (clip != null && clip.clipId == clipId) {
            processor?.jumpToTimestamp(0)
            resumePlayback()
        } else {
            Log.w(TAG, "playClip: clip $clipId is not shown here")
        }
    }

    /**
     * True when the clip is the one this player shows.
     */
    fun playPersonalClip(clip: PersonalClip): Boolean {
        val shown = event as? PersonalClip
        return shown != null && shown.clipId != null && shown.clipId == clip.clipId
    }

    override fun onTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceReady = true
        startPlayback()
    }

    override fun onTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReady = false
        stopPlayback()
        return true
    }

    override fun onTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        processor?.setTexture(surface)
        processor?.setSurfaceSize(width, height)
    }

    override fun onTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onControlClicked(v: View, type: PlayerControls.ControlType) {
        when (type) {
            PlayerControls.ControlType.PLAY_PAUSE ->
                if (playerState?.isPlaying == true) pausePlayback() else resumePlayback()
            PlayerControls.ControlType.HD -> switchMode(StreamType.HD)
            PlayerControls.ControlType.PANO -> switchMode(StreamType.PANORAMIC)
            PlayerControls.ControlType.HIGHLIGHT -> switchMode(StreamType.HIGHLIGHT)
            PlayerControls.ControlType.MIN_MAX -> activity?.requestedOrientation =
                    if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> Log.d(TAG, "onControlClicked: $type")
        }
    }

    /**
     * Builds the processor once the surface exists and the presenter allows playback: HD when
     * playable, else panoramic, else the highlight.
     */
    private fun startPlayback() {
        val player = player ?: return
        if (!surfaceReady || processor != null) {
            return
        }
        if (!playbackPresenter.isPermissionGranted) {
            playbackPresenter.tryStartPlayback()
            return
        }
        if (playbackPresenter.checkLocalFiles()) {
            return
        }
        val modes = PLAY_MODES.filter { isPlayable(it) }
        if (modes.isEmpty()) {
            SyvonexApplication.getInstance2().component.toastProvider
                    .showToast(R.string.error_impossible_play_video, 1, 1)
            return
        }
        val processor = try {
            val builder = SyvonexProcessor.SyvonexProcessorBuilder(SyvonexApplication.getInstance2())
            for (mode in modes) {
                builder.addMode(mode, MediaSource.toUri(sourceSelector!!.getSource(mode)))
            }
            builder.setPlayer(player)
                    .setMode(modes[0])
                    .setPlayerListener(playerListener)
                    .build()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Can't create SyvonexProcessor", e)
            return
        }
        this.processor = processor
        processor.setClickListener(View.OnClickListener { controls?.refreshControlsVisibility() })
        processor.setTexture(player.surfaceTexture)
        processor.setSurfaceSize(player.width, player.height)
        processor.start2()
        controlsViewModel?.setPlayMode(modes[0])
    }

    private fun stopPlayback() {
        processor?.stop2()
        processor = null
    }

    private fun pausePlayback() {
        processor?.pause()
        controlsViewModel?.setPlaybackState(PlaybackState.PAUSED)
    }

    private fun resumePlayback() {
        val processor = processor ?: return
        processor.resume()
        controlsViewModel?.setPlaybackState(PlaybackState.PLAYING)
    }

    /**
     * A refused switch (mode already on, or a switch still running) puts the switch back on the
     * processor's mode.
     */
    private fun switchMode(mode: StreamType) {
        val processor = processor ?: return
        if (isPlayable(mode) && processor.switchModeDefault(mode)) {
            controlsViewModel?.setPlayMode(mode)
        } else {
            controlsViewModel?.setPlayMode(processor.mode)
        }
    }

    /**
     * The view model keeps the mode switch's buttons under these flags: left (highlight) in
     * setLogosHidden, centre (HD) in setMenuEnabled, right (panoramic) in setLiveMode.
     */
    private fun applyControlsState() {
        val viewModel = controlsViewModel ?: return
        viewModel.setLogosHidden(isPlayable(StreamType.HIGHLIGHT))
        viewModel.setMenuEnabled(isPlayable(StreamType.HD))
        viewModel.setLiveMode(isPlayable(StreamType.PANORAMIC))
        viewModel.setFullscreen(isLandscape())
        processor?.let { viewModel.setPlayMode(it.mode) }
    }

    private fun isPlayable(mode: StreamType): Boolean {
        val event = event ?: return false
        return sourceSelector?.isAvailable(mode) == true &&
                PlaybackHelper.isAllowedForPlayMode(mode, event.eventLabel)
    }

    private fun isLandscape(): Boolean =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    companion object {
        const val TAG = "PlayerFragment"

        private val PLAY_MODES = listOf(StreamType.HD, StreamType.PANORAMIC, StreamType.HIGHLIGHT)

        @JvmStatic
        fun newInstance(event: Event?, page: Int, index: Int, preview: Boolean): PlayerFragment {
            val fragment = PlayerFragment()
            val args = Bundle()
            args.putParcelable("event", event as Parcelable?)
            args.putInt("navigation_menu_page", page)
            args.putInt("index", index)
            args.putBoolean("preview", preview)
            fragment.arguments = args
            return fragment
        }
    }
}
