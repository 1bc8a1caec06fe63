/*
 * Opens a Realm from the configuration held by the base repository and wraps it in a
 * RealmTeamRepository carrying the caller's tag; each get call opens a fresh instance on the
 * calling thread, logs that thread's id, and hands ownership of the instance to the returned
 * repository.
 */
package com.syvonex.player.c

import android.util.Log
import com.syvonex.player.RealmRepository
import com.syvonex.player.core.database.repository.RealmTeamRepository
import com.syvonex.player.core.database.repository.TeamRepository
import io.realm.Realm
import io.realm.RealmConfiguration

internal class RealmClipStoreProvider(realmConfiguration: RealmConfiguration,
                                      private val tag: String)
    : RealmRepository<TeamRepository>(realmConfiguration) {
    override fun get(): TeamRepository {
        return openClipStore()
    }

    fun openClipStore(): RealmTeamRepository {
        val currentThread = Thread.currentThread()
        Log.d("Realm", "Realm opened in:$tag" + "Class:" + this + ". Thread:" + currentThread.id)
        val realm = Realm.getInstance(getConfiguration())
        return RealmTeamRepository(realm, tag)
    }
}
