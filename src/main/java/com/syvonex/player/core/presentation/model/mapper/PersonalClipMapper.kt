/*
 * Converts clip data between server responses (ClipEntity, GetSharedClipEntity), the Realm-stored
 * PersonalClipModel and the presentation PersonalClip, in both directions for the stored model.
 * The entity and shared-entity conversions turn the server type string into an EventLabel with
 * getEventLabelForType. serverValue turns a label back into a server string. Labels are persisted
 * as their value string and read back with EventLabel.fromString. Status is persisted the same way
 * and read back with CutClipStatus.fromString. Each conversion pairs the target's clips and events
 * lists by index, giving NameValuePair for storage and ClipEvent for presentation.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.share.GetSharedClipEntity
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.model.NameValuePair
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.clip.ClipEvent
import io.realm.RealmList
import java.util.Date

object PersonalClipMapper {

    /**
     * A null type or any string not listed here gives UNDEFINED, so unknown server types never
     * throw. "my_clip" is accepted on input even though serverValue refuses to send MY_CLIPS back.
     */
    fun getEventLabelForType(type: String?): EventLabel {
        return when (type) {
            "clip" -> {
                EventLabel.REMOTE_CLIPS
            }
            "highlight" -> {
                EventLabel.PERSONAL_HIGHLIGHT
            }
            "my_clip" -> {
                EventLabel.MY_CLIPS
            }
            "highlightFromClips" -> {
                EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS
            }
            else -> {
                EventLabel.UNDEFINED
            }
        }
    }

    /**
     * The clip spans the whole event, with offsets relative to event start in milliseconds. For
     * example, a start of 10:00:00 and an end of 10:05:00 give startOffset 0 and endOffset 300000.
     * createKey is called last, after createdAt and both offsets are assigned.
     */
    fun toClip(event: Event): PersonalClip {
        val clip = PersonalClip(event)
        clip.createdAt = event.startDate
        clip.startOffset = 0
        clip.endOffset = event.endDate.time - event.startDate.time
        clip.clipId = clip.createKey()
        return clip
    }

    /**
     * Only REMOTE_CLIPS, PERSONAL_HIGHLIGHT and PERSONAL_HIGHLIGHT_FROM_CLIPS produce a string.
     * MY_CLIPS and every other label throw IllegalStateException, so callers must filter local
     * clips out before sending.
     */
    fun serverValue(value: EventLabel): String {
        return when (value) {
            EventLabel.REMOTE_CLIPS -> {
                "clip"
            }
            EventLabel.PERSONAL_HIGHLIGHT -> {
                "highlight"
            }
            EventLabel.MY_CLIPS -> {
                throw IllegalStateException("It is local label and cannot be sent to server.")
            }
            EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS -> {
                "highlightFromClips"
            }
            else -> {
                throw IllegalStateException("It is not allowed to use labels others from allowed by server.")
            }
        }
    }

    /**
     * Output keeps input order, and an empty input gives an empty list. An exception from toModel
     * for any entity aborts the whole conversion.
     */
    fun toList(entities: List<ClipEntity>): List<PersonalClipModel> {
        val models = ArrayList<PersonalClipModel>()
        for (entity in entities) {
            models.add(toModel(entity))
        }
        return models
    }

    /**
     * entity.attributes and entity.type must be non-null or this throws. Offsets come from the
     * attributes' getStartTime/getEndTime, unlike toPersonalClip(ClipEntity), which reads duration
     * directly.
     */
    fun toModel(entity: ClipEntity): PersonalClipModel {
        val model = PersonalClipModel()
        val attributes = entity.attributes!!
        model.clipId = entity.id
        model.uniqueId = attributes.targetId
        model.name = attributes.name
        model.eventLabel = getEventLabelForType(entity.type!!).value
        model.endOffset = attributes.getEndTime()
        model.startOffset = attributes.getStartTime()
        model.hdUrl = attributes.getUrl()
        model.thumbnailPath = attributes.getThumbnail()
        model.createdAt = attributes.createdAt
        model.status = attributes.status
        model.streamName = attributes.streamName
        // A null flag from the server is stored as false.
        model.publish = attributes.isPublish ?: false
        model.canBePublish = attributes.canBePublish ?: false

        // Pairs each name in target.clips with the entry at the same index in target.events; for
        // example, clips [a, b] and events [e1, e2] give (a, e1) and (b, e2). events must be
        // non-null and at least as long as clips. Without a target or clips, an empty list is
        // stored rather than null.
        val clipModelClips = RealmList<NameValuePair>()
        if (attributes.target != null && attributes.target!!.clips != null) {
            var i = 0
            for (name in attributes.target!!.clips!!) {
                val value: String? = attributes.target!!.events!![i]

                clipModelClips.add(NameValuePair(name, value))
                i += 1
            }
        }
        model.clips = clipModelClips
        return model
    }

    /**
     * The label is stored as its value string, which EventLabel.fromString reads back in
     * toPersonalClip(PersonalClipModel). Each ClipEvent's clipId becomes the pair name and its
     * eventId the value.
     */
    fun toModel(clip: PersonalClip): PersonalClipModel {
        val model = PersonalClipModel()
        model.clipId = clip.clipId
        model.uniqueId = clip.uniqueId
        model.name = clip.name
        model.eventLabel = clip.eventLabel.value
        model.endOffset = clip.endOffset
        model.startOffset = clip.startOffset
        model.hdUrl = clip.hdUrl
        model.thumbnailPath = clip.thumbnailPath
        model.createdAt = clip.createdAt
        model.streamName = clip.streamName
        model.publish = clip.isPublish
        model.canBePublish = clip.isCanBePublish
        // Status is stored as its string value, which CutClipStatus.fromString reads back in
        // toPersonalClip(PersonalClipModel).
        model.status = clip.status.value
        val clipModelClips = RealmList<NameValuePair>()
        for (pair in clip.clips) {
            clipModelClips.add(NameValuePair(pair.clipId, pair.eventId))
        }
        model.clips = clipModelClips
        return model
    }

    /**
     * The server entity is turned directly into a presentation clip. attributes, type and duration
     * must all be non-null. The duration start and end times are converted to Long as the offsets.
     */
    fun toPersonalClip(entity: ClipEntity): PersonalClip {
        val clip = PersonalClip()
        clip.eventLabel = getEventLabelForType(entity.type!!)
        clip.clipId = entity.id
        val attributes = entity.attributes!!
        clip.name = attributes.name
        clip.createdAt = attributes.createdAt
        clip.startOffset = attributes.duration!!.startTime.toLong()
        clip.endOffset = attributes.duration!!.endTime.toLong()
        clip.hdUrl = attributes.getUrl()
        clip.thumbnailPath = attributes.getThumbnail()
        clip.uniqueId = attributes.targetId
        clip.status = CutClipStatus.fromString(attributes.status)
        clip.streamName = attributes.streamName
        clip.isPublish = attributes.isPublish ?: false
        clip.isCanBePublish = attributes.canBePublish ?: false
        if (attributes.target != null && attributes.target!!.clips != null) {
            var i = 0
            for (name in attributes.target!!.clips!!) {
                // Same index pairing as toModel(ClipEntity). Here the event value is taken as
                // non-null String.
                val value: String = attributes.target!!.events!![i]
                clip.clips.add(ClipEvent(name, value))
                i += 1
            }
        }
        return clip
    }

    /**
     * startDate is filled from the stored createdAt, since the model keeps no separate start date.
     * A null clips list leaves clip.clips as PersonalClip() created it. Every stored pair must
     * have non-null name and value.
     */
    fun toPersonalClip(model: PersonalClipModel): PersonalClip {
        val clip = PersonalClip()
        clip.clipId = model.clipId
        clip.uniqueId = model.uniqueId
        clip.eventLabel = EventLabel.fromString(model.eventLabel)
        clip.name = model.name
        clip.startDate = model.createdAt
        clip.startOffset = model.startOffset
        clip.endOffset = model.endOffset
        clip.hdUrl = model.hdUrl
        clip.thumbnailPath = model.thumbnailPath
        clip.createdAt = model.createdAt
        clip.status = CutClipStatus.fromString(model.status)
        clip.streamName = model.streamName
        clip.isPublish = model.publish
        clip.isCanBePublish = model.canBePublish
        if (model.clips != null) {
            for (pair in model.clips!!) {
                clip.clips.add(ClipEvent(pair.name!!, pair.value!!))
            }
        }
        return clip
    }

    /**
     * Builds a locally cut clip of the event between start and end, with the file at path as
     * hdUrl. Its MY_CLIPS label is one serverValue refuses, and it starts as CREATED, unpublished
     * and not publishable. createdAt is the current time. The key is created once the other fields
     * are set.
     */
    fun toPersonalClip(event: Event, start: Long, end: Long, path: String, name: String): PersonalClip {
        val clip = PersonalClip()
        clip.uniqueId = event.uniqueId
        clip.eventLabel = EventLabel.MY_CLIPS
        clip.name = name
        clip.startOffset = start
        clip.endOffset = end
        clip.hdUrl = path
        clip.thumbnailPath = event.thumbnailPath
        clip.createdAt = Date()
        clip.clipId = clip.createKey()
        clip.status = CutClipStatus.CREATED
        clip.isPublish = false
        clip.isCanBePublish = false
        return clip
    }

    /**
     * data, data.clip and its attributes must be non-null, as must duration and both its times. A
     * null clipType maps to UNDEFINED.
     */
    fun toPersonalClip(entity: GetSharedClipEntity): PersonalClip {
        val clip = PersonalClip()
        clip.eventLabel = getEventLabelForType(entity.data!!.clip!!.attributes!!.clipType)
        clip.clipId = entity.data!!.clip!!.id
        val attributes = entity.data!!.clip!!.attributes!!
        clip.name = attributes.name
        clip.createdAt = attributes.createdAt
        clip.startOffset = attributes.duration!!.startTime!!.toLong()
        clip.endOffset = attributes.duration!!.endTime!!.toLong()
        // Missing urls leave both hdUrl and thumbnailPath null instead of throwing.
        clip.hdUrl = if (attributes.urls != null) attributes.urls!!.clip else null
        clip.thumbnailPath = if (attributes.urls != null) attributes.urls!!.thumbnail else null
        clip.uniqueId = attributes.targetId
        clip.status = CutClipStatus.fromString(attributes.status)
        clip.streamName = attributes.streamName
        // A null isPublish counts as false, the same result as the elvis default on the next line.
        clip.isPublish = attributes.isPublish == true
        clip.isCanBePublish = attributes.canBePublish?: false
        // Same index pairing of target clips with target events as the other entity conversions.
        if (entity.data!!.clip!!.attributes!!.target != null
                && entity.data!!.clip!!.attributes!!.target!!.clips != null) {
            var i = 0
            for (name in entity.data!!.clip!!.attributes!!.target!!.clips!!) {
                val value: String = entity.data!!.clip!!.attributes!!.target!!.events!![i]
                clip.clips.add(ClipEvent(name, value))
                i += 1
            }
        }
        return clip
    }

}
