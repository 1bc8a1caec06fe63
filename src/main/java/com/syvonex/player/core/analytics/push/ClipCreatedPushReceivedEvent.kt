/*
 * Records that a clip-created push notification arrived, tagged with its content id.
 */
package com.syvonex.player.core.analytics.push

class ClipCreatedPushReceivedEvent(contentId: String) : PushNotificationEvent(contentId) {

    override val eventName: String
        get() = "ClipCreatedPushNotification_Received_SE"
}
