package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.CameraTypeEntity
import com.syvonex.player.core.presentation.model.CameraType

object CameraTypeMapper {

    fun fromEntity(entity: CameraTypeEntity.CameraEntity): List<CameraType> {
        val result = ArrayList<CameraType>()

        // Null cameras gives an empty list. Each entry's value becomes the value and its name
        // becomes the localized name.
        entity.cameras?.forEach {
            result.add(
                CameraType(
                    it.value,
                    it.name
                )
            )
        }

        return result

    }
}
