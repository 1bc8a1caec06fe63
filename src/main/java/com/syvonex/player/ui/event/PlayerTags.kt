package com.syvonex.player.ui.event

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.RelativeLayout
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.api.model.events.CutClipData
import com.syvonex.player.core.database.repository.ClubRealmStore
import com.syvonex.player.core.database.repository.RealmStreamStore
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.core.presentation.panorama.clips2.CreateCutClipPresenter
import com.syvonex.player.core.presentation.panorama.clips2.CutClipView
import com.syvonex.player.core.presentation.tags.TagsPresenter
import com.syvonex.player.core.presentation.tags.TagsView
import com.syvonex.player.core.util.MediaFormatter
import com.syvonex.player.presentation.action.ActionTypeResolver
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.DownloadingActivity
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter
import com.syvonex.player.ui.event.player.PlayerControls
import com.syvonex.player.ui.event.player.PlayerControlsViewModel
import com.syvonex.player.ui.tag.edit.EditTagPresenter
import com.syvonex.player.ui.walkthrough.ConditionSet
import com.syvonex.player.ui.walkthrough.PlayerHints
import com.syvonex.player.ui.walkthrough.TagCountCondition
import com.syvonex.player.view.SeekBarWithTags
import com.syvonex.walkthrough.condition.CounterCondition
import com.syvonex.walkthrough.manager.SessionManager
import com.syvonex.walkthrough.manager.Walkthrough
import org.json.JSONObject
import syvonex.socialgoal.R
import java.util.concurrent.TimeUnit

/**
 * The tags of the event PlayerFragment plays, and the player's hints. TagsPresenter's tags of the
 * play mode are shown on the controls' SeekBarWithTags: a tap seeks to the tag, a long press opens
 * its menu: delete, or edit in EditTagPresenter (apply updates the tag; its cut icon cuts a cloud
 * clip of the tag's range through CreateCutClipPresenter). The ADD_TAG control opens the tag types of the event's sport
 * (AdminOperationsAdapter) over the player, and a picked type tags the shown position. The add-tag
 * and clip hints (PlayerHints) are shown once each, by their conditions in the controls' pool.
 * Positions are the player's and the video is as long as the event (milliseconds).
 */
