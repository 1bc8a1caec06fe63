/*
 * Copies the id and profile attributes from a CheckResetCodeEntity's data into a new
 * CheckResetCodeEntityParcelable.
 */
package com.syvonex.player.core.api.environment

import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable

object CheckResetCodeMapper {
    fun toParcelable(response: CheckResetCodeEntity): CheckResetCodeEntityParcelable {
        // The !! throws a NullPointerException when the response carries no data.
        val data = response.data!!
        val attributes = data.attributes
        return CheckResetCodeEntityParcelable().apply {
            userId = data.id
            country = attributes.country
            email = attributes.email
            fullName = attributes.fullName
            photoUrl = attributes.picture
        }
    }
}
