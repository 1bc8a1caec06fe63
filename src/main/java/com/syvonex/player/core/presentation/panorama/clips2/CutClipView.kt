package com.syvonex.player.core.presentation.panorama.clips2

import com.syvonex.player.core.presentation.BaseView

/**
 * The user-defined cut clip view
 */
interface CutClipView : BaseView {

    /**
     * Receives the id of the newly created clip.
     */
    fun onCutClipCreated(clipId: String)

    /**
     * Called after the error has been passed to the error processor.
     */
    fun onCreateFailed()

}
