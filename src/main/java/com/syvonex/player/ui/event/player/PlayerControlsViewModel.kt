/*
 * Keeps the player buttons' icons and visibility in line with a shared PlayerState and a
 * walkthrough ConditionSet. Each public setter first writes one value into playerState and then
 * calls the update methods whose rule reads that value, so the store must come before the
 * recompute. Each update method builds a Boolean from several playerState fields and passes
 * VISIBLE, GONE or INVISIBLE to playerControls.setViewVisibility. The fullscreen, add-tag and clip
 * results are also pushed into pool under fixed string keys, and each cast throws if a key is
 * missing or holds another condition type.
 */
package com.syvonex.player.ui.event.player

import android.util.Log
import android.view.View
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.walkthrough.AddTagVisibleCondition
import com.syvonex.player.ui.walkthrough.ClipVisibleCondition
import com.syvonex.player.ui.walkthrough.ConditionSet
import com.syvonex.player.ui.walkthrough.FullscreenCondition
import com.syvonex.player.view.Switch
import syvonex.socialgoal.R

/**
 * This class manages the UI of the buttons based on the PlayerState.
 */
internal class PlayerControlsViewModel(
  private val playerControls: PlayerControls,
  private val playerState: PlayerState,
  private val pool: ConditionSet) {

  init {

    SystemUtils.checkNotNull(playerControls, "Make sure player controls is not null.")
    SystemUtils.checkNotNull(playerState, "Make sure player state is not null.")
  }

  fun setFullscreen(fullscreen: Boolean) {

    // Fullscreen is stored as isControlsLocked, which the play modes, add tag, highlight, clip and
    // menu rules all require, so leaving fullscreen hides all five.
    playerState.isControlsLocked = fullscreen

    // Update minimize/maximize button.
    val resId = if (fullscreen) R.drawable.icv_player_minimize else R.drawable.icv_player_maximize

    // The drawable is always built; only the setImageDrawable call below depends on the view being
    // attached.
    val drawable =
        UiUtils.getCachedTintedDrawable(
            playerControls.context, R.color.player_buttons_selector, resId)

    // When detached, the icon keeps its old image, but the state write above and the updates below
    // still happen.
    if (playerControls.isAttachedToWindow) {
      playerControls.minMax.setImageDrawable(drawable)
    }

    // Dependencies.

    updateExecutionProgress(fullscreen)
    // These updates read the new isControlsLocked value, so they must run after the write at the
    // top of this method.
    updatePlayModes()
    updateAddTagVisibility()
    updateMenu()
    updateClipButton()
    updateHighlightButton()
    updateMinMax()

    // Condition pool.

    val fullscreenCondition =
        pool.conditions["FullscreenCondition"] as FullscreenCondition
    // Set only after every view is updated; the cast above throws if the pool has no
    // FullscreenCondition under this exact key.
    fullscreenCondition.setValue(fullscreen)
  }

  fun setPlayMode(playMode: StreamType) {
    // Stored before the attach check, so the highlight and clip rules below see the new mode even
    // when the switcher is not moved.
    playerState.playMode = playMode
    if (playerControls.isAttachedToWindow) {
      // Any stream type other than the three named ones falls back to CENTER, the same position as
      // HD.
      when (playMode) {
        StreamType.HD -> playerControls.modeSwitcher.setSwitchToggleState(Switch.Position.CENTER)
        StreamType.PANORAMIC -> playerControls.modeSwitcher.setSwitchToggleState(Switch.Position.RIGHT)
        StreamType.HIGHLIGHT -> playerControls.modeSwitcher.setSwitchToggleState(Switch.Position.LEFT)
        else -> playerControls.modeSwitcher.setSwitchToggleState(Switch.Position.CENTER)
      }
    }
    // Dependencies.
    updateHighlightButton()
    // The highlight button needs HD, while the clip button accepts any mode but HIGHLIGHT; for
    // example, PANORAMIC hides the highlight button but can leave the clip button visible.
    updateClipButton()
  }

  fun setControlsLocked(locked: Boolean) {
    // Only writes isTagsEnabled and runs no update method, so no view changes here.
    playerState.isTagsEnabled = locked
  }

  fun setPlaybackState(playbackState: PlaybackState) {
    playerState.setPlaybackState(playbackState)
    // Update play/pause button.
    val resId =
        if (playbackState == PlaybackState.PLAYING) R.drawable.icv_player_pause
        else R.drawable.icv_player_play
    // Only PLAYING shows the pause icon; every other playback state shows the play icon.
    val drawable =
        UiUtils.getCachedTintedDrawable(
            playerControls.context, R.color.player_buttons_selector, resId)
    if (playerControls.isAttachedToWindow) {
      playerControls.playPause.setImageDrawable(drawable)
    }
    // The auto-hide refresh runs even when the view is detached and the icon was not changed.
    playerControls.refreshAutoHide()
  }

  fun setSwitchEnabled(seekEnabled: Boolean) {
    // Stored as isSwitchEnabled, which only the add tag rule reads.
    playerState.isSwitchEnabled = seekEnabled
    // Dependencies.
    updateAddTagVisibility()
  }

  fun setAddTagAllowed(addTagAllowed: Boolean) {
    // Stored as isRecordingEnabled, which feeds only the highlight button rule.
    playerState.isRecordingEnabled = addTagAllowed
    // Dependencies.
    updateHighlightButton()
  }

  fun setHighlightAllowed(highlightAllowed: Boolean) {
    // Stored as isZoomEnabled, which only updateClipButton reads.
    playerState.isZoomEnabled = highlightAllowed
    // Dependencies.
    updateClipButton()
    updateHighlightButton()
  }

  fun setClipAllowed(clipAllowed: Boolean) {
    // Stored as isFullscreen, the last condition of the menu rule.
    playerState.isFullscreen = clipAllowed
    // Dependencies.
    updateMenu()
  }

  fun setMenuEnabled(menuEnabled: Boolean) {
    // Stored as isPauseEnabled, one half of the OR in updateMinMax.
    playerState.isPauseEnabled = menuEnabled
    // Dependencies.
    updatePlayModes()
    updateMinMax()
  }

  fun setLogosHidden(logosHidden: Boolean) {
    // Stored as isPlayEnabled, the other half of that OR; for example, pause false and play true
    // still shows the min/max button if the other conditions hold.
    playerState.isPlayEnabled = logosHidden
    // Dependencies.
    updatePlayModes()
    updateMinMax()
  }

  fun setEventTagEnabled(eventTagEnabled: Boolean) {
    // True hides every control refreshed below; clip, highlight and live indicator also read this
    // flag but are not refreshed here.
    playerState.isHighlightActive = eventTagEnabled
    // Dependencies.
    updateEventName()
    updateApplicationLogo()
    updateEventLogo()
    updateAddTagVisibility()
    updateMenu()
    updatePlayModes()
    updateMinMax()
  }

  fun setLiveMode(liveMode: Boolean) {
    playerState.isSeekEnabled = liveMode
    // Dependencies.
    updatePlayModes()
    updateMinMax()
  }

  fun setEventLocked(accelerometerActive: Boolean) {
    // Passes the stored fullscreen flag, so the progress view shows only when that flag and
    // isAccelerometerActive are both true.
    playerState.isAccelerometerActive = accelerometerActive
    // Dependencies.
    updateExecutionProgress(playerState.isControlsLocked)
  }

  fun setConnected(forwardEnabled: Boolean) {
    // Stored as isForwardEnabled, which the application logo rule requires.
    playerState.isForwardEnabled = forwardEnabled
    // Dependencies.
    updateApplicationLogo()
  }

  fun setVisibleBars(visibleBars: Boolean) {
    // Only writes isPlaybackReady and runs no update method.
    playerState.isPlaybackReady = visibleBars
  }

  fun setMuted(muted: Boolean) {
    // Stored as isRewindEnabled, which the event logo rule requires.
    playerState.isRewindEnabled = muted
    // Dependencies.
    updateEventLogo()
  }

  fun setLiveIndicator(showIndicator: Boolean) {
    // Stored as isOverlayShown, the first condition of the live indicator rule.
    playerState.isOverlayShown = showIndicator
    // Dependencies.
    updateLiveIndicator()
  }

  /**
   * Shows play modes only in fullscreen with isTransportPlagin set and with neither highlight nor
   * recording active; otherwise GONE.
   */
  fun updatePlayModes() {
    // Calculate visibility.
    val visible: Boolean =
        playerState.isTransportPlagin &&
            !playerState.isHighlightActive &&
            playerState.isControlsLocked &&
            !playerState.isRecordingActive
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.PLAY_MODES, if (!visible) View.GONE else View.VISIBLE)
  }

  /**
   * Updates the recording state.
   */
  fun setRecordingState(recordingState: PlayerRecordingState) {
    // After this write, every update method except updateExecutionProgress is run.
    playerState.recordingState = recordingState
    // Dependencies.
    updateAddTagVisibility()
    // This is the only caller of updatePlayPause.
    updatePlayPause()
    updatePlayModes()
    updateClipButton()
    updateHighlightButton()
    updateMenu()
    updateApplicationLogo()
    updateEventLogo()
    updateMinMax()
    updateEventName()
    updateLiveIndicator()
  }

  private fun updateAddTagVisibility() {
    // Calculate visibility.
    val visible: Boolean =
        !playerState.isHighlightActive &&
            playerState.isControlsLocked &&
            playerState.isSwitchEnabled &&
            !playerState.isRecordingActive
    // Logs each recomputation at debug level.
    Log.d("PlayerControlsViewModel", "updateAddTagVisibility: $visible")
    // GONE, not INVISIBLE, so the add tag slot takes no layout space while hidden.
    val visibility = (if (visible) View.VISIBLE else View.GONE)
    // Update condition set.
    val addTagVisibleCondition =
        pool.conditions["AddTagVisibleCondition"] as AddTagVisibleCondition
    // The pool gets the View constant itself, VISIBLE or GONE, not a Boolean, and it is set before
    // the view changes.
    addTagVisibleCondition.setValue(visibility)

    // Update the visibility.
    playerControls.setViewVisibility(PlayerControls.ControlType.ADD_TAG, visibility)
  }

  /**
   * Shown only in fullscreen, in HD mode, with isRecordingEnabled, and with no highlight or
   * recording active; unlike the clip button, it updates no pool condition.
   */
  private fun updateHighlightButton() {
    // Calculate visibility.
    val visible: Boolean =
        playerState.isControlsLocked &&
            playerState.isRecordingEnabled &&
            playerState.playMode == StreamType.HD &&
            !playerState.isHighlightActive &&
            !playerState.isRecordingActive
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.CREATE_HIGHLIGHT_BUTTON,
        if (!visible) View.GONE else View.VISIBLE)
  }

  /**
   * Same gating as the highlight button, except that it needs isZoomEnabled in place of
   * isRecordingEnabled and accepts any mode but HIGHLIGHT.
   */
  private fun updateClipButton() {
    // Calculate visibility.
    val visible: Boolean =
        playerState.isControlsLocked &&
            playerState.isZoomEnabled &&
            !playerState.isHighlightActive &&
            !playerState.isRecordingActive &&
            playerState.playMode != StreamType.HIGHLIGHT
    val visibility = if (visible) View.VISIBLE else View.GONE
    // Update condition set.
    val visibleCondition =
        pool.conditions["ClipVisibleCondition"] as ClipVisibleCondition
    // The cast above throws if the pool has no ClipVisibleCondition under this key.
    visibleCondition.setValue(visibility)
    // Update the visibility.
    playerControls.setViewVisibility(PlayerControls.ControlType.CUT_CLIP, visibility)
  }

  /**
   * Ignores the fullscreen flag and hides with INVISIBLE, so the name keeps its layout space.
   */
  private fun updateEventName() {
    // Calculate visibility.
    val visible: Boolean =
        !playerState.isRecordingActive && !playerState.isHighlightActive
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.EVENT_NAME, if (visible) View.VISIBLE else View.INVISIBLE)
  }

  /**
   * Takes the gate as a parameter rather than reading isControlsLocked; setFullscreen and
   * setEventLocked both pass the fullscreen flag.
   */
  private fun updateExecutionProgress(visible: Boolean) {
    // When the gate is false, the progress view is GONE whatever isAccelerometerActive holds.
    if (visible) {
      // Calculate visibility & update the visibility.
      playerControls.setViewVisibility(
          PlayerControls.ControlType.EXECUTION_PROGRESS,
          if (playerState.isAccelerometerActive) View.VISIBLE else View.GONE)
    } else {
      // Update the visibility.
      playerControls.setViewVisibility(
          PlayerControls.ControlType.EXECUTION_PROGRESS, View.GONE)
    }
  }

  /**
   * A null recording state counts like IDLE or PREVIEW, and any other process state hides the
   * button. recordingState belongs to another object, so Kotlin cannot smart-cast it after
   * the null test. The !! reads rely on the check just before them. Either the pause or the play
   * flag is enough.
   */
  private fun updateMinMax() {
    // Calculate visibility.
    val visible: Boolean =
        (playerState.recordingState == null ||
            (playerState.recordingState!!.recordingProcessState ==
                PlayerRecordingState.RecordingProcessState.IDLE ||
                playerState.recordingState!!.recordingProcessState ==
                    PlayerRecordingState.RecordingProcessState.PREVIEW)) &&
            !playerState.isHighlightActive &&
            (playerState.isPauseEnabled || playerState.isPlayEnabled)

    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.MIN_MAX, if (!visible) View.GONE else View.VISIBLE)
  }

  /**
   * Needs isOverlayShown and no highlight or recording; unlike most rules, it does not depend on
   * fullscreen.
   */
  private fun updateLiveIndicator() {
    // Calculate visibility.
    val visible: Boolean =
        playerState.isOverlayShown &&
            !playerState.isHighlightActive &&
            !playerState.isRecordingActive
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.LIVE_INDICATOR, if (visible) View.VISIBLE else View.GONE)
  }

  /**
   * Needs fullscreen, isFullscreen, and no highlight or recording active.
   */
  private fun updateMenu() {
    // Calculate visibility.
    val visible: Boolean =
        playerState.isControlsLocked &&
            !playerState.isHighlightActive &&
            !playerState.isRecordingActive &&
            playerState.isFullscreen
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.MENU, if (!visible) View.GONE else View.VISIBLE)
  }

  /**
   * Depends only on recording, so play/pause stays visible during a highlight and outside
   * fullscreen.
   */
  private fun updatePlayPause() {
    // Calculate visibility.
    val visible: Boolean =
        !playerState.isRecordingActive
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.PLAY_PAUSE, if (visible) View.VISIBLE else View.GONE)
  }

  /**
   * Hidden with INVISIBLE so the layout keeps its space; shown only while isForwardEnabled is true
   * and isVisible is false.
   */
  fun updateApplicationLogo() {
    // Calculate visibility.
    val visible: Boolean =
        !playerState.isRecordingActive &&
            !playerState.isHighlightActive &&
            (playerState.isForwardEnabled) &&
            !playerState.isVisible
    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.APPLICATION_LOGO,
        if (visible) View.VISIBLE else View.INVISIBLE)
  }

  /**
   * Mirrors the application logo rule, with isRewindEnabled in place of isForwardEnabled.
   */
  fun updateEventLogo() {
    // Calculate visibility.
    val visible: Boolean =
        !playerState.isRecordingActive &&
            !playerState.isHighlightActive &&
            (playerState.isRewindEnabled) &&
            !playerState.isVisible

    // Update the visibility.
    playerControls.setViewVisibility(
        PlayerControls.ControlType.EVENT_LOGO, if (visible) View.VISIBLE else View.INVISIBLE)
  }

  /**
   * An empty companion with no members or state.
   */
  companion object
}
