/*
 * Adapts PersonalClipMapper.toPersonalClip to an Rx Func1 so stored clip models can be mapped to
 * presentation clips inside an observable chain.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

import rx.functions.Func1

internal object PersonalClipConverter : Func1<PersonalClipModel, PersonalClip> {
    override fun call(clip: PersonalClipModel): PersonalClip = PersonalClipMapper.toPersonalClip(clip)
}
