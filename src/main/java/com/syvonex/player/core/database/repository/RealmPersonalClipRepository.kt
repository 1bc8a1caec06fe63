/*
 * Implements the personal clip repository on one Realm instance passed in by the caller, which
 * this class closes in close. Reads return live Realm results rather than copies, so they stay
 * valid only while that realm is open and on its thread. Each write runs in its own synchronous
 * transaction.
 */
package com.syvonex.player.core.database.repository

import android.util.Log
import com.syvonex.player.core.database.model.PersonalClipModel
import io.realm.Realm
import io.realm.Sort

/**
 * The tag only labels the close log line.
 */
class RealmPersonalClipRepository(private val realm: Realm, private val tag: String) : PersonalClipRepository {

    val idFieldName = "id"

    /**
     * Both filters must hold: a clip matches when its type is among labels and its status is among
     * statuses, newest createdAt first.
     */
    override fun findClipsByTypeAndStatus(labels: Array<String>, statuses: Array<String>): List<PersonalClipModel> {
        val clips = realm.where(PersonalClipModel::class.java)
                .`in`("type", labels)
                .`in`("status", statuses)
                .findAllSorted("createdAt", Sort.DESCENDING)
        return clips
    }

    /**
     * Prefix match, not equality: an id of "ab" also returns clips with id "abc".
     */
    override fun findClipsById(id: String?): List<PersonalClipModel> {
        val clip = realm.where(PersonalClipModel::class.java)
                .beginsWith(idFieldName, id)
                .findAllSorted("createdAt", Sort.DESCENDING)
        return clip
    }

    /**
     * Exact match, returning the first hit or null; not part of the interface.
     */
    fun findClipById(id: String): PersonalClipModel? {
        val clip = realm.where(PersonalClipModel::class.java)
                .equalTo(idFieldName, id)
                .findFirst()
        return clip
    }

    /**
     * Upserts by primary key, so saving an existing id replaces the stored clip.
     */
    override fun saveClip(personalClipModel: PersonalClipModel) = realm.executeTransaction { r -> r.copyToRealmOrUpdate(personalClipModel) }

    override fun saveClips(personalClipModels: List<PersonalClipModel>) = realm.executeTransaction { r -> r.copyToRealmOrUpdate(personalClipModels) }

    /**
     * An unknown clipId makes findFirst return null and the safe call skips deletion, so nothing
     * happens.
     */
    override fun deleteClip(clipId: String) =
            realm.executeTransaction { r ->
                r.where(PersonalClipModel::class.java)
                        .equalTo(idFieldName, clipId)
                        .findFirst()?.deleteFromRealm()
            }

    override fun deleteClipsByTypeAndStatus(label: String, statuses: Array<String>) {
        realm.executeTransaction { r ->
            r.where(PersonalClipModel::class.java)
                    .equalTo("type", label)
                    .`in`("status", statuses)
                    .findAll()
                    .deleteAllFromRealm()
        }
    }

    /**
     * Guarded by isClosed, so a second close call does nothing.
     */
    override fun close() {
        if (!realm.isClosed) {
            val closeRealmInfo = "Realm closed in:$tag" + "Class:" + this.toString() + ". Thread:" + Thread.currentThread().id
            Log.d("Realm", closeRealmInfo)
            realm.close()
        }
    }

}
