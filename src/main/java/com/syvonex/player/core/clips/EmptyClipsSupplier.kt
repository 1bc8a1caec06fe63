/*
 * Supplies a new clips entity with an empty mutable list, used as the seed for merging pages.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.model.events.ClipsEntity

import rx.functions.Func0

internal object EmptyClipsSupplier : Func0<ClipsEntity> {

    override fun call() = newEmptyClips()

    fun newEmptyClips() = ClipsEntity().apply {
        data = mutableListOf()
    }
}
