/*
 * Callbacks through which a view receives a highlight built from clips, or an error.
 */
package com.syvonex.player.core.presentation.highlight

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.PersonalClip

interface HighlightFromClipsView : BaseView {
    fun showHighlight(clip: PersonalClip?)
    fun showError()
}
