/*
 * Stores and queries TeamModel records on a caller-supplied Realm, mapping API entities through
 * TeamMapper before writing. Bulk saves and outdated-team cleanup run as asynchronous transactions
 * with optional callbacks, while single saves block. Cleanup removes teams created more than a
 * fixed period before TeamRepository.startTime, so its cutoff never moves during a run of the
 * process.
 */
package com.syvonex.player.core.database.repository

import android.os.Looper
import android.util.Log
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.api.model.events.team.TeamEntity
import com.syvonex.player.core.model.media.TeamModel
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class RealmTeamRepository(private val realm: Realm, private val tag: String) : TeamRepository {

    override fun saveTeams(entity: GetTeamsEntity, onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?) {
        val items = entity.data

        // With null or empty data no transaction starts, so neither onSuccess nor onError is ever
        // called.
        if (items != null && !items.isEmpty()) {
            realm.executeTransactionAsync( Realm.Transaction { r ->
                for (item in items) {
                    val media = TeamMapper.fromEntityToModel(item)
                    r.copyToRealmOrUpdate(media)
                }
            }, onSuccess?.let{ success -> Realm.Transaction.OnSuccess { success() } }, onError?.let{ error -> Realm.Transaction.OnError { error(it) } })
        }
    }

    override fun saveTeam(entity: TeamEntity) = realm.executeTransaction { it.copyToRealmOrUpdate(TeamMapper.fromEntityToModel(entity)) }

    override fun getAllTeams(): RealmResults<TeamModel> = realm.where(TeamModel::class.java).findAllSorted("createdAt", Sort.DESCENDING)

    /**
     * Despite the name, the given strings are matched against the title field.
     */
    override fun getTeamsByIds(list: Set<String>): RealmResults<TeamModel> = realm.where(TeamModel::class.java).`in`("title", list.toTypedArray()).findAll()

    override fun deleteOutdatedTeams(onError: ((Throwable) -> Unit)?) {
        realm.executeTransactionAsync(DeleteOutdatedTeamsTransaction, onError?.let{ error -> Realm.Transaction.OnError { error(it) } })
    }

    override fun close() {
        if (!realm.isClosed) {
            val closeRealmInfo = "Realm closed in:$tag" + "Class:" + this.toString() + ". Thread:" + Thread.currentThread().id
            Log.d("Realm", closeRealmInfo)
            realm.close()
        }
    }

    /**
     * Runs on Realm's background thread and receives that thread's own Realm instance, not the
     * repository's.
     */
    object DeleteOutdatedTeamsTransaction : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Gives the background thread a Looper if it has none.
            if (Looper.myLooper() == null) Looper.prepare()
            val outdatedEvents = realm.where(TeamModel::class.java)
                    .lessThan("createdAt", (TeamRepository.startTime - TEAM_VALUABLE_TERMINATE_PERIOD).toLong())
                    .findAll()
            outdatedEvents.deleteAllFromRealm()
        }
    }

    companion object {
        // ten days in milliseconds
        private const val TEAM_VALUABLE_TERMINATE_PERIOD = 8.64E08F
    }
}
