/*
 * Reports that the app was opened through a deep link and tags the event with the action's label.
 */
package com.syvonex.player.core.analytics.deeplink

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.DeepLinkAction

class DeepLinkOpenedEvent(
    private val deepLink: DeepLinkAction
) : MixpanelEvent() {

    override val eventName: String
        get() = "AppOpenedViaDeepLink_SE"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // The label is the only property, so link types are told apart by this string alone.
            putString("DeepLinkType", deepLink.label)
        }
}
