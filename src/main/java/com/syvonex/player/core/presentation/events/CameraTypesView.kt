/*
 * Contract for a view that receives the list of camera types for each sport type, on top of
 * BaseView.
 */
package com.syvonex.player.core.presentation.events

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType

interface CameraTypesView : BaseView {
    fun showCameraTypes(sportType: SportType, cameraTypes: List<CameraType>)
}
