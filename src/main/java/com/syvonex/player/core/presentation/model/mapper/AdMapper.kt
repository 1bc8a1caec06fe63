package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.ad.GetAdEntity
import com.syvonex.player.core.presentation.model.ad.Ad
import java.util.concurrent.TimeUnit

/**
 * AdMapper transforms the GetAdEntity objects retrieved from the server into Ad objects.
 */
object AdMapper {
    /**
     * Transforms a GetAdEntity instance into a list of Ad objects.
     * Each entity's attributes are mapped into an individual Ad object.
     * If the attributes are null, it will be skipped.
     *
     * @param entity The GetAdEntity object obtained from the server.
     * @return A list of Ad objects.
     */
    fun fromServer(entity: GetAdEntity?): List<Ad> {
        val ads = ArrayList<Ad>()
        // A null entity, null data or empty data gives an empty list. Entries without attributes
        // are dropped, so the result can be shorter than data.
        entity?.data?.forEach { adEntity ->
            adEntity.attributes?.let {
                // This uses the single-attributes overload, so a timeOffset of 15 seconds becomes
                // 15000 ms.
                ads.add(fromServer(it))
            }
        }
        return ads
    }

    /**
     * Transforms a GetAdEntity.AttributesEntity instance into an Ad object.
     * The time offset seconds is converted to milliseconds.
     *
     * @param adEntity An AttributesEntity instance obtained from the server.
     * @return An Ad object.
     */
    fun fromServer(adEntity: GetAdEntity.AttributesEntity): Ad =
        Ad(adEntity.url, TimeUnit.SECONDS.toMillis(adEntity.timeOffset))
}
