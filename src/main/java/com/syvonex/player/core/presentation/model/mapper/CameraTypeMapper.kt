package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.CameraTypeEntity
import com.syvonex.player.core.presentation.model.CameraType

object CameraTypeMapper {

    fun fromEntity(entity: CameraTypeEntity.CameraEntity): List<CameraType> {
        val result = ArrayList<CameraType>()

        // Null cameras gives an empty list. Each entry's value becomes the id and its name becomes
        // the code.
        entity.cameras?.forEach {
            result.add(
                CameraType(
                    id = it.value,
                    code = it.name
                )
            )
        }

        return result

    }
}
