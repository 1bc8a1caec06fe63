/*
 * Records a tap on a clip-created push notification, tagged with its content id.
 */
package com.syvonex.player.core.analytics.push

class ClipCreatedPushClickedEvent(contentId: String) : PushNotificationEvent(contentId) {

    override val eventName: String
        get() = "ClipCreatedPushNotification_Clicked_UI"
}
