/*
 * Applies edit-clip UI changes in two places at once: it records each setting on the shared
 * EditClipPlayerState and updates the matching views on EditClipControls. Minimize and
 * share-button changes are also pushed into walkthrough conditions, looked up by string key in the
 * ConditionSet. Those keys must be present and hold the expected condition types, or the casts
 * fail.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.view.View
import android.widget.ImageView
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.player.PlaybackState
import com.syvonex.player.ui.walkthrough.ConditionSet
import com.syvonex.player.ui.walkthrough.FullscreenCondition
import com.syvonex.player.ui.walkthrough.ShareButtonVisibleCondition
import syvonex.socialgoal.R

class EditClipViewController(private val playerControls: EditClipControls, private val playerState: EditClipPlayerState, private val pool: ConditionSet) {


    /**
     * Shows the minimize icon while minimized and the maximize icon otherwise. It then recomputes
     * the min/max button visibility and reports the minimized flag to FullscreenCondition.
     */
    fun setMinimized(minimized: Boolean) {
        playerState.minimized = minimized
        val minMaxButtonDrId = if (minimized) R.drawable.icv_player_minimize else R.drawable.icv_player_maximize
        val minMaxButton = UiUtils.getCachedTintedDrawable(playerControls.context, R.color.player_buttons_selector, minMaxButtonDrId)
        val view = playerControls.findViewById<ImageView>(R.id.min_max)
        view?.setImageDrawable(minMaxButton)

        updateMinMaxVisibility()

        (pool.conditions["FullscreenCondition"] as FullscreenCondition).setValue(minimized)
    }

    /**
     * Stores the state first, then shows a pause icon only while PLAYING and a play icon for every
     * other state, and lets the controls refresh.
     */
    fun updatePlaybackIcon(playbackState: PlaybackState) {
        playerState.playbackState = playbackState
        val iconId = if (playbackState === PlaybackState.PLAYING) R.drawable.icv_player_pause else R.drawable.icv_player_play
        val playButton = UiUtils.getCachedTintedDrawable(playerControls.context, R.color.player_buttons_selector, iconId)
        val view = playerControls.findViewById<ImageView>(R.id.play_pause)
        view?.setImageDrawable(playButton)
        playerControls.refreshControls()
    }

    fun setControlsEnabled(enabled: Boolean) {
        playerState.controlsEnabled = enabled
    }

    /**
     * Visible only when autoplay is off and trim is on. For example, autoPlay=false with
     * trimEnabled=true gives VISIBLE, while autoPlay=true gives GONE whatever trim is.
     */
    private fun updateMinMaxVisibility() {
        val enabled = true
        val visible = enabled and !playerState.autoPlay and playerState.trimEnabled
        playerControls.setItemVisibility(EditClipControls.ViewType.MIN_MAX, visible.toToolbarVisibility())
    }

    fun setPlayMode(playMode: StreamType) {
        playerState.playMode = playMode
    }

    fun setShareVisible(visible: Boolean) {
        playerState.shareVisible = visible
        setViewVisible(EditClipControls.ViewType.SHARE_BUTTON, visible)
    }

    /**
     * Always toggles the menu first. If share is requested but was hidden through
     * setShareVisible(false), it re-applies the hidden state, so the condition becomes GONE.
     * Otherwise the condition follows show directly: show=false gives GONE, and show=true with
     * shareVisible=true gives VISIBLE.
     */
    fun updateShareButton(show: Boolean) {
        playerControls.setMenuVisible(show)
        if (show && !playerState.shareVisible) {
            setViewVisible(EditClipControls.ViewType.SHARE_BUTTON, playerState.shareVisible)
        } else {
            (pool.conditions.get("ShareButtonVisibleCondition") as ShareButtonVisibleCondition).setValue(show.toToolbarVisibility())
        }
    }

    fun setViewVisible(viewType: EditClipControls.ViewType, visible: Boolean) {
        playerControls.setToolbarItemVisible(viewType, visible)
        if (EditClipControls.ViewType.SHARE_BUTTON == viewType) {
            (pool.conditions["ShareButtonVisibleCondition"] as ShareButtonVisibleCondition).setValue(visible.toToolbarVisibility())
        }
    }

    /**
     * Maps false to View.GONE rather than INVISIBLE, so hidden items take no layout space.
     */
    private fun Boolean.toToolbarVisibility() = if (this) View.VISIBLE else View.GONE

    init {
        SystemUtils.checkNotNull(playerControls, "Make sure player controls is not null.")
        SystemUtils.checkNotNull(playerState, "Make sure player state is not null.")
    }
}
