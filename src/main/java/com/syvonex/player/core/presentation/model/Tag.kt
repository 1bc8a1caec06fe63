/*
 * Describes a tag with a sport, an action type and a time, plus optional metadata, and makes it
 * Parcelable. writeToParcel and createFromParcel must keep the same field order. sportType is sent
 * by enum name, and each nullable Int is sent as a flag followed by the value.
 */
package com.syvonex.player.core.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class Tag(
    val sportType: SportType,
    var type: ActionType,
    var time: Int,
    var permission: String? = null,
    val id: String? = null,
    var streamType: String? = null,
    val serverTimestamp: String? = null,
    val isSynced: Boolean = false,
    var startTime: Int? = null,
    var endTime: Int? = null
) : Parcelable {
    /**
     * Copies field by field, so the result equals the source; the ActionType reference is shared.
     */
    constructor(tag: Tag): this(
        tag.sportType,
        tag.type,
        tag.time,
        tag.permission,
        tag.id,
        tag.streamType,
        tag.serverTimestamp,
        tag.isSynced,
        tag.startTime,
        tag.endTime)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sportType.name)
        parcel.writeParcelable(type, flags)
        parcel.writeInt(time)
        parcel.writeString(permission)
        parcel.writeString(id)
        parcel.writeString(streamType)
        parcel.writeString(serverTimestamp)
        // Written as 1 or 0; on read, any nonzero value counts as true.
        parcel.writeInt(if (isSynced) 1 else 0)
        // The presence flag comes before the value: startTime 42 writes 1 then 42, while null
        // writes only 0, so the reader consumes one or two ints.
        startTime?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        endTime?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            // Reads in write order; valueOf or !! throws if the sport name is missing or unknown,
            // or if the action type reads as null.
            return Tag(
                SportType.valueOf(parcel.readString()!!),
                parcel.readParcelable(Tag::class.java.classLoader)!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
