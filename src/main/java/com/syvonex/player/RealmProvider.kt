/*
 * Supplies a DownloadRepository by opening a new Realm from the stored configuration on every
 * call. It wraps that Realm in RealmClipStore with the caller's tag and logs the tag with the
 * thread id.
 */
package com.syvonex.player

import android.util.Log
import com.syvonex.player.core.database.repository.DownloadRepository
import com.syvonex.player.c.RealmClipStore
import io.realm.Realm
import io.realm.RealmConfiguration

class RealmProvider(realmConfiguration: RealmConfiguration, private val tag: String) : RealmRepository<DownloadRepository>(realmConfiguration) {

    override fun get(): DownloadRepository {
        return openRepository()
    }

    fun openRepository(): DownloadRepository {
        Log.d("Realm", "Realm opened in:" + tag + "Class:" + this.toString() + ". Thread:" + Thread.currentThread().id)
        val realm = Realm.getInstance(getConfiguration())
        return RealmClipStore(realm, tag)
    }
}
