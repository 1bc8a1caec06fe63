/*
 * Holds a user's profile, club lists and flags; isAdminOfEvent checks whether any admin club's
 * clubID equals the event's clubId.
 */
package com.syvonex.player.core.presentation.model

class User {
    var clubs: List<Club>? = null
    var adminClubs: List<Club>? = null
    var fullName: String? = null
    var userToken: String? = null
    var type: String? = null
    var id: String? = null
    var countryCode: String? = null
    var photoUrl: String? = null
    var provider: Provider? = null
    var userRole: UserRole? = null
    var favoriteEvents: List<String>? = null
    var isOtherClubEventsAllowed = false
    /**
     * Reached only through hasDemoEvents() and setHasDemoEvents rather than as a property, and
     * false until set.
     */
    private var hasDemoEvents = false

    fun hasDemoEvents() = hasDemoEvents
    fun setHasDemoEvents(hasDemoEvents: Boolean) {
        this.hasDemoEvents = hasDemoEvents
    }

    /**
     * Returns false when adminClubs is null or empty or when no club matches, and returns true at
     * the first match.
     */
    fun isAdminOfEvent(event: Event): Boolean {
        return adminClubs?.let {
            for (adminClub in it) {
                if (adminClub.clubID == event.clubId) {
                    return true
                }
            }
            return false
        } ?: run {
            return false
        }
    }
}
