/*
 * Gson response for a reset code check, which unwraps the user object found under the "data" key.
 */
package com.syvonex.player.core.api.model.password.reset

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.user.UserEntity

class CheckResetCodeEntity {
    @SerializedName("data")
    var data: UserEntity? = null    
}
