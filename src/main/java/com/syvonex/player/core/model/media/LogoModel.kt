/*
 * Realm object holding up to four logo images; any slot may stay null.
 */
package com.syvonex.player.core.model.media

import io.realm.RealmObject

open class LogoModel : RealmObject() {
    var primary : ImgResModel? = null
    var secondary : ImgResModel? = null
    var tertiary : ImgResModel? = null
    var quaternary : ImgResModel? = null
}
