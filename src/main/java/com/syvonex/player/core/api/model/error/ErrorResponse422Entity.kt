package com.syvonex.player.core.api.model.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of a 422 response: each error carries the schema errors of the rejected request.
 */
class ErrorResponse422Entity {
    @Expose
    @SerializedName(value = "errors")
    var errors: List<ErrorEntity>? = null

    class ErrorEntity {
        @Expose
        @SerializedName(value = "schemaErrors")
        var schemaErrors: List<SchemaErrorEntity>? = null
    }

    class SchemaErrorEntity {
        @Expose
        @SerializedName(value = "message")
        var message: String? = null
    }
}
