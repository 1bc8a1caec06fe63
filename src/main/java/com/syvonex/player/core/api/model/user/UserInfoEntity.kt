package com.syvonex.player.core.api.model.user

import com.google.gson.annotations.SerializedName

/**
 * The user under "data", with the resources sent along it under "included". Any field whose key
 * is absent stays null.
 */
class UserInfoEntity {
    @SerializedName("data")
    var data: UserEntity? = null

    @SerializedName("included")
    var included: List<IncludedEntity>? = null

    @SerializedName("meta")
    var meta: MetaEntity? = null

    class IncludedEntity {
        @SerializedName("id")
        var id: String? = null
    }

    class MetaEntity {
        /**
         * Non-null with a false default, so a response without the flag is not a new account.
         */
        @SerializedName("isNew")
        var isNew: Boolean = false
    }
}
