/*
 * A Realm object pairing two nullable strings that cannot be changed after construction; because
 * both default to null, Kotlin also generates a no-argument constructor.
 */
package com.syvonex.player.core.model

import io.realm.RealmObject

open class NameValuePair(name: String? = null, value: String? = null) : RealmObject() {
    var name: String? = name
        private set
    var value: String? = value
        private set
}
