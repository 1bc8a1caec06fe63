/*
 * Base for analytics events: a subclass supplies the event name and its properties. sendToMixpanel
 * fills the given builder through addProperties unless told otherwise, logs the result outside
 * release builds, then tracks it through the Mixpanel API.
 */
package com.syvonex.player.core.analytics

import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.util.SystemUtils

/**
 * Base class for Mixpanel events.
 */
abstract class MixpanelEvent(
        private val logEnabled: Boolean = !SystemUtils.isReleaseBuild(SyvonexApplicationCore.getInstance().baseUrl)
) {

    abstract val eventName: String

    abstract fun addProperties(properties: MixpanelPropertyBuilder): MixpanelPropertyBuilder

    @JvmOverloads
    fun sendToMixpanel(mixpanelAPI: MixpanelAPI,
                       builder: MixpanelPropertyBuilder,
                       generatePropertiesAutomatically: Boolean = true
    ) {
        // Passing false sends only what the caller already put into the builder.
        if (generatePropertiesAutomatically) {
            addProperties(builder)
        }
        val properties = builder.properties
        if (logEnabled) {
            Log.i("Mixpanel", "Event:$eventName. Values: $properties")
        }
        mixpanelAPI.track(eventName, properties)
    }

    companion object
}