internal class PlayerTags(
        private val fragment: Fragment,
        private val root: RelativeLayout,
        private val controls: PlayerControls,
        private val viewModel: PlayerControlsViewModel,
        private val conditions: ConditionSet,
        private val event: Event,
        private val processor: () -> SyvonexProcessor?
) : TagsView, SeekBarWithTags.TagInteractionListener, AdminOperationsAdapter.TagClickListener,
        EditTagPresenter.EditTagListener, CutClipView {

    private val component = SyvonexApplication.getInstance2().component
    private val seekBar: SeekBarWithTags = controls.seekBarWithTags
    private val tagTypes = RecyclerView(root.context)
    private val orientationHelper = ImmersiveModeController()
    private val hints = SessionManager()
    private var presenter: TagsPresenter? = null
    private var editTag: EditTagPresenter? = null
    private var cutClipPresenter: CreateCutClipPresenter? = null
    private var playMode: StreamType? = null

    init {
        seekBar.setTagInteractionListener(this)
        tagTypes.id = R.id.tag_types
        tagTypes.layoutManager = LinearLayoutManager(root.context)
        // A clip has no sport, so no tag types.
        event.sportType?.let { sport ->
            val types = ActionTypeResolver.typesOf(root.context, sport).map { Pair(it, it) }
            tagTypes.adapter = AdminOperationsAdapter(sport, types, 0L, this)
        }
        tagTypes.setBackgroundResource(R.color.tag_types_background)
        tagTypes.visibility = View.GONE
        val params = RelativeLayout.LayoutParams(
                root.resources.getDimensionPixelSize(R.dimen.tag_types_width), ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        root.addView(tagTypes, params)
        fragment.activity?.let { orientationHelper.attach(it, root) }
    }

    /**
     * Loads the tags of the mode, and allows adding tags on the HD and panoramic streams.
     */
    fun setPlayMode(mode: StreamType) {
        if (mode == playMode) {
            return
        }
        val firstMode = playMode == null
        playMode = mode
        viewModel.setSwitchEnabled(mode != StreamType.HIGHLIGHT)
        presenter?.onDetach()
        seekBar.clearTags()
        val realm = (fragment.activity as DownloadingActivity).realm
        val user = ClubRealmStore(realm).currentUserInfo?.let { UserInfoMapper.fromModel(it) } ?: User()
        val presenter = TagsPresenter(event, RealmStreamStore(realm), this, user, component)
        this.presenter = presenter
        presenter.setPlayMode(mode)
        presenter.onAttach()
        if (firstMode) {
            controls.post { showHints(mode) }
        }
    }

    /**
     * The ADD_TAG control: shows or hides the tag types.
     */
    fun showTagTypes() {
        (conditions.getCondition("TagClickedCondition") as CounterCondition).increment()
        tagTypes.visibility = if (tagTypes.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * The CUT_CLIP control was tapped: the clip hint is shown no more.
     */
    fun countClipClick() {
        (conditions.getCondition("ClipClickedCondition") as CounterCondition).increment()
    }

    /**
     * Takes a Configuration.ORIENTATION_* value.
     */
    fun setFullscreen(orientation: Int) {
        editTag?.setFullscreen(orientation)
    }

    fun release() {
        closeEditor()
        cutClipPresenter?.onDetach()
        cutClipPresenter = null
        presenter?.onDetach()
        presenter = null
        seekBar.setTagInteractionListener(null)
        root.removeView(tagTypes)
    }

    /**
     * The add-tag hint, then the clip hint: the session shows the first whose conditions hold.
     */
    private fun showHints(mode: StreamType) {
        if (controls.getView(PlayerControls.ControlType.ADD_TAG) == null) {
            return
        }
        hints.addWalkthrough(hint(PlayerHints.buildAddTagHint(controls, mode), "TagClickedCondition",
                "FullscreenCondition", "AddTagVisibleCondition", "TagCountCondition"))
        hints.addWalkthrough(hint(PlayerHints.buildClipHint(controls, mode), "ClipClickedCondition",
                "FullscreenCondition", "ClipVisibleCondition"))
    }

    /**
     * Joins the pool's conditions to the hint; a tap on the hint counts as a click, so it is shown
     * no more.
     */
    private fun hint(walkthrough: Walkthrough, clicked: String, vararg keys: String): Walkthrough {
        for (key in listOf(*keys, clicked)) {
            walkthrough.condition.addCondition(conditions.getCondition(key)!!)
        }
        walkthrough.setPreviousListener { (conditions.getCondition(clicked) as CounterCondition).increment() }
        return walkthrough
    }

    private fun closeEditor() {
        editTag?.release()
        editTag = null
    }

    // TagsView

    override fun showTags(tags: List<Tag>, append: Boolean) {
        if (!append) {
            seekBar.clearTags()
        }
        seekBar.setTags(tags)
    }

    override fun showAddedTag(tag: Tag) {
        seekBar.addTag(root.context, tag)
    }

    override fun showUpdatedTag(tag: Tag) {
    }

    override fun setTagCount(tagCount: Int) {
        conditions.getCondition("TagCountCondition")?.let { (it as TagCountCondition).setValue(tagCount) }
    }

    override fun showError(errorMessage: String) {
        component.toastProvider.showText(errorMessage, 1, 1)
    }

    override fun showEmpty() {
    }

    // SeekBarWithTags

    override fun onTagClick(tag: Tag) {
        seekTo(tag.time.toLong())
    }

    /**
     * The tag's menu: edit it, or delete it.
     */
    override fun onTagLongClick(tag: Tag, tagView: View) {
        val menu = PopupMenu(tagView.context, tagView)
        menu.inflate(R.menu.tag_menu)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.edit_tag -> openEditor(tag)
                R.id.delete_tag -> presenter?.deleteTag(tag)
            }
            true
        }
        menu.show()
    }

    /**
     * Opens the tag editor over the player, at the shown position.
     */
    private fun openEditor(tag: Tag) {
        val activity = fragment.activity ?: return
        val mode = playMode ?: return
        if (editTag != null || tag.startTime == null || tag.endTime == null) {
            return
        }
        val properties = (activity as? EventActivity)?.eventProperties ?: JSONObject()
        val editor = EditTagPresenter(orientationHelper, root, tag, activity.requestedOrientation, event,
                component.analytics, MixpanelPropertyBuilder(component.exceptionLogger, properties), this)
        editTag = editor
        editor.setupTimeline(currentPosition.toInt(), event.duration.toInt(), mode)
    }

    // AdminOperationsAdapter

    /**
     * A picked type tags the shown position, with the sport's time before and after it.
     */
    override fun onTagClicked(tag: Tag) {
        tagTypes.visibility = View.GONE
        val around = TimeUnit.SECONDS.toMillis(event.sportType.timeInterval.toLong()).toInt()
        tag.time = currentPosition.toInt()
        tag.startTime = around
        tag.endTime = around
        presenter?.addTag(tag)
    }

    // EditTagPresenter

    override fun pauseTimeline() {
        processor()?.resume()
    }

    /**
     * The editor's close button.
     */
    override fun cutClip() {
        closeEditor()
    }

    override fun seekTo(position: Long) {
        processor()?.jumpToTimestamp(position)
        seekBar.setProgress(position.toInt())
    }

    override fun updateTag(tag: Tag) {
        presenter?.updateTag(tag)
        closeEditor()
    }

    /**
     * The processor's getDuration is the player's position.
     */
    override val currentPosition: Long
        get() = processor()?.playbackPosition ?: seekBar.progress.toLong()

    override fun saveTagChanges() {
        processor()?.pause()
    }

    /**
     * The editor's cut icon: a cloud clip of the range is cut from the HD stream.
     */
    override fun setRange(lower: Int, upper: Int) {
        cutClipPresenter?.onDetach()
        val presenter = CreateCutClipPresenter(this, component)
        presenter.setCutClipData(CutClipData(MediaFormatter.formatEventRange(event, lower.toLong(), upper.toLong()),
                event.uniqueId, lower.toLong(), upper.toLong(), CutClipData.STREAM_NAME_HD,
                CutClipData.SOURCE_CLOUD, CutClipData.TYPE_CLIP))
        cutClipPresenter = presenter
        presenter.onAttach()
    }

    // CutClipView

    /**
     * The server cuts the clip now; the editor shows it in progress.
     */
    override fun onCutClipCreated(clipId: String) {
        editTag?.setClipExecuting(true, clipId)
    }

    override fun onCreateFailed() {
        editTag?.clearExecuting()
    }
}
