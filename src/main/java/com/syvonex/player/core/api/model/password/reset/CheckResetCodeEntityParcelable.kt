/*
 * Carries a user's photo URL, name, country, email and id between Android components as a
 * Parcelable, with every field a nullable string.
 */
package com.syvonex.player.core.api.model.password.reset

import android.os.Parcel
import android.os.Parcelable

data class CheckResetCodeEntityParcelable(
        var photoUrl: String? = null,
        var fullName: String? = null,
        var country: String? = null,
        var email: String? = null,
        var userId: String? = null
): Parcelable {
    /**
     * Reads the five strings in the same order that writeToParcel writes them, because swapping
     * either order would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(photoUrl)
            writeString(fullName)
            writeString(country)
            writeString(email)
            writeString(userId)
        }
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android looks for that static field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CheckResetCodeEntityParcelable> {
        override fun createFromParcel(parcel: Parcel): CheckResetCodeEntityParcelable {
            return CheckResetCodeEntityParcelable(parcel)
        }

        override fun newArray(size: Int): Array<CheckResetCodeEntityParcelable?> {
            return arrayOfNulls(size)
        }
    }

}
