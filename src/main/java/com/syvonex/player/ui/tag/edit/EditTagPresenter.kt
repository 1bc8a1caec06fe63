/*
 * Runs the tag-editing overlay: building the presenter adds an EditTagControls view to the root
 * layout, forces landscape and binds the tag, and release() removes that view and restores the
 * orientation from lockId. The editable window is kept in range as absolute times around tag.time,
 * and computeClipStart/computeClipEnd turn it back into the before/after offsets that are logged,
 * applied to the tag or sent to EditTagListener. A paused flag switches the overlay between the
 * editing controls and a countdown view, and it drives seeks on the listener. After setupTimeline,
 * three walkthrough hints are built from conditions in one shared ConditionSet and registered in a
 * SessionManager. Every user action also sends a Mixpanel event.
 */
package com.syvonex.player.ui.tag.edit

import android.content.pm.ActivityInfo
import android.os.Handler
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.analytics.tag.ClipFromTagButtonClicked
import com.syvonex.player.core.analytics.tag.EditTagApplyButtonClicked
import com.syvonex.player.core.analytics.tag.EditTagDismissed
import com.syvonex.player.core.analytics.tag.EditTagWalkthroughHidden
import com.syvonex.player.core.analytics.tag.EditTagWalkthroughPresented
import com.syvonex.player.core.analytics.tag.TagPlayClicked
import com.syvonex.player.core.analytics.tag.TagPlaybackPaused
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.ImmersiveModeController
import com.syvonex.player.ui.sport.centerX
import com.syvonex.player.ui.walkthrough.ConditionSet
import com.syvonex.player.ui.walkthrough.FullscreenCondition
import com.syvonex.player.ui.walkthrough.PreferencesWalkthroughCounter
import com.syvonex.player.ui.tag.walkthrough.ClipFromTagVisibleCondition
import com.syvonex.player.ui.tag.walkthrough.OffsetIndicatorMovedTempCondition
import com.syvonex.player.ui.tag.walkthrough.OffsetIndicatorWalkthroughShowedCondition
import com.syvonex.player.ui.tag.walkthrough.TimelineMovedTempCondition
import com.syvonex.player.ui.tag.walkthrough.TimelineWalkthroughShowedCondition
import com.syvonex.player.ui.tag.walkthrough.WalkthroughFactory
import com.syvonex.walkthrough.condition.CounterCondition
import com.syvonex.walkthrough.manager.SessionManager
import syvonex.socialgoal.R
import java.util.concurrent.TimeUnit

