/*
 * Carries a clip id and event id across Android parcels: writeToParcel writes both strings, and
 * CREATOR reads them back in that same order.
 */
package com.syvonex.player.core.presentation.model.clip

import android.os.Parcel
import android.os.Parcelable

class ClipEvent constructor(
    val clipId: String,
    val eventId: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clipId)
        parcel.writeString(eventId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClipEvent> {
        override fun createFromParcel(parcel: Parcel): ClipEvent {
            // Read order must match writeToParcel; a null string read here throws.
            return ClipEvent(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ClipEvent?> {
            return arrayOfNulls(size)
        }
    }

}
