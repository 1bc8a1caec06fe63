/*
 * A Realm object describing one image variant: an optional pixel width and height and a label.
 */
package com.syvonex.player.core.model.media

import io.realm.RealmObject

open class ImgResModel : RealmObject() {
    var width: Int? = null
    var height: Int? = null
    var label: String? = null
}