class EditTagPresenter(
        private val orientationHelper: ImmersiveModeController,
        private val rootView: RelativeLayout,
        tagForUpdate: Tag,
        private val lockId: Int,
        private val event: Event,
        private val mixpanelAPI: MixpanelAPI,
        private val mpPropertyBuilder: MixpanelPropertyBuilder,
        private val editTagManagerListener: EditTagListener
) {

    val tag: Tag = tagForUpdate
    private var countdownValue: Int? = null
    private val handler = Handler()
    /**
     * Always seeks back to the tag's own time. It is posted with a delay by onValueChanged and
     * cancelled in release.
     */
    private val seekRunnable = Runnable { editTagManagerListener.seekTo(tag.time.toLong()) }
    private val walkthroughRegistry = SessionManager()
    /**
     * Holds absolute times, not offsets. For example, time 10000 with startTime 3000 and endTime
     * 2000 gives 7000..12000. Both offsets must be non-null here or construction throws.
     */
    val range = Range(tag.time - tag.startTime!!, tag.time + tag.endTime!!)
    /**
     * Ids of clip jobs still running. The execution progress view stays visible while this set is
     * non-empty.
     */
    private val executingClipIds = linkedSetOf<String>()
    /**
     * Starts true, so pause() does nothing until endPause() or resume() has cleared it.
     */
    private var paused = true
    /**
     * The playback position to return to in release(). It starts at tag.time and is replaced by
     * setupTimeline.
     */
    private var currentTime = tag.time
    private var initialTime = tag.time
    /**
     * Kotlin initialises properties in declaration order, so these must stay below range and tag.
     * With the example range they capture 3000 and 2000 as the baseline for the change flags in
     * the analytics events.
     */
    private val startOffset = computeClipStart()
    private val endOffset = computeClipEnd()

    var controls: EditTagControls? = EditTagControls(rootView.context)
        private set
    /**
     * Walkthrough conditions are built over the app's default SharedPreferences. The three
     * show*Walkthrough methods, the rangeListener marks and setupTimeline all look conditions up
     * here by name.
     */
    private val walkthroughManager: ConditionSet = with(PreferenceManager.getDefaultSharedPreferences(rootView.context)) {
        WalkthroughFactory
                .createConditions(PreferencesWalkthroughCounter(this))
    }

    private val controlsListener = object : EditTagControls.EditTagControlsListener {
        // Debounces seeking. Each change cancels the pending seek and schedules a new one, so a
        // burst of changes gives a single seek to tag.time 500 ms after the last one.
        override fun onValueChanged() {
            handler.removeCallbacks(seekRunnable)
            handler.postDelayed(seekRunnable, 500)
        }

        override fun onCloseClick() {
            val clipStart = computeClipStart().toLong()
            val clipEnd = computeClipEnd().toLong()
            // Each flag is true when the value moved by more than 50 ms from its value at
            // construction, as isTimeDifferent decides.
            EditTagDismissed(event, tag, clipStart, clipEnd, isTimeDifferent(tag.time, initialTime), isTimeDifferent(startOffset, clipStart.toInt()), isTimeDifferent(endOffset, clipEnd.toInt())).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
            editTagManagerListener.cutClip()
        }

        override fun onCutClick() {
            // Sends the current absolute bounds. The button stays disabled until the rangeListener
            // sees a new range and calls enableCutButton.
            editTagManagerListener.setRange(range.lower, range.upper)
            controls?.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)?.isEnabled = false
            // Counts the click against the clip walkthrough, and showClipWalkthrough attaches this
            // same condition.
            with(walkthroughManager.getCondition("ClipFromTagWalkthroughClickedCondition") as CounterCondition) {
                increment()
            }

            ClipFromTagButtonClicked(event, tag, computeClipStart().toLong(), computeClipEnd().toLong()).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
        }

        override fun onApplyClick() {
            // The offsets are written into the tag before the event is built, so the event and
            // updateTag both carry the new values.
            tag.startTime = computeClipStart()
            tag.endTime = computeClipEnd()
            EditTagApplyButtonClicked(event,
                    tag,
                    tag.startTime!!.toLong(),
                    tag.endTime!!.toLong(),
                    isTimeDifferent(tag.time, initialTime),
                    isTimeDifferent(tag.startTime, startOffset),
                    isTimeDifferent(tag.endTime, endOffset)).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
            editTagManagerListener.updateTag(tag)
        }

        override fun onPlayPauseClick() {
            pause()
        }

        override fun onControlsClick() {
            endPause()
        }
    }

    init {
        val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        controls?.let {
            // The overlay goes in at child index 3 of rootView and fills it.
            rootView.addView(it, 3, params)
            orientationHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            it.bindTag(tag)
            it.setEditTagControlsListener(controlsListener)
            // Only one bound moved: a handle was dragged; both moved: the timeline was dragged.
            it.rangeListener = { newRange ->
                if (range.lower == newRange.lower || range.upper == newRange.upper) {
                    markOffsetWalkthroughsShown()
                } else if (tag.time != initialTime) {
                    markTimelineWalkthroughsShown()
                }
                range.setBounds(newRange.lower, newRange.upper)
                enableCutButton()
            }
        }
    }

    fun setFullscreen(orientation: Int) {
        // The condition is true for any orientation that SystemUtils does not report as portrait.
        // All three walkthroughs include it.
        with(walkthroughManager.conditions["FullscreenCondition"] as FullscreenCondition) {
            setValue(!SystemUtils.isPortraitOrientation(orientation))
        }
        orientationHelper.onOrientationChanged(orientation)
    }

    /**
     * Each mark applies only while its condition is still satisfied.
     */
    private fun markTimelineWalkthroughsShown() {
        with(walkthroughManager.conditions["TimelineWalkthroughShowedCondition"] as TimelineWalkthroughShowedCondition) {
            if (isSatisfied) increment()
        }
        val movedTemp = walkthroughManager.conditions["TimelineMovedTempCondition"] as TimelineMovedTempCondition
        if (movedTemp.isSatisfied) movedTemp.setValue(true)
    }

    private fun markOffsetWalkthroughsShown() {
        val movedTemp = walkthroughManager.conditions["OffsetIndicatorMovedTempCondition"] as OffsetIndicatorMovedTempCondition
        if (movedTemp.isSatisfied) movedTemp.setValue(true)
        with(walkthroughManager.conditions["OffsetIndicatorWalkthroughShowedCondition"] as OffsetIndicatorWalkthroughShowedCondition) {
            if (isSatisfied) increment()
        }
    }

    /**
     * Returns without doing anything when the controls are released or have no layout. The hint's
     * listeners and anchor are added, and the hint is registered, only while
     * TimelineWalkthroughShowedCondition is satisfied. Otherwise the built walkthrough is dropped.
     */
    private fun showTimelineWalkthrough() {
        controls?.let { controls ->
            val layout = controls.layout ?: return

            val walkthrough = WalkthroughFactory.createTimelineWalkthrough(controls!!, layout)
            val condition = walkthrough.condition
            val showedCondition = walkthroughManager.getCondition("TimelineWalkthroughShowedCondition")!!
            showedCondition.let { condition.addCondition(it) }
            val clickedCondition = walkthroughManager.getCondition("TimelineWalkthroughClickedCondition")!!
            clickedCondition.let { condition.addCondition(it) }
            // Takes in the offset drag's temporary condition, so dragging a handle also affects
            // this timeline hint.
            val movedCondition = walkthroughManager.getCondition("OffsetIndicatorMovedTempCondition")!!
            movedCondition.let { condition.addCondition(it) }
            val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")!!
            fullscreenCondition.let { condition.addCondition(it) }
            if (showedCondition.isSatisfied) {
                walkthrough.setPreviousListener { _ ->
                    with(walkthroughManager.getCondition("TimelineWalkthroughClickedCondition") as CounterCondition) {
                        increment()
                    }
                }

                // The last argument records whether the hint ended on its clicked condition (true)
                // or on its shown-count or moved condition (false).
                walkthrough.setHideListener { walkthroughtId, conditionName ->
                    if (conditionName.contains("TimelineWalkthroughClickedCondition")) {
                        EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_TIMELINE, true).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                    } else if (conditionName.contains("TimelineWalkthroughShowedCondition") || conditionName.contains("TimelineMovedTempCondition")) {
                        EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_TIMELINE, false).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                    }
                }

                walkthrough.setShowListener { walkthroughtId ->
                    EditTagWalkthroughPresented(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_TIMELINE).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                }

                // Only the first anchor is placed for this hint.
                val binding = walkthrough.builder.anchors[0]
                val anchorView = binding.view
                val params = anchorView.layoutParams as ConstraintLayout.LayoutParams
                layout.addView(anchorView)

                // Place the hint in the wider space beside the right thumb.
                layout.post {
                    val leftSpace = layout.width.toFloat() - layout.findViewById<Thumb>(R.id.right_thumb).centerX
                    val rightSpace = layout.findViewById<Thumb>(R.id.right_thumb).centerX - layout.findViewById<ImageView>(R.id.vertical_line).centerX

                    if (leftSpace >= rightSpace) {
                        params.marginStart = (layout.findViewById<Thumb>(R.id.right_thumb).x + leftSpace / 2 - anchorView.width / 2).toInt()
                    } else {
                        params.marginStart = (layout.findViewById<Thumb>(R.id.right_thumb).x - rightSpace / 2 - anchorView.width / 2).toInt()
                    }
                    anchorView.layoutParams = params
                    walkthroughRegistry.addWalkthrough(walkthrough)
                }
            }
        }
    }

    /**
     * Mirrors the timeline hint, gated on OffsetIndicatorWalkthroughShowedCondition. It also takes
     * in the timeline's moved condition and places every anchor instead of only the first.
     */
    private fun showOffsetWalkthrough() {
        controls?.let { controls ->
            val layout = controls.layout ?: return

            val walkthrough = WalkthroughFactory.createOffsetsWalkthrough(controls!!, layout)
            val condition = walkthrough.condition
            val showedCondition = walkthroughManager.getCondition("OffsetIndicatorWalkthroughShowedCondition")!!
            showedCondition.let { condition.addCondition(it) }
            val clickedCondition = walkthroughManager.getCondition("OffsetIndicatorWalkthroughClickedCondition")!!
            clickedCondition.let { condition.addCondition(it) }
            val movedCondition = walkthroughManager.getCondition("TimelineMovedTempCondition")!!
            movedCondition.let { condition.addCondition(it) }
            val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")!!
            fullscreenCondition.let { condition.addCondition(it) }

            if (showedCondition.isSatisfied) {
                walkthrough.setPreviousListener { _ ->
                    with(walkthroughManager.getCondition("OffsetIndicatorWalkthroughClickedCondition") as CounterCondition) {
                        increment()
                    }
                }

                walkthrough.setHideListener { walkthroughtId, conditionName ->
                    if (conditionName.contains("OffsetIndicatorWalkthroughClickedCondition")) {
                        EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_HANDLES, true).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                    } else if (conditionName.contains("OffsetIndicatorWalkthroughShowedCondition") || conditionName.contains("OffsetIndicatorMovedTempCondition")) {
                        EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_HANDLES, false).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                    }
                }

                walkthrough.setShowListener { walkthroughtId ->
                    EditTagWalkthroughPresented(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_DRAG_HANDLES).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                }

                for (anchorView in walkthrough.builder.anchors) {
                    layout.addView(anchorView.view)
                }

                // Align the indicators with the thumbs and flip them when they would leave the layout.
                layout.post {
                    val views = walkthrough.builder.anchors.map { anchorView -> anchorView.view }
                    for (view in views) {
                        if (view.id == R.id.walkthrough_left_indicator) {
                            view.centerX = layout.findViewById<Thumb>(R.id.left_thumb).centerX
                            if (view.centerX <= view.width) {
                                view.rotation = 180f
                            }
                        }

                        if (view.id == R.id.walkthrough_right_indicator) {
                            view.centerX = layout.findViewById<Thumb>(R.id.right_thumb).centerX
                            if (view.x + view.width > layout.width) {
                                view.rotation = 180f
                            }
                        }
                    }
                    walkthroughRegistry.addWalkthrough(walkthrough)
                }
            }
        }
    }

    /**
     * Unlike the other two hints, this one needs no layout, and its listeners and registration are
     * not gated on a shown condition. It depends on ClipFromTagVisibleCondition, which
     * setupTimeline sets from the cut button's visibility.
     */
    private fun showClipWalkthrough() {
        controls?.let { controls ->
            val walkthrough = WalkthroughFactory.createClipFromTagWalkthrough(controls)

            val condition = walkthrough.condition
            val clickedCondition = walkthroughManager.getCondition(
                    "ClipFromTagWalkthroughClickedCondition")!!
            clickedCondition.let { condition.addCondition(it) }
            val showedCondition = walkthroughManager.getCondition(
                    "ClipFromTagWalkthroughShowedCondition")!!
            showedCondition.let { condition.addCondition(it) }
            val visibleCondition = walkthroughManager.getCondition(
                    "ClipFromTagVisibleCondition"
            )!!
            visibleCondition.let { condition.addCondition(it) }
            val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")!!
            fullscreenCondition.let { condition.addCondition(it) }

            walkthrough.setPreviousListener { _ ->
                with(walkthroughManager.getCondition("ClipFromTagWalkthroughClickedCondition") as CounterCondition) {
                    increment()
                }
            }

            walkthrough.setHideListener { walkthroughtId, conditionName ->
                if (conditionName.contains("ClipFromTagWalkthroughClickedCondition")) {
                    EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_SAVE_CLIP, true).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                } else if (conditionName.contains("ClipFromTagWalkthroughShowedCondition")) {
                    EditTagWalkthroughHidden(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_SAVE_CLIP, false).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
                }
            }

            walkthrough.setShowListener { walkthroughtId ->
                EditTagWalkthroughPresented(event, tag, computeClipStart().toLong(), computeClipEnd().toLong(), PlayerTypes.EditTagEvent.EDIT_TAG_SAVE_CLIP).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
            }

            // Registration waits for the controls' next message-queue pass.
            controls.post { walkthroughRegistry.addWalkthrough(walkthrough) }
        }
    }

    private fun enableCutButton() {
        controls?.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)?.isEnabled = true
    }

    fun updateCountdown(position: Int) {
        // Once playback passes the upper bound, the overlay returns to editing and the countdown
        // resets to the lower bound.
        countdownValue = if (position > range.upper) {
            resume()
            range.lower
        } else {
            position
        }

        // Remaining time in the window, in ms, truncated to whole seconds for display. For
        // example, an upper bound of 12000 and position 9500 give 2500 ms, which shows as 2
        // seconds. Past the end, it shows the full window: 12000 - 7000 gives 5 seconds.
        val value = range.upper.toLong() - countdownValue!!
        controls?.let { controls ->
            controls.findViewById<TextView>(R.id.edit_tag_countdown_progress)?.let {
                it.text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(value))
            }
        }
    }

    /**
     * Acts only when not already paused. It swaps the editing controls for the countdown, restarts
     * from the window's lower bound and stops the timeline through the listener. The event sent
     * here is TagPlayClicked.
     */
    fun pause() {
        if (!paused) {
            controls?.let {
                it.findViewById<ConstraintLayout>(R.id.controls_layout)?.visibility = View.INVISIBLE
            }
            controls?.let {
                it.findViewById<TextView>(R.id.edit_tag_countdown_progress)?.visibility = View.VISIBLE
            }
            editTagManagerListener.seekTo(range.lower.toLong())
            editTagManagerListener.pauseTimeline()
            paused = true
            TagPlayClicked(event, tag, computeClipStart().toLong(), computeClipEnd().toLong()).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
        }
    }

    /**
     * Called from updateCountdown when playback runs past the window. It leaves no analytics
     * event, unlike endPause.
     */
    fun resume() {
        if (paused) {
            restoreControls()
        }
    }

    private fun restoreControls() {
        // Changes are saved before the seek back to the tag's time. endPause does these two calls
        // in the opposite order.
        editTagManagerListener.saveTagChanges()
        editTagManagerListener.seekTo(tag.time.toLong())
        controls?.let {
            it.findViewById<ConstraintLayout>(R.id.controls_layout)?.visibility = View.VISIBLE
        }
        controls?.let {
            it.findViewById<TextView>(R.id.edit_tag_countdown_progress)?.visibility = View.INVISIBLE
        }
        paused = false
    }

    /**
     * Same view and state change as restoreControls, reached from a click on the controls, plus a
     * TagPlaybackPaused event.
     */
    fun endPause() {
        if (paused) {
            editTagManagerListener.seekTo(tag.time.toLong())
            editTagManagerListener.saveTagChanges()
            controls?.let {
                it.findViewById<ConstraintLayout>(R.id.controls_layout)?.visibility = View.VISIBLE
            }
            controls?.let {
                it.findViewById<TextView>(R.id.edit_tag_countdown_progress)?.visibility = View.INVISIBLE
            }
            paused = false
            TagPlaybackPaused(event, tag, computeClipStart().toLong(), computeClipEnd().toLong()).sendToMixpanel(mixpanelAPI, mpPropertyBuilder)
        }
    }

    private fun computeClipStart(): Int {
        // Offset before the tag. For a range of 7000..12000 and time 10000 it is 3000.
        return tag.time - range.lower
    }

    private fun computeClipEnd(): Int {
        // Offset after the tag. For the same example it is 2000.
        return range.upper - tag.time
    }

    fun release() {
        // Cancels any debounced seek first, so it cannot fire after the overlay is gone.
        handler.removeCallbacks(seekRunnable)
        editTagManagerListener.seekTo(currentTime.toLong())
        orientationHelper.setOrientation(lockId)
        rootView.removeView(controls)
        // Once controls is null, every controls?. access in this class becomes a no-op. Listener
        // and analytics calls still run.
        controls = null
    }

    fun setClipExecuting(executing: Boolean, clipId: String) {
        // Because a set is used, adding the same id twice still needs only one remove. For
        // example, after add A, add B and remove A, the progress stays visible; removing B hides
        // it.
        if (executing) {
            controls?.findViewById<LinearLayout>(R.id.edit_tag_execution_progress)?.visibility = View.VISIBLE
            executingClipIds.add(clipId)
        } else {
            executingClipIds.remove(clipId)
            if (executingClipIds.isEmpty()) {
                controls?.findViewById<LinearLayout>(R.id.edit_tag_execution_progress)?.visibility = View.INVISIBLE
            }
        }
    }

    fun rewindTimeline() {
        // Steps back 30 from the listener's current position. The result never goes below 0, so 20
        // seeks to 0.
        val position = editTagManagerListener.currentPosition - 30
        editTagManagerListener.seekTo(Math.max(0L, position))
    }

    /**
     * Hides the progress at once, whatever clip jobs were pending.
     */
    fun clearExecuting() {
        executingClipIds.clear()
        controls?.findViewById<LinearLayout>(R.id.edit_tag_execution_progress)?.visibility = View.INVISIBLE
    }

    /**
     * Callbacks the presenter drives: seeks, timeline pause, saving and applying the tag, sending
     * the clip range, and the close action (cutClip).
     */
    interface EditTagListener {
        fun pauseTimeline()
        fun cutClip()
        fun seekTo(position: Long)
        fun updateTag(tag: Tag)
        val currentPosition: Long
        fun saveTagChanges()
        fun setRange(lower: Int, upper: Int)
    }

    /**
     * True when exactly one value is set, or both are set and differ by more than 50.
     */
    fun isTimeDifferent(first: Int?, second: Int?): Boolean {
        // Both null counts as unchanged.
        if (first == null && second == null) return false
        if (first == null || second == null) return true
        // The bound is strict: 1000 against 1050 gives false, and 1000 against 1060 gives true.
        if (Math.abs(first - second) > 50L) return true
        return false
    }

    fun setupTimeline(time: Int, offset: Int, playMode: StreamType) {
        // Recorded so release() can seek back to this position.
        currentTime = time
        val maxOffset = TimeUnit.SECONDS.toMillis(60).toInt()
        val fourSec = TimeUnit.SECONDS.toMillis(4).toInt()
        // The segment spans the tag's full window but is capped at 4000 ms: offsets of 3000 and
        // 2000 give 4000, and 1000 and 2000 give 3000. Both offsets must be non-null. The cap
        // passed for offsets is 60000 ms.
        val segmentEnd = Math.min(tag.startTime!! + tag.endTime!!, fourSec)
        controls?.addSegment(tag, offset, segmentEnd, maxOffset)

        // Deferred until rootView's next pass so the hints can measure views. The hints are built
        // in the order offset, timeline, clip.
        rootView.post {
            showOffsetWalkthrough()
            showTimelineWalkthrough()
            showClipWalkthrough()
        }

        // The cut button is shown only in HD playback.
        if (StreamType.HD == playMode) {
            controls?.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)?.visibility = View.VISIBLE
        } else {
            controls?.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)?.visibility = View.INVISIBLE
        }
        val clipVisible = walkthroughManager.conditions["ClipFromTagVisibleCondition"] as ClipFromTagVisibleCondition
        // This runs synchronously, before the posted walkthroughs are built, so the clip hint sees
        // the current visibility. It falls back to INVISIBLE when the controls are gone.
        clipVisible.setValue(controls?.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)?.visibility ?: View.INVISIBLE)
    }
}
