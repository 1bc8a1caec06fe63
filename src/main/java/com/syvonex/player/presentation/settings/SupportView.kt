package com.syvonex.player.presentation.settings

import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.presentation.BaseView

/**
 * Gets one result per environment queried. A failed request reports false.
 */
interface SupportView: BaseView {

    /**
     * Called when request to environment was completed. [supported] shows the status of request.
     */
    fun onEnvironmentSupported(environment: EnvironmentType, supported: Boolean)
}
