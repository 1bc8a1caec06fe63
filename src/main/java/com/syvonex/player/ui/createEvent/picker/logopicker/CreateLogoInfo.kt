/*
 * Holds the logo picker's mode plus an optional colour and image id, and passes them between
 * components as a Parcelable. Each nullable Int is written as a 1 or 0 flag, with the value
 * following only after a 1. createFromParcel must read in exactly that order.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.os.Parcel
import android.os.Parcelable

data class CreateLogoInfo(var createLogoState: PickerMode = PickerMode.SELECT_COLOR,
                          var color: Int? = null,
                          var imageId: Int? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The mode is stored by its enum name; on reading, valueOf throws if the name matches no
        // PickerMode.
        parcel.writeString(createLogoState.name)

        if (color != null) {
            parcel.writeInt(1)
            parcel.writeInt(color!!)
        } else {
            parcel.writeInt(0)
        }

        if (imageId != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageId!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateLogoInfo> = object : Parcelable.Creator<CreateLogoInfo> {
            override fun createFromParcel(source: Parcel): CreateLogoInfo {
                return CreateLogoInfo(
                        createLogoState = PickerMode.valueOf(source.readString()),
                        color =  if (source.readInt() != 0) source.readInt() else null,
                        imageId = if (source.readInt() != 0) source.readInt() else null)
            }

            override fun newArray(size: Int): Array<CreateLogoInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
