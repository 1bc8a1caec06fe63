/*
 * Builds teams from server TeamEntity or stored TeamModel, and converts a TeamEntity into a
 * TeamModel for storage. A logo has four image slots; the entity's small, medium, big and large
 * images fill them in that order. An entity image's url lands in the field the stored model calls
 * label. Nulls propagate: missing images or logo give a null logo, and each missing size gives a
 * null slot.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.team.TeamEntity
import com.syvonex.player.core.model.media.ImgResModel
import com.syvonex.player.core.model.media.LogoModel
import com.syvonex.player.core.model.media.TeamModel
import com.syvonex.player.core.presentation.model.team.ImgRes
import com.syvonex.player.core.presentation.model.team.Logo
import com.syvonex.player.core.presentation.model.team.Team

object TeamMapper {

    /**
     * The stored title, description, renditions and url are passed positionally to Team.
     */
    fun fromModel(model: TeamModel): Team {
        val team = Team(model.title,
                model.description,
                getLogo(model.renditions),
                model.url)
        return team
    }

    /**
     * The entity id fills the first argument. When attributes is null, name, logo and tenant are
     * all null.
     */
    fun fromEntity(entity: TeamEntity): Team {
        val attributesEntity = entity.attributes
        return Team(entity.id,
                attributesEntity?.name,
                getLogo(attributesEntity?.images),
                attributesEntity?.tenant)
    }

    /**
     * entity.id must be non-null here although fromEntity accepts null. With id stored as title,
     * name as description and tenant as url, fromModel on the result gives the same Team fields as
     * fromEntity.
     */
    fun fromEntityToModel(entity: TeamEntity): TeamModel {
        val attributesEntity = entity.attributes
        val model = TeamModel()
        model.title = entity.id!!
        model.description = attributesEntity?.name
        model.url = attributesEntity?.tenant
        model.renditions = getLogoModel(attributesEntity?.images)
        return model
    }

    /**
     * Each of the four slots is converted on its own, so a partly filled model gives a logo with
     * some null slots.
     */
    private fun getLogo(renditionSet: LogoModel?): Logo? {
        return if (renditionSet != null) Logo(
                getImgRes(renditionSet.primary),
                getImgRes(renditionSet.secondary),
                getImgRes(renditionSet.tertiary),
                getImgRes(renditionSet.quaternary)
        ) else null
    }

    /**
     * Both images and images.logo must be present, or no logo is built.
     */
    private fun getLogo(imagesEntity: TeamEntity.ImagesEntity?): Logo? {
        return if (imagesEntity != null && imagesEntity.logo != null) Logo(
                getImgRes(imagesEntity.logo!!.small),
                getImgRes(imagesEntity.logo!!.medium),
                getImgRes(imagesEntity.logo!!.big),
                getImgRes(imagesEntity.logo!!.large)
        ) else null
    }

    /**
     * The stored label becomes the third ImgRes argument.
     */
    private fun getImgRes(imgRes: ImgResModel?): ImgRes? {
        return if (imgRes != null) ImgRes(imgRes.width, imgRes.height, imgRes.label) else null
    }

    /**
     * The entity's url fills the same third argument that the stored path fills with label.
     */
    private fun getImgRes(imgResEntity: TeamEntity.ImgResEntity?): ImgRes? {
        return if (imgResEntity != null) ImgRes(imgResEntity.width, imgResEntity.height, imgResEntity.url) else null
    }

    /**
     * Same size-to-slot order as getLogo(ImagesEntity), so the stored logo reads back through
     * getLogo(LogoModel) unchanged.
     */
    private fun getLogoModel(imagesEntity: TeamEntity.ImagesEntity?): LogoModel? {
        return if (imagesEntity != null && imagesEntity.logo != null) {
            val logo = LogoModel()
            logo.primary = getImgResModel(imagesEntity.logo!!.small)
            logo.secondary = getImgResModel(imagesEntity.logo!!.medium)
            logo.tertiary = getImgResModel(imagesEntity.logo!!.big)
            logo.quaternary = getImgResModel(imagesEntity.logo!!.large)
            logo
        } else null
    }

    /**
     * The url is saved as label, which getImgRes(ImgResModel) passes back to ImgRes.
     */
    private fun getImgResModel(imgResEntity: TeamEntity.ImgResEntity?): ImgResModel? {
        return if (imgResEntity != null) {
            val model = ImgResModel()
            model.width = imgResEntity.width
            model.height = imgResEntity.height
            model.label = imgResEntity.url
            model
        } else null
    }

}
