/*
 * Receives either a loaded shared clip or the clip token whose loading failed.
 */
package com.syvonex.player.core.presentation.share

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.PersonalClip

interface GetSharedClipView : BaseView {
    fun showClip(item: PersonalClip)
    fun showErrorMessage(clipToken: String)
}
