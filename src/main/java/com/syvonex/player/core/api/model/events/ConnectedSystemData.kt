/*
 * Value object for a named system with a string id that can be filled by Gson, passed through
 * Android Parcels and sorted by name. Equality and hashing use both name and id. Natural ordering
 * uses only the name, case-insensitively, so two objects that are not equal can still compare as
 * 0.
 */
package com.syvonex.player.core.api.model.events

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ConnectedSystemData : Parcelable, Comparable<ConnectedSystemData> {

    constructor(id: Int, name: String) {
        // Stores the number as its decimal string; for example, 42 becomes "42".
        this.id = "" + id
        this.name = name
    }

    constructor(id: String, name: String) {
        this.id = id
        this.name = name
    }

    /**
     * Leaves id null.
     */
    constructor(name: String) {
        this.name = name
    }

    constructor() {}

    @SerializedName(value = "id")
    var id: String? = null

    @SerializedName(value = "name")
    var name: String? = null

    override fun compareTo(other: ConnectedSystemData): Int {
        return Comparators.NAME.compare(this, other)
    }

    override fun equals(other: Any?): Boolean {
        // Requires an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as ConnectedSystemData
        return (this.name == that.name) && (this.id == that.id)
    }

    override fun toString(): String {
        return "ConnectedSystemData{" +
                "id = " + id +
                ",name = '" + name + '\''.toString() +
                '}'.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes name first and then id; the Parcel constructor below reads the values back in that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.id)
    }

    protected constructor(parcel: Parcel) {
        this.name = parcel.readString()
        this.id = parcel.readString()
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, which keeps the two consistent; when name
        // and id are both null, the result is 0.
        var result = if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (id != null) id!!.hashCode() else 0
        return result
    }

    object Comparators {

        /**
         * Compares names ignoring case, so "Alpha" and "alpha" compare as 0. Throws a
         * NullPointerException when either object or its name is null.
         */
        var NAME: Comparator<ConnectedSystemData> = Comparator { lhs, rhs -> lhs?.name!!.compareTo(rhs?.name!!, ignoreCase = true) }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConnectedSystemData?> = object : Parcelable.Creator<ConnectedSystemData?> {
            // Rebuilds the object through the protected Parcel constructor.
            override fun createFromParcel(source: Parcel): ConnectedSystemData? {
                return ConnectedSystemData(source)
            }

            // Returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<ConnectedSystemData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
