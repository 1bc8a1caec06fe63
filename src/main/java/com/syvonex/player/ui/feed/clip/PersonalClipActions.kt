/*
 * Callback contract for a personal clip list, covering click, long click and delete on one clip,
 * plus a refresh.
 */
package com.syvonex.player.ui.feed.clip

import android.view.View
import com.syvonex.player.core.presentation.model.PersonalClip

interface PersonalClipActions {

    fun onClipClick(view: View, clip: PersonalClip)

    fun onClipLongClick(view: View, clip: PersonalClip)

    fun onClipDelete(clip: PersonalClip)

    fun onRefresh()
}
