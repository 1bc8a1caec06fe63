/*
 * Loads one page of tags for an event and maps it into a MappedResponse holding a TagModel list
 * and pagination links. Requests go either by event id with permission, limit, offset and a
 * quality key derived from the play mode, or straight to a given url. Entries that fail to convert
 * are dropped instead of failing the whole page.
 */
package com.syvonex.player.core.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.api.model.events.tag.TagsEntity
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.model.TagModel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import rx.Observable

class GetTagsUseCase(
        service: TagApi, eventId: String,
        private val limit: Int,
        private val offset: Int,
        private val permission: String,
        private val playMode: StreamType,
        private val url: String?,
        schedulersFactory: SchedulerProvider) : BaseTagUseCase(
        schedulersFactory.io(),
        schedulersFactory.mainThread(),
        service,
        eventId) {

    init {
        SystemUtils.checkNotNull(playMode, "Mode shouldn't be null.")
        SystemUtils.checkNotNull(permission, "Permission shouldn't be null.")
    }

    /**
     * Paged lookup by event id: url is null, so buildObservable calls getTags.
     */
    constructor(service: TagApi, eventId: String, limit: Int, offset: Int,
                permission: String, mode: StreamType,
                schedulersFactory: SchedulerProvider) : this(service, eventId, limit, offset, permission, mode, null,
            schedulersFactory)

    /**
     * Lookup by url: limit and offset are set to 0, since they are not sent when url is set.
     */
    constructor(service: TagApi, eventId: String,
                permission: String, mode: StreamType,
                url: String, schedulersFactory: SchedulerProvider) : this(service, eventId, 0, 0, permission, mode, url,
            schedulersFactory)

    fun getPermission(): String {
        return permission
    }

    fun getPlayMode(): StreamType {
        return playMode
    }

    override fun buildObservable(): Observable<MappedResponse<List<TagModel>>> {

        // A non-null url wins; the event id, permission, limit, offset and mode are then not part
        // of the request.
        val observable = if (url == null) {
            service.getTags(getEventId(), permission, limit, offset, EventCache.qualityKey(playMode))
        } else {
            service.getTagsByUrl(url)
        }

        return observable.map { entity ->
            var paginationLinks: TagsEntity.PaginationEntity? = null
            // Starts with both links null, so a response without data or links yields an empty tag
            // list with no next or prev.
            var paginationLinksModel = PaginationLinks(null, null)
            val tags = ArrayList<TagModel>()
            if (entity?.data != null) {
                for (tagEntityFull in entity.data) {
                    try {
                        // A tag that TagMapper cannot convert is logged and skipped, so 10
                        // entities with one bad one give 9 tags.
                        tags.add(TagMapper.fromServerApi(tagEntityFull, getEventId(), playMode.name))
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
                // links may be absent; then paginationLinksModel keeps its null links.
                paginationLinks = entity.links?.paginationEntity

                if (paginationLinks != null) {
                    paginationLinksModel = PaginationLinks(paginationLinks.next, paginationLinks.prev)
                }
            }

            MappedResponse(tags, paginationLinksModel)
        }
    }
}
