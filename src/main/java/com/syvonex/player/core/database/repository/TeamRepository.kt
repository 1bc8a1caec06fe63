/*
 * Declares team storage, with results returned as live RealmResults. The companion fixes one
 * timestamp for the whole process, which the cleanup cutoff depends on. CLOCK, by contrast, reads
 * the system time again on every call.
 */
package com.syvonex.player.core.database.repository

import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.api.model.events.team.TeamEntity
import com.syvonex.player.core.model.media.TeamModel
import io.realm.RealmResults

interface TeamRepository {
    fun saveTeams(entity: GetTeamsEntity, onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?)

    fun getAllTeams(): RealmResults<TeamModel>

    fun getTeamsByIds(list: Set<String>): RealmResults<TeamModel>

    fun saveTeam(entity: TeamEntity)

    fun deleteOutdatedTeams(onError: ((Throwable) -> Unit)?)

    fun close()

    companion object {
        // taken once, when the companion is first loaded
        val startTime = System.currentTimeMillis()
    }

    object CLOCK {
        fun now(): Long = System.currentTimeMillis()
    }
}
