/*
 * Builds the JSON body for creating or updating an event by hand. Each top-level field is written
 * only when it is non-null, so absent fields are left out rather than sent as null. Nested values
 * such as system and the date-times go through the Gson instance from GsonHolder, while
 * permission, payment and the game name and type are written as their toString text. Game info
 * becomes a nested object built by toGameInfoJson.
 */
package com.syvonex.player.core.api.gson

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import java.lang.reflect.Type

class CreateUpdateEventSerializer : JsonSerializer<CreateUpdateEventData> {

    override fun serialize(
        value: CreateUpdateEventData,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // getGson returns the serializeNulls instance, so null fields inside nested objects such
        // as system are written out as JSON null.
        val gson = GsonHolder.getGson()

        val jsonObject = JsonObject()
        if (value.name != null) {
            jsonObject.addProperty("name", value.name)
        }
        if (value.system != null) {
            jsonObject.add("system", gson.toJsonTree(value.system))
        }
        if (value.startDateTime != null) {
            jsonObject.add("startDateTime", gson.toJsonTree(value.startDateTime))
        }
        if (value.endDateTime != null) {
            jsonObject.add("endDateTime", gson.toJsonTree(value.endDateTime))
        }
        if (value.permission != null) {
            jsonObject.addProperty("permission", value.permission.toString())
        }
        if (value.payment != null) {
            jsonObject.addProperty("payment", value.payment.toString())
        }
        if (value.clubId != null) {
            jsonObject.addProperty("clubId", value.clubId)
        }

        // Copied to a local so the null check below smart-casts it for the toGameInfoJson call.
        val gameInfo = value.gameInfo

        if (gameInfo != null) {

            jsonObject.add("gameInfo", toGameInfoJson(gameInfo))
        }

        Log.d("UpdateEventDataConvert", "convert: $jsonObject")
        return jsonObject
    }


    private fun toGameInfoJson(gameInfo: CreateUpdateEventData.GameInfo): JsonObject {
        val jsonGameInfo = JsonObject()

        if (gameInfo.name != null) {
            jsonGameInfo.addProperty("name", gameInfo.name.toString())
        }
        if (gameInfo.type != null) {
            jsonGameInfo.addProperty("type", gameInfo.type.toString())
        }

        if (gameInfo.team1Id != null) {
            jsonGameInfo.addProperty("team1Id", gameInfo.team1Id)
        }
        if (gameInfo.cameraAutoProduction != null) {
            jsonGameInfo.addProperty("cameraAutoProduction", gameInfo.cameraAutoProduction)
        }
        if (gameInfo.team2Id != null) {
            jsonGameInfo.addProperty("team2Id", gameInfo.team2Id)
        }
        if (gameInfo.autoProduction != null) {
            jsonGameInfo.addProperty("autoProduction", gameInfo.autoProduction)
        }

        // Scores are sent only when sendScore is true, and null or false omits both. When it is
        // true, both are added together whatever their values.
        if (gameInfo.sendScore == true) {
            jsonGameInfo.addProperty("score1", gameInfo.score1)
            jsonGameInfo.addProperty("score2", gameInfo.score2)
        }
        return jsonGameInfo
    }
}
