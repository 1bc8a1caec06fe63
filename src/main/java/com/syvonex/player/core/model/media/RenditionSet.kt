package com.syvonex.player.core.model.media

import io.realm.RealmObject

/**
 * Holds up to four renditions, and any slot may be left null.
 */
open class RenditionSet : RealmObject() {
    var primary : RenditionInfo? = null
    var secondary : RenditionInfo? = null
    var tertiary : RenditionInfo? = null
    var quaternary : RenditionInfo? = null
}
