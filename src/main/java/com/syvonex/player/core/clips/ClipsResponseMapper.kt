/*
 * Turns a merged clips response into a MappedResponse that carries its next and prev links as
 * PaginationLinks, alongside the clip models that PersonalClipMapper builds from its data list.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

import rx.functions.Func1

internal object ClipsResponseMapper : Func1<ClipsEntity, MappedResponse<List<PersonalClipModel>>> {

    /**
     * Throws a NullPointerException if the entity's data list is null.
     */
    override fun call(entity: ClipsEntity): MappedResponse<List<PersonalClipModel>> = MappedResponse(
        links = PaginationLinks(
            next = entity.next,
            prev = entity.prev
        ),
        mappedObject = PersonalClipMapper.toList(entity.data!!)
    )
}
