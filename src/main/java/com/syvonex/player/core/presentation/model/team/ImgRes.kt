/*
 * Holds one parcelable image variant: optional pixel width, height and source URL.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImgRes(
    var width: Int? = null,
    var height: Int? = null,
    var url  : String? = null
) : Parcelable
