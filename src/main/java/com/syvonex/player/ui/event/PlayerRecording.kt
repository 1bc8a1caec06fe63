package com.syvonex.player.ui.event

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.syvonex.player.RealmConnection
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.clips2.ClipProgressView
import com.syvonex.player.core.presentation.panorama.clips2.PersonalClipListView
import com.syvonex.player.presentation.clips.CutClipPresenter
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.event.player.PlayerControls
import com.syvonex.player.ui.event.player.PlayerControlsViewModel
import com.syvonex.player.ui.event.player.PlayerRecordingState
import org.json.JSONObject
import syvonex.socialgoal.R

/**
 * The local clip recording of the event PlayerFragment plays (CutClipPresenter). The CUT_CLIP
 * control opens the record panel; its button starts recording the shown stream into an MP4 file
 * through the processor, with the controls' application logo and event logo drawn into the clip,
 * and stops it. The save panel then names the clip and saves it as a MY_CLIPS PersonalClip (joined
 * after the event's cut-clip pre-roll when it has one), or discards the file.
 */
internal class PlayerRecording(
        private val fragment: Fragment,
        private val root: ViewGroup,
        private val controls: PlayerControls,
        private val viewModel: PlayerControlsViewModel,
        private val event: Event,
        private val processor: () -> SyvonexProcessor?
) : ClipProgressView, PersonalClipListView {

    private val component = SyvonexApplication.getInstance2().component
    private val panel: View = LayoutInflater.from(root.context).inflate(R.layout.player_recording, root, false)
    private val recordPanel: View = panel.findViewById(R.id.record_panel)
    private val timer: TextView = panel.findViewById(R.id.recording_timer)
    private val recordButton: Button = panel.findViewById(R.id.record_button)
    private val close: View = panel.findViewById(R.id.close_recording)
    private val savePanel: View = panel.findViewById(R.id.save_clip_panel)
    private val preview: TextView = panel.findViewById(R.id.clip_preview)
    private val clipName: EditText = panel.findViewById(R.id.clip_name)
    private val status: TextView = panel.findViewById(R.id.recording_status)
    private var presenter: CutClipPresenter? = null

    init {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        root.addView(panel, params)
        recordButton.setOnClickListener { toggleRecording() }
        close.setOnClickListener { presenter?.resetRecording() }
        panel.findViewById<View>(R.id.save_clip).setOnClickListener {
            presenter?.saveClip(clipName.text.toString(), null)
        }
        panel.findViewById<View>(R.id.discard_clip).setOnClickListener { presenter?.cancelRecording() }
    }

    /**
     * The CUT_CLIP control: opens the record panel, on the processor playing now.
     */
    fun onCutClip() {
        val processor = processor() ?: return
        val presenter = presenter
        if (presenter == null) {
            val properties = (fragment.activity as? EventActivity)?.eventProperties ?: JSONObject()
            val created = CutClipPresenter(event, fragment, processor, this, this, viewModel,
                    RealmConnection(RealmDbHelper.getRealmConfig(), TAG), component, properties,
                    PlayerRecordingState())
            this.presenter = created
            created.onAttach()
        } else if (!presenter.isRecording) {
            presenter.setPlayer(processor)
            presenter.prepareRecording()
        }
    }

    /**
     * The record button: starts recording the shown mode, with the logos, or stops it.
     */
    private fun toggleRecording() {
        val presenter = presenter ?: return
        if (presenter.isRecording) {
            presenter.stopRecording()
            return
        }
        val processor = processor() ?: return
        presenter.setPlayer(processor)
        presenter.startRecording(processor.mode)
    }

    /**
     * The logos as the controls show them go into the recording: the event logo ending at its
     * view's right edge, the application logo starting at its view's left edge.
     */
    private fun addLogos() {
        val presenter = presenter ?: return
        val eventLogo = controls.getView(PlayerControls.ControlType.EVENT_LOGO)
        val applicationLogo = controls.getView(PlayerControls.ControlType.APPLICATION_LOGO)
        eventLogo?.let { view -> bitmapOf(view)?.let { presenter.showThumbnail(it, view) } }
        applicationLogo?.let { view -> bitmapOf(view)?.let { presenter.hideThumbnail(it, view) } }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        presenter?.playbackSource?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun release() {
        presenter?.onDetach()
        presenter = null
        root.removeView(panel)
    }

    /** The logo as shown on the controls. */
    private fun bitmapOf(view: View): Bitmap? {
        if (view.width == 0 || view.height == 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    // ClipProgressView: the record panel and the save panel.

    override fun showEmptyState() {
        clipName.setText("")
        preview.visibility = View.GONE
    }

    override fun showRetry(errorCode: Int) {
    }

    /** The time left to record. */
    override fun showWarningText(message: String) {
        timer.text = message
    }

    /** The record panel. */
    override fun showWarningCode(warningCode: Int) {
        recordPanel.visibility = warningCode
    }

    /** The record button's text. */
    override fun showErrorText(message: String) {
        recordButton.text = message
    }

    /** The time left, shown once the recording has started (then the logos go in). */
    override fun showErrorCode(errorCode: Int) {
        timer.visibility = errorCode
        if (errorCode == View.VISIBLE) {
            addLogos()
        }
    }

    /** The save panel. */
    override fun showProgressDone(messageId: Int) {
        savePanel.visibility = messageId
    }

    /** The close button, hidden while recording. */
    override fun showProgressStep(messageId: Int) {
        close.visibility = messageId
    }

    /** The record button. */
    override fun showProgressStart(messageId: Int) {
        recordButton.visibility = messageId
    }

    override fun hideProgress() {
        timer.visibility = View.GONE
    }

    override fun showError(errorMessage: String) {
        component.toastProvider.showText(errorMessage, Toast.LENGTH_LONG, 0)
    }

    override fun showEmpty() {
    }

    // PersonalClipListView: the saving progress and the saved clip.

    override fun showStatus(clipId: String, action: String, show: Boolean) {
        status.text = "$clipId. $action"
        status.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The clip is saved: the save panel closes. */
    override fun showClipName(clip: PersonalClip, clipUrl: String) {
        savePanel.visibility = View.GONE
        status.visibility = View.GONE
        component.toastProvider.showText(root.context.getString(R.string.recording_clip_saved, clip.name),
                Toast.LENGTH_LONG, 0)
    }

    override fun showLoading() {
        status.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        status.visibility = View.GONE
    }

    override fun showClipById(clipId: String, cc: PersonalClip) {
    }

    /** The recorded clip over the save panel's name field. */
    override fun showClipAt(buttonIndex: Int, clip: PersonalClip?) {
        preview.visibility = buttonIndex
        preview.text = clip?.name ?: ""
    }

    /** The joining progress of the pre-roll and the clip, in percent. */
    override fun showIndex(buttonIndex: Int) {
        status.text = "$buttonIndex%"
    }

    companion object {
        const val TAG = "PlayerRecording"
    }
}
