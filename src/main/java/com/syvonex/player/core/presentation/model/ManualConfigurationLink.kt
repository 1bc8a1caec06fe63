/*
 * Holds optional controller and scoreboard URLs, both null until set.
 */
package com.syvonex.player.core.presentation.model

class ManualConfigurationLink {
    var controllerUrl: String? = null
    var scoreboardUrl: String? = null
}
