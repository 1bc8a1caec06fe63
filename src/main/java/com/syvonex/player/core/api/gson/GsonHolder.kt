/*
 * Holds two shared Gson instances built the same way, one with serializeNulls and one without, and
 * hands them out through getGson and selectGson. Both write Date values with the builder's date
 * pattern and read them through DateDeserializer. Both also route CreateUpdateEventData through
 * its custom serializer, which calls back into getGson for nested values.
 */
package com.syvonex.player.core.api.gson

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import java.lang.reflect.Type
import java.util.Date
import org.joda.time.format.ISODateTimeFormat

object GsonHolder {
    /**
     * Same setup as gson below, plus the serializeNulls() builder step. This is the instance getGson returns.
     */
    private val gsonSerializeNulls = GsonBuilder()
        .setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ")
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .registerTypeAdapter(CreateUpdateEventData::class.java, CreateUpdateEventSerializer())
        .serializeNulls()
        .create()

    private val gson = GsonBuilder()
        .setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ")
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .registerTypeAdapter(CreateUpdateEventData::class.java, CreateUpdateEventSerializer())
        .create()

    /**
     * Serializers that call this, such as CreateUpdateEventSerializer, get the serializeNulls()-configured
     * instance.
     */
    fun getGson(): Gson = selectGson(true)

    /**
     * True gives the instance that writes null fields as JSON null, and false gives the one that
     * omits them.
     */
    fun selectGson(serializeNulls: Boolean): Gson =
        if (serializeNulls) gsonSerializeNulls else gson

    class DateDeserializer : JsonDeserializer<Date> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Date {
            // Expects a JSON string primitive, which is tried against two ISO 8601 forms in turn.
            val stringDate = json.asJsonPrimitive.asString

            try {
                // The first attempt takes a date-time without fractional seconds. A failure is
                // only logged, so the next form can still be tried.
                return ISODateTimeFormat.dateTimeNoMillis().parseDateTime(stringDate).toDate()
            } catch (ignore: IllegalArgumentException) {
                Log.d("CustomGsonConverter", "ISODateTimeFormat.dateTimeNoMillis() error stringDate -> $stringDate")
            }

            try {
                // The second attempt takes the ISO form that includes milliseconds.
                return ISODateTimeFormat.dateTime().parseDateTime(stringDate).toDate()
            } catch (ignore: IllegalArgumentException) {
                Log.d("CustomGsonConverter", "ISODateTimeFormat.dateTime() error stringDate -> $stringDate")
            }

            Log.e("CustomGsonConverter", "Can't parse date; date = $stringDate")
            // Reached only when both parsers reject the string, so a malformed date fails the
            // whole deserialization.
            throw IllegalStateException("Can't parse date; stringDate = $stringDate")
        }
    }
}
