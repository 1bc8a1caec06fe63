/*
 * Gson model of an error response: a list of errors, each with title, details and status strings.
 */
package com.syvonex.player.core.api.model.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.LinkedList

class ErrorResponseEntity {
    @Expose
    @SerializedName(value = "errors")
    var errors = LinkedList<ErrorEntity>()

    class ErrorEntity {
        @Expose
        @SerializedName(value = "title")
        var title: String? = null
        @Expose
        @SerializedName(value = "details")
        var details: String? = null
        @Expose
        @SerializedName(value = "status")
        var status: String? = null
    }
}
