package com.syvonex.player.core.clips

import com.syvonex.player.core.model.ClipModel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

import rx.functions.Func1

internal object PersonalClipConverter : Func1<ClipModel, PersonalClip> {
    override fun call(clip: ClipModel): PersonalClip = PersonalClipMapper.toPersonalClip(clip)
}
