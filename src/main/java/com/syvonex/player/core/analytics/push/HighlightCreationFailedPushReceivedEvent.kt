/*
 * Records that a highlight-creation-failed push notification arrived, tagged with its content id.
 */
package com.syvonex.player.core.analytics.push

class HighlightCreationFailedPushReceivedEvent(contentId: String) : PushNotificationEvent(contentId) {
    override val eventName: String
        get() = "HighlightCreationFailedPushNotification_Received_SE"
}
