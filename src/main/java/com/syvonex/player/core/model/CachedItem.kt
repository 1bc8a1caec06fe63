/*
 * A Realm-stored cache entry keyed by title, with a subtitle and a numeric timestamp.
 */
package com.syvonex.player.core.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CachedItem: RealmObject() {
    @PrimaryKey
    var title: String? = null
    var subtitle: String? = null
    var timestamp: Long = 0
}
