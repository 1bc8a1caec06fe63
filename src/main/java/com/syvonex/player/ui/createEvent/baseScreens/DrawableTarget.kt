package com.syvonex.player.ui.createEvent.baseScreens

import android.graphics.drawable.Drawable
import com.bumptech.glide.f.a.f
import com.bumptech.glide.f.b.b

internal class DrawableTarget(private val callback: (Drawable) -> Unit) : f<Drawable>() {

    /**
     * Passes each loaded drawable straight to the callback.
     */
    override fun a(resource: Drawable, transition: b<in Drawable>?) {
        callback(resource)
    }
}
