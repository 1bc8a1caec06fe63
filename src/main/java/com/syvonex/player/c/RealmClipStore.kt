/*
 * Realm-backed store of CachedItem records: writes run through small Realm.Transaction classes
 * passed to executeTransaction, reads query the same Realm instance, and clearDownloads closes
 * that instance, so it belongs after every other use of the store.
 */
package com.syvonex.player.c

import android.util.Log
import com.syvonex.player.core.model.CachedItem
import com.syvonex.player.core.database.repository.DownloadRepository
import io.realm.Realm

class RealmClipStore(private val realm: Realm,
                     private val tag: String) : DownloadRepository {

    override fun updateDownload(updated: CachedItem) {
        realm.executeTransaction(UpdateClipTransaction(updated))
    }

    override fun saveDownload(updated: CachedItem) {
        realm.executeTransaction(InsertClipTransaction(updated))
    }

    /**
     * Closes the Realm rather than deleting rows; the isClosed check makes a repeated call do
     * nothing beyond logging.
     */
    override fun clearDownloads() {
        val currentThread = Thread.currentThread()
        Log.d("Realm", "Realm closed in:$tag" + "Class:" + this + ". Thread:" + currentThread.id)
        if (!realm.isClosed) {
            realm.close()
        }
    }

    /**
     * Returns Realm's live results, which stay tied to this Realm's thread and are usable only
     * while it is open.
     */
    override fun getAllDownloads(): List<CachedItem> {
        return realm.where(CachedItem::class.java).findAll()
    }

    /**
     * Matches the given id against the title field; findFirst yields null when nothing matches.
     */
    override fun findDownloadById(clipId: String): CachedItem? {
        return realm.where(CachedItem::class.java).equalTo("title", clipId).findFirst()
    }

    override fun findDownloadByDownloadId(downloadId: Long): CachedItem? {
        return realm.where(CachedItem::class.java).equalTo("timestamp", downloadId).findFirst()
    }

    override fun deleteDownload(model: CachedItem) {
        realm.executeTransaction(DeleteClipTransaction(model))
    }

    private class DeleteClipTransaction(private val clip: CachedItem) : Realm.Transaction {

        override fun execute(realm: Realm?) {
            clip.deleteFromRealm()
        }
    }

    /**
     * Insert and update both upsert with copyToRealmOrUpdate, so saving an item whose primary key
     * already exists replaces that record.
     */
    private class InsertClipTransaction(private val clip: CachedItem) : Realm.Transaction {

        override fun execute(realm: Realm?) {
            realm!!.copyToRealmOrUpdate(clip)
        }
    }

    private class UpdateClipTransaction(private val clip: CachedItem) : Realm.Transaction {

        override fun execute(realm: Realm?) {
            realm!!.copyToRealmOrUpdate(clip)
        }
    }
}
