/*
 * Opens and manages a second Realm file, static_syvonex.realm, next to the configured
 * syvonex.realm, and moves download and cache records between that file and another realm.
 * openRealm is the single entry to the static file: it recovers from an open failure by wiping the
 * file, but only outside release builds does that failure surface as an exception. The two logout
 * methods copy the same five record kinds in opposite directions, always inside a transaction on
 * the realm being written. Callers of openRealm-based methods get the instance closed for them by
 * use.
 */
package com.syvonex.player.core.database

import android.content.Context
import android.util.Log
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.database.migration.RealmMigrationRunner
import com.syvonex.player.core.model.CachedItem
import com.syvonex.player.core.model.ClipCacheModel
import com.syvonex.player.core.model.DownloadEntry
import com.syvonex.player.core.model.EventModel
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.database.repository.TeamRepository
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.SystemUtils
import io.realm.Realm
import io.realm.RealmConfiguration

object RealmDbHelper {

    private const val DB_NAME = "syvonex.realm"

    /**
     * Shares schema version 34 and RealmMigrationRunner with the static config and differs from it
     * only in file name.
     */
    internal val REALM_CONFIG: RealmConfiguration = RealmConfiguration.Builder()
            .name(DB_NAME)
            .schemaVersion(34)
            .migration(
                    RealmMigrationRunner()
            )
            .build()

    fun getRealmConfig(): RealmConfiguration = REALM_CONFIG

    /**
     * Any RuntimeException from getInstance, whether a migration mismatch or something else, takes
     * the delete-and-recreate path, so the realm returned after a failure is a fresh empty file.
     */
    private fun openRealm(): Realm {
        try {
            return Realm.getInstance(buildStaticRealmConfig())

        } catch (throwable: RuntimeException) {
            Log.e("RealmDbHelper", "Different database versions (deleting Realm database):" + throwable.message)

            // Deletion needs the same config as the open, and buildStaticRealmConfig builds a new
            // but equal config on each call.
            Realm.deleteRealm(buildStaticRealmConfig())
            val realm = Realm.getInstance(buildStaticRealmConfig())
            val syvonexApplicationCore = SyvonexApplicationCore.getInstance()
            // In non-release builds the freshly created realm is closed before throwing, so no
            // open instance is left behind; in release builds the failure is only reported and the
            // empty realm is returned.
            if (SystemUtils.isNotReleaseBuild(syvonexApplicationCore.baseUrl)) {
                realm.close()
                throw IllegalStateException("Realm need migration (deleting Realm database):" + throwable.message)
            }

            val syvonexApplication = SyvonexApplicationCore.getInstance()
            syvonexApplication.component.exceptionLogger.logException(throwable)
            return realm
        }
    }

    private val STATIC_DB_NAME = "static_syvonex.realm"

    /**
     * Built on each call rather than cached; every call yields the same file name, schema version
     * and migration.
     */
    private fun buildStaticRealmConfig(): RealmConfiguration = RealmConfiguration.Builder()
            .name(STATIC_DB_NAME)
            .schemaVersion(34)
            .migration(
                    RealmMigrationRunner()
            )
            .build()

    /**
     * Removes the static file only; it leaves syvonex.realm and the default realm untouched.
     */
    fun deleteRealm() {
        Realm.deleteRealm(buildStaticRealmConfig())
    }

    /**
     * Copies from the static realm into the caller's realm: downloaded-video events, all personal
     * clips, download entries, clip caches and cached items. copyToRealmOrUpdate upserts by
     * primary key, so records already present in the target are overwritten, not duplicated. The
     * caller keeps ownership of the passed realm; only the static one is closed here.
     */
    fun logoutRealm(realm: Realm) {

        val openRealmInfo = "Logout realm opened in: RealmDbHelper. Thread:" + Thread.currentThread().id
        Log.d("Realm", openRealmInfo)

        try {
            val finallyRealm = openRealm()
            // use closes the static realm even if the transaction throws, and the finally log
            // below runs in both cases.
            finallyRealm.use { staticRealm ->
                realm.executeTransaction {
                    val events = staticRealm.where(EventModel::class.java).equalTo("label", EventLabel.DOWNLOADED_VIDEOS.value).findAll()
                    realm.copyToRealmOrUpdate(events)

                    val videos = staticRealm.where(PersonalClipModel::class.java).findAll()
                    realm.copyToRealmOrUpdate(videos)

                    val downloads = staticRealm.where(DownloadEntry::class.java).findAll()
                    realm.copyToRealmOrUpdate(downloads)

                    val clipCaches = staticRealm.where(ClipCacheModel::class.java).findAll()
                    realm.copyToRealmOrUpdate(clipCaches)

                    val cachedItems = staticRealm.where(CachedItem::class.java).findAll()
                    realm.copyToRealmOrUpdate(cachedItems)

                }
            }
        } finally {
            val closeRealmInfo = "Logout realm closed in: RealmDbHelper. Thread:" + Thread.currentThread().id
            Log.d("Realm", closeRealmInfo)
        }
    }

    fun logoutWithContext(context: Context) {

        try {
            // Reverse direction of logoutRealm: reads from the default realm and writes into the
            // static one; both instances are closed by nested use blocks, inner first.
            openRealm().use { realm ->

                Realm.getDefaultInstance().use { defaultRealm ->
                    val openRealmInfo = "Logout realm opened in:$context. Thread:${Thread.currentThread().id}"
                    Log.d("Realm", openRealmInfo)

                    realm.executeTransaction {
                        // Narrower than in logoutRealm: only downloaded-video events whose
                        // downloadId is 0 are copied.
                        val events = defaultRealm.where(EventModel::class.java).equalTo("label", EventLabel.DOWNLOADED_VIDEOS.value).equalTo("downloadId", 0L).findAll()
                        realm.copyToRealmOrUpdate(events)

                        val videos = defaultRealm.where(PersonalClipModel::class.java).findAll()
                        realm.copyToRealmOrUpdate(videos)

                        val downloads = defaultRealm.where(DownloadEntry::class.java).findAll()
                        realm.copyToRealmOrUpdate(downloads)

                        val clipCaches = defaultRealm.where(ClipCacheModel::class.java).findAll()
                        realm.copyToRealmOrUpdate(clipCaches)

                        val cachedItems = defaultRealm.where(CachedItem::class.java).findAll()
                        realm.copyToRealmOrUpdate(cachedItems)

                    }
                }
            }
        } finally {
            val closeRealmInfo = "Logout realm closed in:$context. Thread:${Thread.currentThread().id}"
            Log.d("Realm", closeRealmInfo)

            val closeDefaultRealmInfo = "Logout realm closed in:$context. Thread:${Thread.currentThread().id}"
            Log.d("Realm", closeDefaultRealmInfo)
        }
    }

    /**
     * The repository is closed in finally whether or not deleteOutdatedTeams throws; that call
     * only queues an asynchronous transaction and returns without waiting for it.
     */
    fun useTeamsRepository(teamsRepoProvider: Supplier<out TeamRepository>, exceptionLogger: ExceptionLogger) {
        val teamsRepo = teamsRepoProvider.get()
        try {
            teamsRepo.deleteOutdatedTeams { exceptionLogger.logException(it) }
        } finally {
            teamsRepo.close()
        }
    }
}
