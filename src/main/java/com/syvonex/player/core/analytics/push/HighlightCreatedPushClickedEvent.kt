/*
 * Records a tap on a highlight-created push notification, tagged with its content id.
 */
package com.syvonex.player.core.analytics.push

class HighlightCreatedPushClickedEvent(contentId: String) : PushNotificationEvent(contentId) {
    override val eventName: String
        get() = "HighlightCreatedPushNotification_Clicked_UI"
}
