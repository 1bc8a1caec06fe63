/*
 * Maps the user resource that UserInfoEntity carries under "data" through Gson. id and type sit at
 * the top; everything else, from profile fields to club lists and favourites, is nested under
 * attributes. Nullable fields start null, while the Boolean flags and attributes itself have
 * non-null defaults, so readers can use those without null checks.
 */
package com.syvonex.player.core.api.model.user

import com.google.gson.annotations.SerializedName

class UserEntity {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("id")
    var id: String? = null

    /**
     * Starts as an empty AttributesEntity, so a response without "attributes" still reads as
     * non-null.
     */
    @SerializedName("attributes")
    var attributes: AttributesEntity = AttributesEntity()

    class AttributesEntity {
        @SerializedName("fullName")
        var fullName: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("picture")
        var picture: String? = null

        @SerializedName("country")
        var country: String? = null

        /**
         * Kept as a raw string; Provider.fromString reads it.
         */
        @SerializedName("provider")
        var provider: String? = null

        @SerializedName("role")
        var role: String? = null

        // Null for a user whose JSON has no "facebook" object.
        @SerializedName("facebook")
        var facebookEntity: FacebookEntity? = null

        @SerializedName("permissions")
        var permissions: PermissionsEntity? = null

        /**
         * Non-null with a false default; an absent key leaves it false.
         */
        @SerializedName("hasDemoContent")
        var isHasDemoContent: Boolean = false

        // Each entry keeps its status as a raw string; nothing here checks its values.
        @SerializedName("clubs")
        var clubs: List<ClubsEntity>? = null

        @SerializedName("admin")
        var admin: AdminEntity? = null

        @SerializedName("favorite")
        var favorite: FavoriteEntity? = null

        class FacebookEntity {
            @SerializedName("id")
            var id: String? = null

            @SerializedName("fullName")
            var fullName: String? = null

            @SerializedName("picture")
            var picture: String? = null
        }

        class PermissionsEntity {
            /**
             * Primitive with a false default, so an absent key reads as not allowed.
             */
            @SerializedName("allowOtherPublicEvents")
            var isAllowOtherPublicEvents: Boolean = false
        }

        class ClubsEntity {
            @SerializedName("id")
            var id: String? = null

            @SerializedName("name")
            var name: String? = null

            @SerializedName("status")
            var status: String? = null
        }

        /**
         * The clubs this user administers; same shape as the user's own club list.
         */
        class AdminEntity {
            @SerializedName("clubs")
            var clubs: List<ClubsEntity>? = null

            /**
             * A separate type from the outer ClubsEntity, so the two lists can't be assigned to
             * each other without copying.
             */
            class ClubsEntity {
                @SerializedName("id")
                var id: String? = null

                @SerializedName("name")
                var name: String? = null

                @SerializedName("status")
                var status: String? = null
            }
        }

        class FavoriteEntity {
            /**
             * Favourite events come as a list of plain strings; null when the key is absent.
             */
            @SerializedName("events")
            var events: List<String>? = null
        }
    }
}
