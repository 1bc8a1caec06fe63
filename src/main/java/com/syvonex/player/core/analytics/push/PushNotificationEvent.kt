/*
 * Base for push notification events. Every subclass sends the notification's content id, and each
 * sets only its own event name.
 */
package com.syvonex.player.core.analytics.push

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

abstract class PushNotificationEvent(private val contentId: String) : MixpanelEvent() {

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // The id is put as given, with no check for an empty string.
            putString("ContentId", contentId)
        }
}
