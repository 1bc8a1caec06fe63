/*
 * Converts events between the presentation Event, the Realm-backed EventModel, the EventData form
 * and the server EventEntity, and builds the keys that locate a stored model. Server data enters
 * through fromServerApi or fromServerApiToEvent, Event and EventModel pass back and forth through
 * fromEvent and fromModel, and fromLocalToCut and toLoaded create new models for cuts and
 * downloads. Several EventModel fields hold values of another kind, such as the MP4 URLs in
 * eventDescription and eventSource, so each pair of opposite mappings must use the same pairings.
 * A cut's Event uniqueId joins its downloadSize, the "cut" divider and the source uniqueId, and
 * findEventModelKey splits that again to rebuild the stored key.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.model.EventModel
import com.syvonex.player.core.model.HighlightModel
import com.syvonex.player.core.model.TagModel
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.Payment
import com.syvonex.player.core.presentation.model.PaymentOption
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.util.DownloadPathHelper
import com.syvonex.player.sdk.StreamType
import io.realm.RealmList
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

object EventMapper {

    /**
     * Separator inside a composite uniqueId: fromModel writes "<downloadSize>cut<uniqueId>", and
     * parseClipNumber and parseUniqueId split on its first occurrence.
     */
    private const val CUT_DIVIDER = "cut"

    /**
     * Picks one of three key shapes so an Event can find the EventModel it came from. Example:
     * uniqueId "1500cutabc" gives number 1500 and id "abc", so the key is buildEventKey(1500,
     * downloadType, label, "abc"), the same arguments fromLocalToCut used for a cut whose
     * downloadSize was 1500. Without the divider, local events get the unique key that toLoaded
     * also builds, and all others get the label key used by fromEvent and fromServerApi.
     */
    fun findEventModelKey(event: Event): String {
        return parseClipNumber(event).takeIf { it != -1L }?.let {
            EventModel.buildEventKey(
                it,
                event.downloadType,
                event.eventLabel,
                parseUniqueId(event)
            )
        } ?: if (EventCache.isLocalEvent(event)) {
            EventModel.buildUniqueKey(
                event.eventLabel,
                event.uniqueId,
                DownloadPathHelper.playModeFromType(event.downloadType)
            )
        } else {
            EventModel.buildLabelKey(
                event.eventLabel,
                event.uniqueId
            )
        }
    }

    /**
     * Copies an Event into a new EventModel keyed by label and uniqueId alone, so even a cut or
     * download Event mapped here gets the label key rather than the key findEventModelKey would
     * return for it. Several values go into fields of another name, and fromModel reads them back
     * from the same fields.
     */
    fun fromEvent(event: Event): EventModel {
        return EventModel().apply {
            uniqueId = event.uniqueId
            eventLabel = event.eventLabel.value
            key = EventModel.buildLabelKey(event.eventLabel, event.uniqueId)
            eventsLabelStatus = event.eventsLabelStatus.name
            startDate = event.startDate
            endDate = event.endDate
            downloadId = event.downloadId
            name = event.name
            permission = event.permission.toString()
            paymentOption = getPayment(event.paymentOption).toString()
            clubId = event.clubId
            eventLogoUrl = event.eventLogoUrl
            hdUrl = event.hdUrl
            panoUrl = event.panoUrl
            highlightUrl = event.highlightUrl
            // The MP4 URLs are kept in eventDescription and eventSource; fromModel, fromServerApi
            // and toLoaded use the same pairing, so changing one side breaks the round trip.
            eventDescription = event.hdMp4Url
            eventSource = event.panoMp4Url
            eventType = event.eventType.name
            sportType = event.sportType.name
            // Team ids go into eventCode and eventSubtitle and team names into firstTeam and
            // secondTeam, matching fromModel, fromLocalToCut and fromServerApi.
            eventCode = event.firstTeam.id
            eventSubtitle = event.secondTeam.id
            firstTeam = event.firstTeam.name
            secondTeam = event.secondTeam.name
            // Exclusivity is derived, not copied: only the permission string "club" gives true.
            isExclusive = event.permission.toString() == "club"
            isFavorite = event.isFavorite
            isAutoProduction = event.isAutoProduction
            event.connectedSystemData.let {
                venue = it.id
                sourceSystem = it.name
            }
            // Demo-label events never keep a mainBackEndId; the same check appears in
            // fromEventToData, fromModel and both server mappers.
            mainBackEndId = if (EventCache.isDemoLabel(event.eventLabel)) {
                null
            } else {
                event.mainBackEndId
            }
            setShowLogo(event.shouldShowLogo())
            eventMeta = MediaMapper.fromLocal(event.media)
            scoreHome = event.firstTeamScore
            scoreAway = event.secondTeamScore
            // The edit-dialog flag is stored in isLive, and fromModel passes isLive back to
            // setHasAlreadySeenEditDialog.
            isLive = event.isHasAlreadySeenEditDialog
            // A new RealmList is filled rather than reusing the Event's list; with no highlights
            // the model gets an empty list, not null.
            val highlightModelList = RealmList<HighlightModel>()
            event.highlights.forEach {
                highlightModelList.add(HighlightMapper.fromEvent(it))
            }

            highlights = highlightModelList
            // cameraAutoProduction and thumbnailPath are kept in eventCategory and eventNotes, and
            // fromModel reads them back from there.
            eventCategory = event.cameraAutoProduction
            eventNotes = event.thumbnailPath
        }
    }

    /**
     * Builds an EventData for the event, reducing the payment option to the two-value Payment
     * through getPayment and passing the permission, label, type and status enums through as they
     * are. isShouldUpdateScore is true only when EventCache.isTeamVideoLabel accepts the label.
     */
    fun fromEventToData(event: Event): EventData {
        return EventData().apply {
            eventId = event.uniqueId
            startTime = event.startDate
            endTime = event.endDate
            name = event.name
            permission = event.permission
            payment = getPayment(event.paymentOption)
            eventLabel = event.eventLabel
            eventType = event.eventType
            sportType = event.sportType
            firstTeam = event.firstTeam.clone()
            secondTeam = event.secondTeam.clone()
            isAutoProduction = event.isAutoProduction
            clubId = event.clubId
            system = event.connectedSystemData
            mainBackEndId = if (EventCache.isDemoLabel(event.eventLabel)) {
                null
            } else {
                event.mainBackEndId
            }
            firstTeamScore = event.firstTeamScore
            secondTeamScore = event.secondTeamScore
            cameraType = event.cameraAutoProduction
            status = event.eventsLabelStatus
            isShouldUpdateScore = EventCache.isTeamVideoLabel(event.eventLabel)
        }
    }

    /**
     * Creates a MY_CLIPS model for one cut of a stored event, keeping the source's uniqueId, so
     * several cuts of one event differ only by downloadSize in their keys. startCutTime and
     * endCutTime are counted in unit, and only their difference is used.
     */
    fun fromLocalToCut(
        eventModelLocal: EventModel,
        eventName: String,
        localFileName: File,
        playMode: StreamType,
        startCutTime: Long,
        endCutTime: Long,
        downloadSize: Long,
        cutNumber: Long,
        unit: TimeUnit,
        downloadType: Int
    ): EventModel = EventModel().apply {
        val eventLabel = EventLabel.MY_CLIPS

        uniqueId = eventModelLocal.uniqueId
        this.eventLabel = eventLabel.value
        val startTime = eventModelLocal.startDate.time
        startDate = Date(startTime)
        // The cut starts at the source's start date and lasts endCutTime - startCutTime: with 30
        // and 90 in SECONDS it ends 60000 ms after the source's start.
        endDate = Date(startTime + unit.toMillis(endCutTime - startCutTime))
        // The first cut keeps the plain name and later ones show their number less one: cutNumber
        // 3 gives "Match [2]".
        name = if (cutNumber != 1L) "$eventName [${cutNumber - 1}]" else eventName
        permission = eventModelLocal.permission
        paymentOption = PaymentOption.FREE.toString()
        clubId = eventModelLocal.clubId
        eventLogoUrl = eventModelLocal.eventLogoUrl
        // Tags are copied into a new RealmList; when the source has none, tags are left unset.
        eventModelLocal.tags?.let {
            val tags = RealmList<TagModel>()
            tags.addAll(it)
            this.tags = tags
        }
        // Only HD fills the HD URL and path; every other play mode, highlights included, fills the
        // panoramic ones.
        if (playMode == StreamType.HD) {
            hdUrl = eventModelLocal.hdUrl
            hdLocalPath = localFileName.absolutePath
        } else {
            panoUrl = eventModelLocal.panoUrl
            panoLocalPath = localFileName.absolutePath
        }
        this.downloadType = downloadType
        this.eventType = eventModelLocal.eventType
        this.sportType = eventModelLocal.sportType
        this.firstTeam = eventModelLocal.firstTeam
        this.secondTeam = eventModelLocal.secondTeam
        this.eventCode = eventModelLocal.eventCode
        this.eventSubtitle = eventModelLocal.eventSubtitle
        this.scoreHome = eventModelLocal.scoreHome
        this.scoreAway = eventModelLocal.scoreAway
        // A cut is always marked exclusive, free and not auto-produced, whatever the source held.
        isExclusive = true
        isAutoProduction = false
        venue = eventModelLocal.venue
        sourceSystem = eventModelLocal.sourceSystem
        this.downloadSize = downloadSize
        // downloadSize is the key's number, and fromModel puts the same downloadSize before the
        // divider in the Event uniqueId, which lets findEventModelKey rebuild this key; a
        // downloadSize of 0 leaves the uniqueId plain, so that branch is not taken.
        key = EventModel.buildEventKey(
            this.downloadSize,
            this.downloadType,
            EventLabel.fromString(this.eventLabel),
            uniqueId
        )
        // Cuts never carry a mainBackEndId.
        mainBackEndId = null
        eventMeta = eventModelLocal.eventMeta
        eventNotes = eventModelLocal.eventNotes
    }

    /**
     * Returns null for a null model; otherwise rebuilds an Event, reversing the field pairings of
     * fromEvent and parsing the stored strings back into their enums.
     */
    fun fromModel(eventModel: EventModel?): Event? {
        if (eventModel == null) {
            return null
        }
        return Event().apply {
            // A non-zero downloadSize marks a cut: downloadSize 1500 and uniqueId "abc" give
            // "1500cutabc", while 0 keeps the plain id.
            uniqueId = if (eventModel.downloadSize == 0L) {
                eventModel.uniqueId
            } else {
                "${eventModel.downloadSize}$CUT_DIVIDER${eventModel.uniqueId}"
            }
            downloadId = eventModel.downloadId
            // The model's isDraft flag sets the Event's downloaded state.
            setDownloaded(eventModel.isDraft)
            eventLabel = EventLabel.fromString(eventModel.eventLabel)
            eventsLabelStatus = EventsLabelStatus.fromString(eventModel.eventsLabelStatus)
            startDate = eventModel.startDate
            endDate = eventModel.endDate
            name = eventModel.name
            permission = Permission.fromString(eventModel.permission)
            paymentOption = PaymentOption.fromString(eventModel.paymentOption)
            setHasAlreadySeenEditDialog(eventModel.isLive)
            hdUrl = eventModel.hdUrl
            panoUrl = eventModel.panoUrl
            panoMp4Url = eventModel.eventSource
            hdMp4Url = eventModel.eventDescription
            highlightUrl = eventModel.highlightUrl
            clubId = eventModel.clubId
            eventType = EventType.fromString(eventModel.eventType)
            sportType = SportType.fromString(eventModel.sportType)
            firstTeam = Team(id = eventModel.eventCode, name = eventModel.firstTeam)
            secondTeam = Team(id = eventModel.eventSubtitle, name = eventModel.secondTeam)
            setIsExclusive(eventModel.isExclusive)
            isAutoProduction = eventModel.isAutoProduction
            isFavorite = eventModel.isFavorite
            // A null venue or sourceSystem becomes an empty string.
            connectedSystemData = ConnectedSystemData(
                id = eventModel.venue ?: "",
                name = eventModel.sourceSystem ?: ""
            )
            this.downloadType = eventModel.downloadType
            panoLocalPath = eventModel.panoLocalPath
            hdLocalPath = eventModel.hdLocalPath
            highlightLocalPath = eventModel.highlightLocalPath
            eventLogoUrl = eventModel.eventLogoUrl
            // The demo check uses the label just parsed from the model.
            mainBackEndId = if (EventCache.isDemoLabel(this.eventLabel)) {
                null
            } else {
                eventModel.mainBackEndId
            }
            media = MediaMapper.fromModel(eventModel.eventMeta)
            setShouldShowLogo(eventModel.shouldShowLogo())
            firstTeamScore = eventModel.scoreHome
            secondTeamScore = eventModel.scoreAway
            // Converted highlights are appended to the Event's own highlights list.
            eventModel.highlights.forEach {
                highlights.add(HighlightMapper.fromModel(it))
            }
            cameraAutoProduction = eventModel.eventCategory
            thumbnailPath = eventModel.eventNotes
        }
    }

    /**
     * Builds an EventModel from a server entity, keyed by label and id. attributes is required,
     * and a null value throws NullPointerException at the first !!. The optional parts urls,
     * gameInfo, system and highlights are skipped when null, so their fields stay at the model's
     * defaults.
     */
    fun fromServerApi(datum: EventEntity, label: EventLabel): EventModel {
        val eventModel = EventModel()
        eventModel.uniqueId = datum.id
        eventModel.eventLabel = label.value
        eventModel.key = EventModel.buildLabelKey(label, datum.id)
        eventModel.startDate = datum.attributes!!.startDateTime
        eventModel.endDate = datum.attributes!!.endDateTime
        eventModel.name = datum.attributes!!.name
        eventModel.permission = datum.attributes!!.permission
        eventModel.paymentOption = datum.attributes!!.payment
        eventModel.clubId = datum.attributes!!.clubId
        eventModel.eventLogoUrl = datum.attributes!!.eventLogoUrl
        eventModel.eventsLabelStatus = datum.attributes!!.status
        // Same URL pairing as fromEvent: hdMP4 goes into eventDescription and panoMP4 into
        // eventSource.
        datum.attributes!!.urls?.apply {
            eventModel.hdUrl = hd
            eventModel.panoUrl = pano
            eventModel.highlightUrl = highlight
            eventModel.eventDescription = hdMP4
            eventModel.eventSource = panoMP4
        }

        eventModel.mainBackEndId = if (EventCache.isDemoLabel(label)) {
            null
        } else {
            datum.attributes!!.mainBEId
        }
        datum.attributes!!.gameInfo?.apply {
            eventModel.eventType = type
            // The sport comes from gameInfo.name, and the team ids land in eventCode and
            // eventSubtitle.
            eventModel.sportType = name
            eventModel.eventCode = team1Id
            eventModel.eventSubtitle = team2Id
            eventModel.firstTeam = team1
            eventModel.secondTeam = team2
            eventModel.scoreHome = score1
            eventModel.scoreAway = score2
            eventModel.eventCategory = cameraAutoProduction
            eventModel.isAutoProduction = isAutoProduction
        }

        eventModel.isExclusive = datum.attributes!!.permission.equals("club")
        // A system block, when present, needs both id and name non-null or the !! throws; the
        // ConnectedSystemData is built only to copy them into venue and sourceSystem.
        datum.attributes!!.system?.apply {
            ConnectedSystemData(
                id!!,
                name!!
            ).apply {
                eventModel.venue = id
                eventModel.sourceSystem = name
            }
        }
        eventModel.eventMeta = MediaMapper.fromServerApi(datum.attributes!!.media)
        val highlights = RealmList<HighlightModel>()
        // A null highlights list leaves the model with an empty RealmList.
        if (datum.attributes!!.highlights != null) {
            for (highlightEntity in datum.attributes!!.highlights!!) {
                highlights.add(HighlightMapper.fromServer(highlightEntity))
            }
        }
        eventModel.highlights = highlights
        // The server sends a hidden flag, so logo display is its negation.
        eventModel.setShowLogo(!datum.attributes!!.isPlayerLogoHidden)
        return eventModel
    }

    /**
     * Builds a presentation Event from a server entity and is stricter than fromServerApi: null
     * attributes throw IllegalStateException, null gameInfo throws NullPointerException, and a
     * null system or system name throws through !!, while a null system id becomes an empty
     * string.
     */
    fun fromServerApiToEvent(
        datum: EventEntity,
        eventLabel: EventLabel
    ): Event {

        val event = Event().apply {
            uniqueId = datum.id
            this.eventLabel = eventLabel
            val attributes = datum.attributes
            if (attributes != null) {
                startDate = datum.attributes!!.startDateTime
                endDate = datum.attributes!!.endDateTime
                eventsLabelStatus = EventsLabelStatus.fromString(datum.attributes!!.status)
                val gameInfo = datum.attributes!!.gameInfo
                name = datum.attributes!!.name
                permission = Permission.fromString(datum.attributes!!.permission)
                paymentOption = PaymentOption.fromString(datum.attributes!!.payment)
                clubId = datum.attributes!!.clubId
                streamType = datum.attributes!!.streamType
                eventLogoUrl = datum.attributes!!.eventLogoUrl
                datum.attributes!!.urls?.apply {
                    hdUrl = hd
                    panoUrl = pano
                    hdMp4Url = hdMP4
                    panoMp4Url = panoMP4
                    highlightUrl = highlight
                }
                mainBackEndId = if (EventCache.isDemoLabel(eventLabel)) {
                    null
                } else {
                    datum.attributes!!.mainBEId
                }
                // Because the else branch throws, gameInfo counts as non-null after this if, which
                // the isAutoProduction line below relies on.
                if (gameInfo != null) {
                    eventType = EventType.fromString(gameInfo.type)
                    sportType = SportType.fromString(gameInfo.name)
                    firstTeam = Team(id = gameInfo.team1Id, name = gameInfo.team1)
                    secondTeam = Team(id = gameInfo.team2Id, name = gameInfo.team2)
                    firstTeamScore = gameInfo.score1
                    secondTeamScore = gameInfo.score2
                    cameraAutoProduction = gameInfo.cameraAutoProduction
                } else {
                    throw NullPointerException()
                }
                setIsExclusive(datum.attributes!!.permission.equals("club"))
                isAutoProduction = gameInfo.isAutoProduction
                datum.attributes!!.system!!.apply {
                    connectedSystemData = ConnectedSystemData(id = id ?: "", name = name!!)
                }
                media = MediaMapper.fromServerApiToLocal(datum.attributes!!.media)
                setShouldShowLogo(!datum.attributes!!.isPlayerLogoHidden)
                if (datum.attributes!!.highlights != null) {
                    for (highlightEntity in datum.attributes!!.highlights!!) {
                        highlights.add(
                            HighlightMapper.fromServerToEvent(highlightEntity)
                        )
                    }
                }
            } else {
                throw IllegalStateException("Attributes can not be null..")
            }
        }
        return event
    }

    /**
     * SUPPOSE_TO_PAY and PAID become PAYMENT_PAID; any other option, FREE included, becomes
     * PAYMENT_FREE.
     */
    private fun getPayment(option: PaymentOption): Payment {
        return when (option) {
            PaymentOption.SUPPOSE_TO_PAY, PaymentOption.PAID -> Payment.PAYMENT_PAID
            else -> Payment.PAYMENT_FREE
        }
    }

    /**
     * Reads the number before the first "cut" in uniqueId, or -1 when there is none: "1500cutabc"
     * gives 1500. If a uniqueId has "cut" after a non-numeric prefix, toLong throws
     * NumberFormatException.
     */
    private fun parseClipNumber(event: Event): Long {
        return event.uniqueId.indexOf(CUT_DIVIDER).let {
            return if (it != -1) {
                event.uniqueId.substring(0, it).toLong()
            } else {
                -1L
            }
        }
    }

    /**
     * Returns what follows the first "cut": "1500cutabc" gives "abc". findEventModelKey calls it
     * only after parseClipNumber has found the divider.
     */
    private fun parseUniqueId(event: Event): String {
        val uniqueId = event.uniqueId
        return event.uniqueId.substring(uniqueId.indexOf(CUT_DIVIDER) + CUT_DIVIDER.length)
    }

    /**
     * Creates a DOWNLOADED_VIDEOS model for a file saved in the given play mode, keyed by label,
     * the plain uniqueId and playMode. Only the chosen mode's URL and local path are set.
     */
    fun toLoaded(
        modelToCopyFrom: Event,
        destinationFile: File,
        downloadSize: Long,
        playMode: StreamType
    ): EventModel {
        return EventModel().apply {
            // downloadId receives the downloadSize argument, and the model's own downloadSize
            // field is not set here.
            downloadId = downloadSize
            val uniqueId = modelToCopyFrom.uniqueId
            val eventLabel = EventLabel.DOWNLOADED_VIDEOS

            this.uniqueId = uniqueId
            this.eventLabel = eventLabel.value
            this.key = EventModel.buildUniqueKey(
                eventLabel,
                uniqueId,
                playMode
            )
            eventsLabelStatus = modelToCopyFrom.eventsLabelStatus.toString()
            startDate = modelToCopyFrom.startDate
            endDate = modelToCopyFrom.endDate
            name = modelToCopyFrom.name
            permission = modelToCopyFrom.permission.name
            paymentOption = PaymentOption.FREE.toString()
            clubId = modelToCopyFrom.clubId
            eventLogoUrl = modelToCopyFrom.eventLogoUrl
            // The download type code follows the play mode: HD gives 0, PANORAMIC 1 and HIGHLIGHT
            // 2. Any other mode also gives 0 but sets no URL or local path.
            downloadType = when (playMode) {
                StreamType.HD -> {
                    hdUrl = modelToCopyFrom.hdUrl
                    hdLocalPath = destinationFile.absolutePath
                    eventDescription = modelToCopyFrom.hdMp4Url
                    0
                }
                StreamType.PANORAMIC -> {
                    panoUrl = modelToCopyFrom.panoUrl
                    panoLocalPath = destinationFile.absolutePath
                    eventSource = modelToCopyFrom.panoMp4Url
                    1
                }
                StreamType.HIGHLIGHT -> {
                    highlightUrl = modelToCopyFrom.highlightUrl
                    highlightLocalPath = destinationFile.absolutePath
                    2
                }
                else -> {
                    0
                }
            }
            eventType = modelToCopyFrom.eventType.name
            sportType = modelToCopyFrom.sportType.name
            firstTeam = modelToCopyFrom.firstTeam.name
            secondTeam = modelToCopyFrom.secondTeam.name
            eventCode = modelToCopyFrom.firstTeam.id
            eventSubtitle = modelToCopyFrom.secondTeam.id
            // Downloads are always marked exclusive, free and not auto-produced.
            isExclusive = true
            isAutoProduction = false
            venue = modelToCopyFrom.connectedSystemData.id
            sourceSystem = modelToCopyFrom.connectedSystemData.name
            // Here mainBackEndId is copied without the demo-label check the other mappers apply.
            mainBackEndId = modelToCopyFrom.mainBackEndId
            eventMeta = MediaMapper.fromLocal(modelToCopyFrom.media)
            setShowLogo(modelToCopyFrom.shouldShowLogo())
            // Highlights go into a new RealmList, converted one by one through
            // HighlightMapper.fromEvent.
            val list = RealmList<HighlightModel>()
            for (highlight in modelToCopyFrom.highlights) {
                list.add(HighlightMapper.fromEvent(highlight))
            }
            highlights = list
            eventNotes = modelToCopyFrom.thumbnailPath
        }
    }
}
