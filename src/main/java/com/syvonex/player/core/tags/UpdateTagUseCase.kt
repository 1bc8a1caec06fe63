/*
 * Sends an edit of an existing tag to TagApi.updateTag, addressed by the event id and the tag's
 * id.
 */
package com.syvonex.player.core.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.api.model.events.tag.UpdateTagData
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.util.SystemUtils
import rx.Observable

class UpdateTagUseCase(
        private val tag: Tag,
        eventId: String,
        tagsService: TagApi,
        schedulersFactory: SchedulerProvider
) : BaseTagUseCase(
        schedulersFactory.io(),
        schedulersFactory.mainThread(),
        tagsService,
        eventId) {

    /**
     * Runs at construction, so a null tag fails before any request is built.
     */
    init {
        SystemUtils.checkNotNull(tag, "updateTagData can not be null")
    }

    fun getTag(): Tag {
        return tag
    }

    override fun buildObservable(): Observable<TagEntityFull> {
        // Only the type key and the three time values go into the request body; the tag id travels
        // separately in the call.
        val data = UpdateTagData(tag.type.key, tag.time, tag.startTime, tag.endTime)
        return service.updateTag(getEventId(), tag.id, data)
    }
}
