/*
 * A Realm-stored team keyed by title, with a description, a logo, a URL, and a private creation
 * time.
 */
package com.syvonex.player.core.model.media

import com.syvonex.player.core.database.repository.TeamRepository
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TeamModel : RealmObject() {
    @PrimaryKey
    var title: String? = null
    var description: String? = null
    var renditions: LogoModel? = null
    var url: String? = null
    private var createdAt: Long? = null

    init {
        // Stamped once from the repository's clock whenever an instance is built; no accessor
        // exposes it.
        createdAt = TeamRepository.CLOCK.now()
    }
}
