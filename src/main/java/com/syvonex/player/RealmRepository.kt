/*
 * Base Supplier that keeps a RealmConfiguration for subclasses to build their supplied value from.
 */
package com.syvonex.player

import com.syvonex.player.core.provider.Supplier
import io.realm.RealmConfiguration

abstract class RealmRepository<T>(private val configuration: RealmConfiguration) : Supplier<T> {

    protected fun getConfiguration(): RealmConfiguration = configuration
}
