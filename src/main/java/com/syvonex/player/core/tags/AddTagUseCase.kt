/*
 * Creates a tag on an event: the presentation Tag and stream mode are converted by TagMapper into
 * the server model and posted through TagApi.createTag under the event id held by BaseTagUseCase.
 */
package com.syvonex.player.core.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import rx.Observable

class AddTagUseCase(
        private val tag: Tag,
        eventId: String,
        private val mode: StreamType,
        tagsService: TagApi,
        schedulersFactory: SchedulerProvider
) : BaseTagUseCase(
        schedulersFactory.io(),
        schedulersFactory.mainThread(),
        tagsService,
        eventId) {

    /**
     * These checks run at construction, so a use case built with a null tag or mode fails before
     * any request is made.
     */
    init {
        SystemUtils.checkNotNull(mode)
        SystemUtils.checkNotNull(tag, "Tag can not be null")
    }

    fun getTag(): Tag {
        return tag
    }

    override fun buildObservable(): Observable<TagEntityFull> = service.createTag(getEventId(), TagMapper.toServerModel(tag, mode))
}
