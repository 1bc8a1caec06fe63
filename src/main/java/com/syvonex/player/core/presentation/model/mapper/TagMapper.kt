/*
 * Converts tags between the presentation Tag, the stored TagModel and the server's TagEntity and
 * TagAttributes. Only the action type key is carried across. Presentation tags rebuild ActionType
 * from that key with null and -1 for its other arguments. Context a source lacks (event id, stream
 * type, sport type, stream mode) is passed in by the caller.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.tag.TagAttributes
import com.syvonex.player.core.api.model.events.tag.TagEntity
import com.syvonex.player.core.model.TagModel
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.sdk.StreamType

object TagMapper {

    /**
     * Tag carries no event id, so the caller supplies the one this tag belongs to. Only the action
     * type key is stored.
     */
    fun toDatabaseModel(eventId: String, tag: Tag): TagModel {
        val model = TagModel()
        model.id = tag.id
        model.permission = tag.permission
        model.type = tag.type.key
        model.time = tag.time
        model.startTime = tag.startTime
        model.endTime = tag.endTime
        model.eventId = eventId
        model.streamType = tag.streamType
        model.serverTimestamp = tag.serverTimestamp
        model.synced = tag.isSynced
        return model
    }

    /**
     * The sport type is not stored in TagModel and must come from the caller. The rebuilt
     * ActionType holds only the stored key, with null and -1 for its other arguments.
     */
    fun toPresentationModel(model: TagModel, type: SportType): Tag {
        return Tag(
                type,
                ActionType(model.type, null, -1),
                model.time,
                model.permission,
                model.id, model.streamType,
                model.serverTimestamp,
                model.synced, model.startTime, model.endTime
        )
    }

    /**
     * attributesEntity must be non-null. The stream type comes from the caller rather than the
     * entity, and a null sync flag becomes false.
     */
    fun fromServerApi(tagEntity: TagEntity, streamType: String, sportType: SportType): Tag {
        return Tag(
                sportType,
                ActionType(tagEntity.attributesEntity!!.type, null, -1),
                tagEntity.attributesEntity!!.timeInMillis,
                tagEntity.attributesEntity!!.permission,
                tagEntity.id, streamType,
                tagEntity.attributesEntity!!.serverTimestamp,
                tagEntity.attributesEntity!!.isSynced?: false,
                tagEntity.attributesEntity!!.startTime,
                tagEntity.attributesEntity!!.endTime
        )
    }

    /**
     * Same field mapping as the other fromServerApi, but it produces a database row tied to
     * eventId instead of a presentation Tag.
     */
    fun fromServerApi(tagEntity: TagEntity, eventId: String, streamType: String): TagModel {
        val model = TagModel()
        model.id = tagEntity.id
        model.permission = tagEntity.attributesEntity!!.permission
        model.type = tagEntity.attributesEntity!!.type
        model.time = tagEntity.attributesEntity!!.timeInMillis
        model.startTime = tagEntity.attributesEntity!!.startTime
        model.endTime = tagEntity.attributesEntity!!.endTime
        model.eventId = eventId
        model.streamType = streamType
        model.synced = tagEntity.attributesEntity!!.isSynced?: false
        model.serverTimestamp = tagEntity.attributesEntity!!.serverTimestamp
        return model
    }

    /**
     * Sends only permission, times and type key; id, server timestamp and sync flag are not
     * included. time becomes a Double, and the stream name is derived from mode through
     * EventCache.qualityKey.
     */
    fun toServerModel(tag: Tag, mode: StreamType): TagAttributes {
        val attributes = TagAttributes()
        attributes.permission = tag.permission
        attributes.time = tag.time.toDouble()
        attributes.startTime = tag.startTime
        attributes.endTime = tag.endTime
        attributes.type = tag.type.key
        attributes.streamName = EventCache.qualityKey(mode)
        return attributes
    }


}
