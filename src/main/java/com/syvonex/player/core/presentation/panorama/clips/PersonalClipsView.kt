/*
 * View for the personal clips list: gets clips read from local storage, and through DataView the
 * updating and shown states for EventLabel.CLIPS while downloads run.
 */
package com.syvonex.player.core.presentation.panorama.clips

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.DataView
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

interface PersonalClipsView : BaseView, DataView<EventLabel> {
    fun showPersonalClips(clips: List<PersonalClip>)
}
