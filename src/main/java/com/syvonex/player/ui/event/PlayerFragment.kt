/*
 * Plays one event's video: the event comes from the fragment arguments, and once the player's
 * texture exists, the pre-roll has finished and the presenter allows playback, a SyvonexProcessor
 * is built over every playable stream type and the first one starts. Clicks on PlayerControls are
 * routed from onControlClicked to pause and resume, mode switches, seeking, the quality menu,
 * tags, highlights and clip cutting. The processor field is the state most paths test: it is null
 * until startPlayback succeeds and goes back to null in stopPlayback when the texture or the view
 * goes away, so the next texture builds a new one. Watch time per mode runs in a TimeTracker that
 * starts when the player is ready or resumed and stops on pause, end or teardown; each stop writes
 * every mode's seconds to the settings. The cloud-cut panel is driven by RecordingPresenter
 * through the ClipProgressView callbacks, which set texts and visibilities of that panel's views.
 */
package com.syvonex.player.ui.event

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvonex.player.RealmConnection
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.analytics.TimeTracker
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.MediaSource
import com.syvonex.player.core.presentation.panorama.SourceSelector
import com.syvonex.player.core.presentation.panorama.TimestampPresenter
import com.syvonex.player.core.presentation.panorama.TimestampView
import com.syvonex.player.core.presentation.panorama.clips2.ClipProgressView
import com.syvonex.player.core.presentation.quality.FormatLabeler
import com.syvonex.player.core.presentation.quality.FormatModel
import com.syvonex.player.core.presentation.permission.PermissionHost
import com.syvonex.player.error.PlaybackErrorHandler
import com.syvonex.player.presentation.clips.RecordingPresenter
import com.syvonex.player.presentation.clips.RecordingView
import com.syvonex.player.presentation.clips.RemoteClipListener
import com.syvonex.player.sdk.PlayerListener
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.sdk.SyvonexPlayer
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.event.menu.CommonOperationsAdapter
import com.syvonex.player.ui.event.menu.MenuAction
import com.syvonex.player.ui.event.menu.MenuItem2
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
        PlayerControls.InteractionListener, TimestampView, ClipProgressView {

    /**
     * Read once in onCreate; onViewCreated dereferences it with !! for tags, recording and
     * highlight, so the fragment must be created with an event.
     */
    private var event: Event? = null
    /**
     * Exists only when an event was given; isPlayable compares its answer with == true, so a
     * missing selector makes every mode unplayable.
     */
    private var sourceSelector: SourceSelector? = null
    /**
     * Taken from the application at construction, so the presenters and error handler below are
     * built before onCreate runs.
     */
    private val component = SyvonexApplication.getInstance2().component
    private val playbackPresenter = PlaybackPresenter(component)
    private val errorHandler = PlaybackErrorHandler(component.stringResolver, component.settings)
    private var timestampPresenter: TimestampPresenter? = null
    private val immersiveMode = ImmersiveModeController()
    private val watchTime = TimeTracker(WATCH_TIME_INTERVAL_SECONDS)

    private var player: SyvonexPlayer? = null
    private var controls: PlayerControls? = null
    private var playerState: PlayerState? = null
    private var controlsViewModel: PlayerControlsViewModel? = null
    /**
     * Other classes can read it but only this fragment sets it; startPlayback returns while it is
     * non-null, so at most one processor exists at a time.
     */
    var processor: SyvonexProcessor? = null
        private set

    private var tags: PlayerTags? = null
    private var preRoll: PlayerPreRoll? = null
    private var cloudRecording: RecordingView? = null
    private var recording: PlayerRecording? = null
    private var highlight: com.syvonex.player.ui.highlight.PlayerHighlight? = null
    private var menu: BottomSheetDialog? = null
    private var qualities: List<FormatModel> = emptyList()

    /**
     * Set and cleared only by the texture callbacks; startPlayback builds nothing until it is
     * true.
     */
    private var surfaceReady = false
    /**
     * Set only when onPause paused a processor that was playing, so onResume restarts what was
     * playing and leaves a user's own pause alone.
     */
    private var pausedInBackground = false

    private val playerListener = object : PlayerListener {
        override fun onReady() {
            // Starts counting under the processor's current mode each time the player reports
            // ready; nothing is counted if the processor is already gone.
            processor?.let { watchTime.start(it.mode) }
            controlsViewModel?.setVisibleBars(true)
            controlsViewModel?.setPlaybackState(PlaybackState.PLAYING)
        }

        override fun onError(e: Exception) {
            Log.e(TAG, "Playback error", e)
            errorHandler.handleError(e, this@PlayerFragment, TAG, false)
        }

        /**
         * The activity's progress bar shows while buffering (2); the end of the video (4) leaves
         * the player paused.
         */
        override fun onStateChanged(state: Int) {
            // Null when the host is not an EventActivity; the calls below are then skipped.
            val activity = activity as? EventActivity
            if (state == 2) {
                activity?.updateData(null)
            } else {
                activity?.showData(null)
            }
            // stopWatchTime also writes the totals to the settings, so the finished video's time
            // is kept even if the fragment is never paused.
            if (state == 4) {
                stopWatchTime()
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
        // The key matches the one newInstance writes.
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

        // The hint conditions are built once from the default shared preferences and shared by the
        // view model and the tags helper.
        val state = PlayerState(controls)
        val conditions = PlayerHints.buildConditions(
                PreferencesWalkthroughCounter(PreferenceManager.getDefaultSharedPreferences(context)))
        val viewModel = PlayerControlsViewModel(controls, state, conditions)
        playerState = state
        controlsViewModel = viewModel
        controls.setPlayerControlsViewModel(viewModel)
        controls.setInteractionListener(this)
        // The lambda gives tags and recording the processor current at call time, because the
        // processor is created later and replaced whenever playback is rebuilt.
        tags = PlayerTags(this, view as RelativeLayout, controls, viewModel, conditions, event!!) { processor }
        recording = PlayerRecording(this, view as RelativeLayout, controls, viewModel, event!!) { processor }
        highlight = com.syvonex.player.ui.highlight.PlayerHighlight(view as RelativeLayout, event!!, viewModel)
        controls.setViewText(PlayerControls.ControlType.EVENT_NAME, event?.name ?: "")
        // PlayerControls maps its views by type only once attached, so the state is applied then.
        controls.post { applyControlsState() }

        // attach applies the current orientation at once, so the system bars match it before any
        // rotation happens.
        activity?.let { immersiveMode.attach(it, it.window.decorView) }
        player.setSurfaceTextureListener(this)
        player.setOnClickListener { controls.refreshControlsVisibility() }

        playbackPresenter.attach(this, event)
        // The pre-roll gets startPlayback as its callback: the content begins only when it ends,
        // fails or is stopped.
        event?.let { preRoll = PlayerPreRoll(this, view as ViewGroup, it) { startPlayback() } }
        view.findViewById<View>(R.id.cloud_record_start).setOnClickListener {
            // cloudRecording is null until the first cloud cut, so the panel buttons do nothing
            // before that.
            processor?.let { cloudRecording?.startRecording(it.mode) }
        }
        view.findViewById<View>(R.id.cloud_record_stop).setOnClickListener { cloudRecording?.stopRecording() }
        view.findViewById<View>(R.id.cloud_record_close).setOnClickListener {
            cloudRecording?.cancelRecording()
            // Cancelling also hides the panel through showEmptyState.
            showEmptyState()
        }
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
        // Only a built processor that PlayerState reports as playing is paused here; a missing or
        // paused player leaves pausedInBackground false.
        if (processor != null && playerState?.isPlaying == true) {
            pausedInBackground = true
            pausePlayback()
        }
    }

    /**
     * Helpers are released first, then stopPlayback flushes watch time and stops the processor,
     * and the view references are dropped last.
     */
    override fun onDestroyView() {
        preRoll?.release()
        preRoll = null
        tags?.release()
        tags = null
        menu?.dismiss()
        menu = null
        timestampPresenter?.onDetach()
        timestampPresenter = null
        cloudRecording?.onDetach()
        cloudRecording = null
        recording?.release()
        recording = null
        highlight?.release()
        stopPlayback()
        player = null
        controls = null
        controlsViewModel = null
        playerState = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fullscreen is true only for landscape; every other orientation counts as not fullscreen.
        controlsViewModel?.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        immersiveMode.onOrientationChanged(newConfig.orientation)
        tags?.setFullscreen(newConfig.orientation)
        preRoll?.updateOrientation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each result goes to both the presenter's permission requester and the local recording
        // helper; no request code is filtered here.
        playbackPresenter.permissionRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        recording?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * PlaybackPresenter calls this once the storage permission for local files is granted.
     */
    fun onPermissionGranted() {
        // startPlayback still checks the surface, the pre-roll and an existing processor, so a
        // grant before the texture exists starts nothing.
        startPlayback()
    }

    /**
     * Plays the shown clip again from its start when clipId is its id. Any other id is only
     * logged.
     */
    fun playClip(clipId: String) {
        // Only a PersonalClip event can match; a plain Event always takes the logging branch.
        val clip = event as? PersonalClip
        if (clip != null && clip.clipId == clipId) {
            // Seeks to 0 and then resumes; without a processor both calls do nothing.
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
        // A shown clip with a null clipId never matches, even if the given clip's id is also null.
        return shown != null && shown.clipId != null && shown.clipId == clip.clipId
    }

    override fun onTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceReady = true
        startPlayback()
    }

    override fun onTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReady = false
        // Dropping the processor here lets the next onTextureAvailable build a fresh one through
        // startPlayback.
        stopPlayback()
        return true
    }

    override fun onTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Both the texture and the new size are passed again, since the processor took the view's
        // texture and size only once when it was built.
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
            // Requests the other orientation; immersiveMode applies the system-bar mode for the
            // requested orientation at once.
            PlayerControls.ControlType.MIN_MAX -> immersiveMode.setOrientation(
                    if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            PlayerControls.ControlType.MENU -> showMenu()
            PlayerControls.ControlType.ADD_TAG -> tags?.showTagTypes()
            PlayerControls.ControlType.CREATE_HIGHLIGHT_BUTTON -> highlight?.show()
            // The source of the processor's current mode decides the path; with no processor the
            // cloud path is taken, and it returns at once.
            PlayerControls.ControlType.CUT_CLIP -> {
                tags?.countClipClick()
                // A played file (a download) is recorded on the phone; else the server cuts it.
                if (processor?.let { sourceSelector?.getSource(it.mode)?.isLocal } == true) recording?.onCutClip()
                else cutCloudClip()
            }
            // Offsets are in milliseconds: 5000 is five seconds and 30000 is thirty.
            PlayerControls.ControlType.FORWARD_5 -> seekBy(5000)
            PlayerControls.ControlType.FORWARD_30 -> seekBy(30000)
            PlayerControls.ControlType.BACKWARD_5 -> seekBy(-5000)
            PlayerControls.ControlType.BACKWARD_30 -> seekBy(-30000)
            else -> Log.d(TAG, "onControlClicked: $type")
        }
    }

    /**
     * Builds the processor once the surface exists and the presenter allows playback: HD when
     * playable, else panoramic, else the highlight.
     */
    private fun startPlayback() {
        val player = player ?: return
        // The surface must exist and no processor may be running; a second texture callback
        // therefore does not build a second processor.
        if (!surfaceReady || processor != null) {
            return
        }
        // While the pre-roll plays, the content waits; the pre-roll calls startPlayback again when
        // it ends.
        if (preRoll?.isPlaying == true) return
        // Without permission the presenter is asked to start playback and this call ends;
        // onPermissionGranted calls startPlayback again.
        if (!playbackPresenter.isPermissionGranted) {
            playbackPresenter.tryStartPlayback()
            return
        }
        // A true result ends this call without building a processor.
        if (playbackPresenter.checkLocalFiles()) {
            return
        }
        // Modes keep the order of PLAY_MODES. With HD unavailable but panoramic and highlight
        // playable, modes is [PANORAMIC, HIGHLIGHT] and playback starts panoramic.
        val modes = PLAY_MODES.filter { isPlayable(it) }
        if (modes.isEmpty()) {
            SyvonexApplication.getInstance2().component.toastProvider
                    .showToast(R.string.error_impossible_play_video, 1, 1)
            return
        }
        // A non-empty modes list means isPlayable found a sourceSelector, so the !! below holds;
        // an IllegalArgumentException from the builder ends the call with a toast.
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
            component.toastProvider.showToast(R.string.error_impossible_play_video, 1, 1)
            return
        }
        // Stored before start so callbacks from the player see the processor.
        this.processor = processor
        // The event's name, id, type and label are stored and the tracker's listener is set each
        // time a processor is built.
        keepWatchTime()
        processor.setClickListener(View.OnClickListener { controls?.refreshControlsVisibility() })
        // Texture and size come from the player view as it is now; later size changes arrive
        // through onTextureSizeChanged.
        processor.setTexture(player.surfaceTexture)
        processor.setSurfaceSize(player.width, player.height)
        processor.start()
        // Hands the running processor to the pre-roll, which loads ads for it.
        preRoll?.onContentStarted(processor)
        controlsViewModel?.setPlayMode(modes[0])
        tags?.setPlayMode(modes[0])
    }

    /**
     * The cut control opens the record panel over the player. RecordingPresenter drives the panel
     * (ClipProgressView below) and sends the recorded range, two minutes at most, to the server to
     * be cut into a cloud clip; the server's push says when it is ready.
     */
    private fun cutCloudClip() {
        // Needs both a processor and a context; without either nothing is shown.
        val processor = processor ?: return
        val context = context ?: return
        // The presenter is created once and then reused until onDestroyView detaches it.
        val recording = cloudRecording ?: RecordingPresenter(context, component, processor, event, this, null,
                controlsViewModel, clipListener, RealmConnection(RealmDbHelper.getRealmConfig(), TAG))
        cloudRecording = recording
        // Set on every cut because the processor may have been rebuilt since the presenter was
        // created.
        recording.setPlayer(processor)
        view?.findViewById<View>(R.id.cloud_record_panel)?.visibility = View.VISIBLE
        recording.onAttach()
    }

    /** The cut was sent: the clip is made on the server. */
    private val clipListener = object : RemoteClipListener {
        // Only ready and error messages act; the other callbacks do nothing here.
        override fun onClipReady(id: String) {
            component.toastProvider.showToast(R.string.cut_clip_message_processing, 1, 1)
        }

        override fun onClipError() {
        }

        override fun showUpdateError(id: String) {
        }

        override fun showUpdatedClip(cc: PersonalClip) {
        }

        override fun showError(errorMessage: String) {
            this@PlayerFragment.showError(errorMessage)
        }

        override fun showEmpty() {
        }
    }

    override fun showEmptyState() {
        // Hides the whole cloud-record panel; cutCloudClip shows it again.
        view?.findViewById<View>(R.id.cloud_record_panel)?.visibility = View.GONE
    }

    override fun showRetry(errorCode: Int) {
    }

    override fun showWarningText(message: String) {
        view?.findViewById<TextView>(R.id.cloud_record_time)?.text = message
    }

    override fun showWarningCode(warningCode: Int) {
        view?.findViewById<View>(R.id.cloud_record_time)?.visibility = warningCode
    }

    override fun showErrorText(message: String) {
        view?.findViewById<TextView>(R.id.cloud_record_message)?.text = message
    }

    /**
     * As in the calls around it, the given int is applied directly as the visibility of a panel
     * view, here the stop button.
     */
    override fun showErrorCode(errorCode: Int) {
        view?.findViewById<View>(R.id.cloud_record_stop)?.visibility = errorCode
    }

    override fun showProgressDone(messageId: Int) {
        view?.findViewById<View>(R.id.cloud_record_progress)?.visibility = messageId
    }

    override fun showProgressStep(messageId: Int) {
        view?.findViewById<View>(R.id.cloud_record_close)?.visibility = messageId
    }

    override fun showProgressStart(messageId: Int) {
        view?.findViewById<View>(R.id.cloud_record_start)?.visibility = messageId
    }

    override fun hideProgress() {
        // Hiding the progress view goes through showProgressDone with GONE.
        showProgressDone(View.GONE)
    }

    private fun stopPlayback() {
        // Watch time is flushed before the processor stops; the null afterwards lets startPlayback
        // build a new one.
        stopWatchTime()
        processor?.stop()
        processor = null
    }

    private fun pausePlayback() {
        // Watch time stops first, so paused time is not counted.
        stopWatchTime()
        processor?.pause()
        controlsViewModel?.setPlaybackState(PlaybackState.PAUSED)
    }

    private fun resumePlayback() {
        // With no processor this does nothing, so a resume after teardown has no effect.
        val processor = processor ?: return
        processor.resume()
        watchTime.start(processor.mode)
        controlsViewModel?.setPlaybackState(PlaybackState.PLAYING)
    }

    /**
     * The watch time per mode that SplashActivity reports at the next start: the played content's
     * name, id (a clip's own, else the event's) and type are kept in the settings, and each mode's
     * seconds at every tick of the tracker and when it stops.
     */
    private fun keepWatchTime() {
        val event = event ?: return
        // A clip with a clipId stores that id; a plain event, or a clip whose clipId is null,
        // stores mainBackEndId.
        val id = (event as? PersonalClip)?.clipId ?: event.mainBackEndId
        val settings = component.settings
        settings.setEventName(event.name)
        settings.setMainBackendId(id)
        settings.setVideoType(EventCache.getStreamType(event))
        settings.setTrackedEventLabel(event.eventLabel?.value)
        // The listener is replaced each time playback is built, so only the latest one writes to
        // the settings.
        watchTime.setTimeChangedListener(object : TimeTracker.TimeChangedListener {
            override fun onTimeChanged(mode: StreamType, seconds: Long) = saveWatchTime(mode, seconds)
        })
    }

    private fun stopWatchTime() {
        watchTime.stop()
        // Writes the tracker's total for each of the three modes, not only the mode that was
        // playing.
        PLAY_MODES.forEach { saveWatchTime(it, watchTime.getSeconds(it)) }
    }

    private fun saveWatchTime(mode: StreamType, seconds: Long) {
        // Stream types outside the three played modes are ignored.
        when (mode) {
            StreamType.HD -> component.settings.setHdDuration(seconds)
            StreamType.PANORAMIC -> component.settings.setPanoDuration(seconds)
            StreamType.HIGHLIGHT -> component.settings.setHighlightDuration(seconds)
            else -> Unit
        }
    }

    /**
     * The player menu: motions and cardboard for the panorama, then the quality list (Auto, then
     * the stream's formats labelled by FormatLabeler). The processor's setSelectedTrack and
     * getSelectedTrack set and read the selected track (-1 for Auto).
     */
    private fun showMenu() {
        val processor = processor ?: return
        val context = context ?: return
        val items = ArrayList<MenuItem2>()
        // Panorama-only rows come first, which moves every row below them down.
        if (processor.mode == StreamType.PANORAMIC) {
            items.add(MenuItem2(MenuAction.USE_MOTIONS))
            items.add(MenuItem2(MenuAction.SHOW_CARDBOARD))
        }
        items.add(MenuItem2(MenuAction.GROUP_LABEL, getString(R.string.player_label_quality)))
        // base is the index of the Auto row: 3 in panoramic mode, after two toggles and the label,
        // and 1 in every other mode.
        val base = items.size
        items.add(MenuItem2(MenuAction.VIDEO_QUALITY, getString(R.string.player_quality_auto)))
        // Kept in a field so onQualitySelected can map a row offset back to a format; it is
        // rebuilt each time the menu opens.
        qualities = FormatLabeler(FormatLabeler.toFormatModels(processor.formats), processor.mode,
                getString(R.string.player_quality_higher), getString(R.string.player_quality_lower),
                getString(R.string.player_quality_auto)).buildLabels()
        for (format in qualities) {
            items.add(MenuItem2(MenuAction.VIDEO_QUALITY, format.label))
        }
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = CommonOperationsAdapter(items, menuListener,
                CommonOperationsAdapter.SelectionIndex(base, processor.selectedTrack + 1),
                CommonOperationsAdapter.ToggleState(processor.isMotionTracking),
                CommonOperationsAdapter.ToggleState(false))
        // Any earlier sheet is closed first, so only one menu is open at a time.
        menu?.dismiss()
        menu = BottomSheetDialog(context).apply {
            setContentView(list)
            show()
        }
    }

    private val menuListener = object : CommonOperationsAdapter.ActionListener {
        override fun onDownload() {
        }

        override fun onUseMotionsChanged(isChecked: Boolean) {
            processor?.isMotionTracking = isChecked
        }

        override fun onShowTagsChanged(isChecked: Boolean) {
        }

        override fun onAddTag() {
        }

        /**
         * Offset 0 is Auto; offset n is the n-th listed format, by its track index.
         */
        override fun onQualitySelected(offset: Int) {
            // Offset 0 sends -1; offset 2 sends qualities[1].index, the track index of the second
            // listed format.
            processor?.setSelectedTrack(if (offset == 0) -1 else qualities[offset - 1].index)
        }

        override fun onTestHls() {
        }

        override fun onShowCardboard() {
            // The sheet is closed before the VR view starts.
            menu?.dismiss()
            processor?.startVR(activity)
        }
    }

    /**
     * The processor's getDuration is the player's current position.
     */
    private fun seekBy(offsetMillis: Long) {
        val processor = processor ?: return
        // Clamped at zero only: at 3000 ms, BACKWARD_5 gives max(0, -2000) = 0. There is no upper
        // clamp.
        processor.jumpToTimestamp(Math.max(0, processor.playbackPosition + offsetMillis))
    }

    /**
     * A refused switch (mode already on, or a switch still running) puts the switch back on the
     * processor's mode. An accepted switch asks the server where the old mode's position lies in
     * the new mode's stream; showTimestamp then moves the player there.
     */
    private fun switchMode(mode: StreamType) {
        val processor = processor ?: return
        // Read before switching, because the switch may change the position the processor reports.
        val position = processor.playbackPosition
        if (isPlayable(mode) && processor.switchModeDefault(mode)) {
            // The tracker restarts under the new mode only while playing; when paused it stays
            // stopped.
            if (playerState?.isPlaying == true) {
                stopWatchTime()
                watchTime.start(mode)
            }
            controlsViewModel?.setPlayMode(mode)
            tags?.setPlayMode(mode)
            // With no event the controls are updated but no timestamp lookup is made.
            val event = event ?: return
            // The previous lookup is detached so only the newest request can move the player.
            timestampPresenter?.onDetach()
            val presenter = TimestampPresenter(this, component, event.uniqueId)
            // A negative position is sent as 0.
            presenter.setTimestamp(Math.max(0, position), mode)
            timestampPresenter = presenter
            presenter.onAttach()
        } else {
            controlsViewModel?.setPlayMode(processor.mode)
            tags?.setPlayMode(processor.mode)
        }
    }

    /**
     * The view model keeps the mode switch's buttons under these flags: left (highlight) in
     * setLogosHidden, centre (HD) in setMenuEnabled, right (panoramic) in setLiveMode.
     */
    private fun applyControlsState() {
        // Posted from onViewCreated, so it runs once after the controls are attached; later
        // changes go through the view model directly.
        val viewModel = controlsViewModel ?: return
        viewModel.setLogosHidden(isPlayable(StreamType.HIGHLIGHT))
        viewModel.setMenuEnabled(isPlayable(StreamType.HD))
        viewModel.setLiveMode(isPlayable(StreamType.PANORAMIC))
        viewModel.setFullscreen(isLandscape())
        // Clips and highlights are not cut again.
        event?.let { viewModel.setHighlightAllowed(!EventCache.isHighlightLabel(it.eventLabel)) }
        // Before any processor exists, tags take the first playable mode, the one startPlayback
        // will pick.
        processor?.let { viewModel.setPlayMode(it.mode) }
        (processor?.mode ?: PLAY_MODES.firstOrNull { isPlayable(it) })?.let { tags?.setPlayMode(it) }
    }

    override fun showTimestamp(playMode: StreamType, timestamp: Long) {
        val processor = processor ?: return
        // An answer for another mode is dropped, for example when the user switched again before
        // the server replied.
        if (processor.mode == playMode) {
            processor.jumpToTimestamp(timestamp)
        }
    }

    override fun showError(errorMessage: String) {
        (activity as? EventActivity)?.showError(errorMessage)
    }

    override fun showEmpty() {
    }

    private fun isPlayable(mode: StreamType): Boolean {
        // A mode needs both an available source and a label that allows it; no event means no mode
        // plays.
        val event = event ?: return false
        return sourceSelector?.isAvailable(mode) == true &&
                PlaybackHelper.isAllowedForPlayMode(mode, event.eventLabel)
    }

    /**
     * Reads the live configuration, so it reflects the orientation at call time.
     */
    private fun isLandscape(): Boolean =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    companion object {
        const val TAG = "PlayerFragment"

        /**
         * The order is the preference order: startPlayback plays the first playable mode.
         */
        private val PLAY_MODES = listOf(StreamType.HD, StreamType.PANORAMIC, StreamType.HIGHLIGHT)

        /** The watch time kept in the settings grows in steps of this many seconds while a mode plays. */
        private const val WATCH_TIME_INTERVAL_SECONDS = 10L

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
