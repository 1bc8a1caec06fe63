/*
 * View side of the clip count: shows it for the given labels, or hides it after a failed request.
 */
package com.syvonex.player.core.presentation.panorama.clips

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.EventLabel

interface ClipCountView : BaseView {
    fun showClipCount(labels: List<EventLabel>, count: Int)
    fun hideCount()
}
