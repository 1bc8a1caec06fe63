/*
 * Groups four optional parcelable image variants of one logo, named small, medium, big and large.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Logo(
    var small: ImgRes? = null,
    var medium: ImgRes? = null,
    var big: ImgRes? = null,
    var large: ImgRes? = null
) : Parcelable
