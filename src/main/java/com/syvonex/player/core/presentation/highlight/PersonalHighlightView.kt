/*
 * Two callbacks through which a view shows a personal highlight: one for a clip highlight and one
 * for a server highlight.
 */
package com.syvonex.player.core.presentation.highlight

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.PersonalClip

interface PersonalHighlightView : BaseView {
    fun showClipHighlight(clip: PersonalClip?)

    fun showServerHighlight(clip: PersonalClip?)
}
