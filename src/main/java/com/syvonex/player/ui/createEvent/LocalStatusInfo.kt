/*
 * Holds an event's local status flags, its connected-system list and two JSON objects, and moves
 * them across Android Parcels. writeToParcel writes three flag bytes, then the typed list, then
 * both JSON objects as strings. The private Parcel constructor, reached through CREATOR, must read
 * them back in exactly that order, or the fields would be misread. copyFrom moves every field from
 * another instance into this one.
 */
package com.syvonex.player.ui.createEvent

import android.os.Parcel
import android.os.Parcelable

import com.syvonex.player.core.api.model.events.ConnectedSystemData

import java.util.ArrayList

import org.json.JSONObject

class LocalStatusInfo() : Parcelable {

    var active: Boolean = false
    var published: Boolean = false
    var linked: Boolean = false
    var connectedSystems: ArrayList<ConnectedSystemData>? = null
    var statusJson: JSONObject? = null
    var detailsJson: JSONObject? = null

    private constructor(parcel: Parcel) : this() {
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        active = parcel.readByte() != 0.toByte()
        published = parcel.readByte() != 0.toByte()
        linked = parcel.readByte() != 0.toByte()
        @Suppress("UNCHECKED_CAST")
        connectedSystems = parcel.createTypedArrayList(ConnectedSystemData.CREATOR) as ArrayList<ConnectedSystemData>?
        parcel.readString()?.let {
            statusJson = JSONObject(it)
        }
        parcel.readString()?.let {
            detailsJson = JSONObject(it)
        }
    }

    /**
     * The list and the JSON objects are assigned by reference, so both instances then share the
     * same mutable ArrayList and JSONObjects.
     */
    fun copyFrom(localStatusInfo: LocalStatusInfo) {
        active = localStatusInfo.active
        published = localStatusInfo.published
        linked = localStatusInfo.linked
        connectedSystems = localStatusInfo.connectedSystems
        statusJson = localStatusInfo.statusJson
        detailsJson = localStatusInfo.detailsJson
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (active) 1 else 0)
        dest.writeByte(if (published) 1 else 0)
        dest.writeByte(if (linked) 1 else 0)
        dest.writeTypedList(connectedSystems)
        dest.writeString(statusJson?.toString())
        dest.writeString(detailsJson?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<LocalStatusInfo> {
        override fun createFromParcel(parcel: Parcel): LocalStatusInfo {
            return LocalStatusInfo(parcel)
        }

        override fun newArray(size: Int): Array<LocalStatusInfo?> {
            return arrayOfNulls(size)
        }
    }
}
