package com.syvonex.player.core.api.model.error

import com.google.gson.a.a_2
import com.google.gson.a.c

import java.util.LinkedList

class ErrorResponseEntity {
    @a_2
    @c(a = "errors")
    var errors = LinkedList<ErrorEntity>()

    class ErrorEntity {
        @a_2
        @c(a = "title")
        var title: String? = null
        @a_2
        @c(a = "details")
        var details: String? = null
        @a_2
        @c(a = "status")
        var status: String? = null
    }
}
