/*
 * Hands a Drawable that Glide has finished loading to the given Kotlin callback, without running
 * the transition.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class DrawableTarget(private val callback: (Drawable) -> Unit) : SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        callback(resource)
    }
}
