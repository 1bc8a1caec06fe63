/*
 * Records that a clip-creation-failed push notification arrived, tagged with its content id.
 */
package com.syvonex.player.core.analytics.push

class ClipCreationFailedPushReceivedEvent(contentId: String) : PushNotificationEvent(contentId) {

    override val eventName: String
        get() = "ClipCreationFailedPushNotification_Received_SE"
}
