/*
 * Models a parcelable team whose logo URL is picked from its image variants. getLogo tries the
 * variants through check in the order small, medium, big, large and takes the first one large
 * enough, falling back to getBiggestLogo. The other getters scan the variants in fixed orders and
 * return the first non-null URL. createTeamLogo writes a path into the small variant, creating the
 * Logo or ImgRes when missing, and getCreateTeamLogo reads it back. Teams sort by name, ignoring
 * case; equality compares all five properties, while the hash uses only id.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcelable
import android.util.Log
import java.util.Comparator
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Team(
    val id: String? = null,
    var name: String? = null,
    var logo: Logo? = null,
    var tenant: String? = null,
    val newTeamCreation: Boolean = false
) : Parcelable, Cloneable, Comparable<Team> {

    /**
     * The four-argument form always passes false for newTeamCreation.
     */
    constructor(id: String? = null, name: String? = null, logo: Logo? = null, tenant: String? = null) : this(id, name, logo, tenant, false)

    public override fun clone(): Team {
        // The copy sets tenant to null and passes along the same Logo instance.
        return Team(id, name, logo, null, newTeamCreation)
    }

    override fun compareTo(another: Team): Int {
        // Both teams need a non-null name, or the comparator throws.
        return Comparators.NAME.compare(this, another)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || this.javaClass != other.javaClass)
            return false
        val team: Team = other as Team
        if (this.id != team.id)
            return false
        if (this.name != team.name)
            return false
        if (this.logo != team.logo)
            return false
        if (this.tenant != team.tenant)
            return false
        return this.newTeamCreation == team.newTeamCreation
    }

    override fun hashCode(): Int {
        // Teams that are equal always share an id, so hashing on id alone stays consistent with
        // equals; a null id hashes to 0.
        return id?.hashCode() ?: 0
    }

    fun getLogo(minWidth: Int, minHeight: Int): String? {
        // Example: with minWidth 100, a small variant 64 wide and a medium variant 128 wide,
        // medium's URL is returned; if no variant qualifies, the biggest available URL is used.
        logo?.let { logo ->
            val imgRes = check(minWidth, minHeight, logo.small) ?: check(minWidth, minHeight, logo.medium) ?: check(minWidth, minHeight, logo.big) ?: check(minWidth, minHeight, logo.large)

            if (imgRes != null) {
                return imgRes.url
            }
        }
        return getBiggestLogo()
    }

    // Accepts the image if it is large enough; the width decides when known, otherwise the height.
    private fun check(minWidth: Int, minHeight: Int, img: ImgRes?): ImgRes? {
        // A variant without a URL is never chosen, whatever its size.
        if (img == null || img.url == null) {
            return null
        } else {
            // A width of zero or less counts as unknown, so the height test below runs instead.
            img.width?.let { width ->
                if (width > 0) {
                    return if (width >= minWidth) {
                        img
                    } else {
                        null
                    }
                }
            }
            img.height?.let { height ->
                if (height > 0) {
                    return if (height >= minHeight) {
                        img
                    } else {
                        null
                    }
                }
            }
        }

        // Reached when neither dimension is positive, so such a variant is skipped.
        return null
    }

    fun createTeamLogo(path: String) {
        logo?.let { logo ->
            if (logo.small == null) {
                logo.small = ImgRes(null, null, null)
            }
            // An existing small variant keeps its width and height; only its url is replaced.
            logo.small?.url = path
        } ?: let {
            // With no Logo yet, the new one holds only a small variant.
            logo = Logo(ImgRes(null, null, path), null, null, null)
        }
    }

    override fun toString(): String {
        return "Team(id=$id, name=$name, logo=$logo, tenant=$tenant, newTeamCreation=$newTeamCreation)"
    }

    fun getCreateTeamLogo(): String? {
        var ret: String? = null

        // Search order is small, medium, large, big; any non-small hit logs an error but is still
        // returned.
        logo?.let { logo ->
            if (logo.small?.url != null) {
                ret = logo.small?.url
            } else if (logo.medium?.url != null) {
                Log.e(TAG, "Wrong usage of Team.class. Don't use field [medium] ")
                ret = logo.medium?.url
            } else if (logo.large?.url != null) {
                Log.e(TAG, "Wrong usage of Team.class. Don't use field [large] ")
                ret = logo.large?.url
            } else if (logo.big?.url != null) {
                Log.e(TAG, "Wrong usage of Team.class. Don't use field [big] ")
                ret = logo.big?.url
            }
        }

        return ret
    }

    fun getSmallestLogo(): String? {
        var ret: String? = null

        // Same order as getCreateTeamLogo but without logging; null when no variant has a URL.
        logo?.let { logo ->
            if (logo.small?.url != null) {
                ret = logo.small?.url
            } else if (logo.medium?.url != null) {
                ret = logo.medium?.url
            } else if (logo.large?.url != null) {
                ret = logo.large?.url
            } else if (logo.big?.url != null) {
                ret = logo.big?.url
            }
        }

        return ret
    }

    fun getBiggestLogo(): String? {
        var ret: String? = null

        // Reverse search: large, big, medium, small.
        logo?.let { logo ->
            if (logo.large?.url != null) {
                ret = logo.large?.url
            } else if (logo.big?.url != null) {
                ret = logo.big?.url
            } else if (logo.medium?.url != null) {
                ret = logo.medium?.url
            } else if (logo.small?.url != null) {
                ret = logo.small?.url
            }
        }

        return ret
    }

    object Comparators {
        /**
         * A null name on either side throws NullPointerException.
         */
        var NAME: Comparator<Team> = Comparator { t1, t2 -> t1.name!!.compareTo(t2.name!!, true) }
    }

    companion object {

        fun createNewTeam(): Team {
            // All other properties keep their null defaults.
            return Team(newTeamCreation = true)
        }

        private const val TAG = "Team"
    }
}
