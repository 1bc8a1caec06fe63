/*
 * Carries one event's details between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. Nullable dates and enums
 * travel as -1 sentinels, and enums are stored by their ordinal. init copies every field from
 * another instance. Both constructors start with two new Team objects, so the teams are non-null
 * until something assigns null.
 */
package com.syvonex.player.core.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.presentation.model.team.Team
import java.util.Date

class EventData : Parcelable {
    var startTime: Date? = null
    var endTime: Date? = null
    var firstTeam: Team? = null
    var secondTeam: Team? = null
    var system: ConnectedSystemData? = null
    var name: String? = null
    var eventType: EventType? = null
    var sportType: SportType? = null
    var eventLabel: EventLabel? = null
    var permission: Permission? = null
    var payment: Payment? = null
    /**
     * Nullable, but the parcel holds only a byte, so null is written as 0 and read back as false.
     */
    var isAutoProduction: Boolean? = false
    var eventId: String? = null
    var clubId: String? = null
    var clubName: String? = null
    var mainBackEndId: String? = null
    var firstTeamScore: Int? = null
    var secondTeamScore: Int? = null
    var cameraType: String? = null
    var cameraTypeLocalized: String? = null
    var status: EventsLabelStatus? = null
    var isShouldUpdateScore = false
    var tenant: String? = null

    constructor() {
        firstTeam = Team.createNewTeam()
        secondTeam = Team.createNewTeam()
        isAutoProduction = false
    }

    /**
     * Default teams are created first and then overwritten by the parcel reads. Every read here
     * must match the position of its write in writeToParcel; reading out of order shifts all later
     * fields.
     */
    protected constructor(eventData: Parcel) {
        firstTeam = Team.createNewTeam()
        secondTeam = Team.createNewTeam()
        isAutoProduction = false

        // A stored time of -1 stands for a null date.
        var tmpStartTime: Long = eventData.readLong()
        startTime = if (tmpStartTime == -1L) null else Date(tmpStartTime)

        // tmpStartTime is reused here to hold the end time.
        tmpStartTime = eventData.readLong()
        endTime = if (tmpStartTime == -1L) null else Date(tmpStartTime)
        firstTeam = eventData.readParcelable<Team>(Team::class.java!!.getClassLoader())
        secondTeam = eventData.readParcelable<Team>(Team::class.java!!.getClassLoader())
        system = eventData.readParcelable<ConnectedSystemData>(ConnectedSystemData::class.java!!.getClassLoader())
        name = eventData.readString()

        // Enums are decoded by indexing values() with the stored ordinal. For example, 2 gives the
        // third constant, so reordering constants changes how existing parcels decode.
        var tmpEventType = eventData.readInt()
        eventType = if (tmpEventType == -1) null else EventType.values()[tmpEventType]
        var tmpSportType = eventData.readInt()
        sportType = if (tmpSportType == -1) null else SportType.values()[tmpSportType]
        var tmpEventLabel = eventData.readInt()
        eventLabel = if (tmpEventLabel == -1) null else EventLabel.values()[tmpEventLabel]
        var tmpPermission = eventData.readInt()
        permission = if (tmpPermission == -1) null else Permission.values()[tmpPermission]
        var tmpPayment = eventData.readInt()
        payment = if (tmpPayment == -1) null else Payment.values()[tmpPayment]
        // Any non-zero byte reads as true.
        isAutoProduction = eventData.readByte().toInt() != 0
        eventId = eventData.readString()
        clubId = eventData.readString()
        clubName = eventData.readString()
        mainBackEndId = eventData.readString()
        // readValue pairs with writeValue, which records the value's type, so a null score comes
        // back as null instead of 0.
        firstTeamScore = eventData.readValue(Int::class.java!!.getClassLoader()) as Int?
        secondTeamScore = eventData.readValue(Int::class.java!!.getClassLoader()) as Int?
        cameraType = eventData.readString()
        cameraTypeLocalized = eventData.readString()
        val tmpStatus = eventData.readInt()
        status = if (tmpStatus == -1) null else EventsLabelStatus.values()[tmpStatus]
        isShouldUpdateScore = eventData.readByte().toInt() != 0
        tenant = eventData.readString()
    }

    /**
     * Assigns references, so this object then shares the same Team, ConnectedSystemData and Date
     * instances with the source. A later change to one of those objects shows through both.
     */
    fun init(eventData: EventData) {
        this.startTime = eventData.startTime
        this.endTime = eventData.endTime
        this.firstTeam = eventData.firstTeam
        this.secondTeam = eventData.secondTeam
        this.system = eventData.system
        this.name = eventData.name
        this.eventType = eventData.eventType
        this.sportType = eventData.sportType
        this.permission = eventData.permission
        this.eventLabel = eventData.eventLabel
        this.payment = eventData.payment
        this.isAutoProduction = eventData.isAutoProduction
        this.eventId = eventData.eventId
        this.clubId = eventData.clubId
        this.clubName = eventData.clubName
        this.mainBackEndId = eventData.mainBackEndId
        this.firstTeamScore = eventData.firstTeamScore
        this.secondTeamScore = eventData.secondTeamScore
        this.cameraType = eventData.cameraType
        this.cameraTypeLocalized = eventData.cameraTypeLocalized
        this.status = eventData.status
        this.isShouldUpdateScore = eventData.isShouldUpdateScore
        this.tenant = eventData.tenant
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Null dates are written as -1 so the reader can restore them as null.
        dest.writeLong(if (startTime != null) startTime!!.getTime() else -1L)
        dest.writeLong(if (endTime != null) endTime!!.getTime() else -1L)
        dest.writeParcelable(firstTeam, flags)
        dest.writeParcelable(secondTeam, flags)
        dest.writeParcelable(system, flags)
        dest.writeString(name)
        // Ordinals are written for enums, and -1 marks null. The reader indexes values() with
        // these numbers.
        dest.writeInt(if (eventType == null) -1 else eventType!!.ordinal)
        dest.writeInt(if (sportType == null) -1 else sportType!!.ordinal)
        dest.writeInt(if (eventLabel == null) -1 else eventLabel!!.ordinal)
        dest.writeInt(if (permission == null) -1 else permission!!.ordinal)
        dest.writeInt(if (payment == null) -1 else payment!!.ordinal)
        // A null isAutoProduction falls into the else branch and is written as 0.
        dest.writeByte((if (isAutoProduction == true) 1 else 0).toByte())
        dest.writeString(eventId)
        dest.writeString(clubId)
        dest.writeString(clubName)
        dest.writeString(mainBackEndId)
        dest.writeValue(firstTeamScore)
        dest.writeValue(secondTeamScore)
        dest.writeString(cameraType)
        dest.writeString(cameraTypeLocalized)
        dest.writeInt(if (status == null) -1 else status!!.ordinal)
        dest.writeByte((if (isShouldUpdateScore) 1 else 0).toByte())
        dest.writeString(tenant)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EventData> = object : Parcelable.Creator<EventData> {
            override fun createFromParcel(`in`: Parcel): EventData {
                return EventData(`in`)
            }

            // Gives an array of nulls of the requested length for the platform to fill.
            override fun newArray(size: Int): Array<EventData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
