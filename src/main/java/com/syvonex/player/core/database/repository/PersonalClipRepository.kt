/*
 * Declares queries and writes on PersonalClipModel records filtered by id, type and status; close
 * releases the storage the implementation holds, so callers finish with it.
 */
package com.syvonex.player.core.database.repository

import com.syvonex.player.core.database.model.PersonalClipModel

interface PersonalClipRepository {
    fun findClipsById(id: String?): List<PersonalClipModel>

    fun deleteClipsByTypeAndStatus(label: String, statuses: Array<String>)

    fun findClipsByTypeAndStatus(labels: Array<String>, statuses: Array<String>): List<PersonalClipModel>

    fun saveClip(personalClipModel: PersonalClipModel)

    fun saveClips(personalClipModels: List<PersonalClipModel>)

    fun deleteClip(clipId: String)

    fun close()
}
