/*
 * Turns a throwable into a user-facing message and runs the shared steps of error handling.
 * handleError logs the error and puts the view into its empty state. It then shows the message
 * from resolveMessage unless it would repeat the last one, records the error in lastError, and
 * returns whatever the subclass's handleThrowable decides. resolveMessage maps HTTP status codes,
 * a missing host, and all other failures to strings.
 */
package com.syvonex.player.core.error

import android.util.Log
import com.google.gson.Gson
import com.syvonex.player.core.Resources2
import com.syvonex.player.core.StringResolver
import com.syvonex.player.core.api.model.error.ErrorResponse422Entity
import com.syvonex.player.core.api.model.error.ErrorResponseEntity
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.util.Settings
import retrofit2.HttpException
import retrofit2.Response
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

abstract class ErrorProcessor(protected val messageProvider: StringResolver, private val prefs: Settings) {
    companion object StackTraceFormatter {
        /**
         * Prints the full stack trace, including any causes, into an in-memory writer and returns
         * it as text.
         */
        fun format(ex: Throwable): String {
            val errors = StringWriter()
            ex.printStackTrace(PrintWriter(errors))
            return errors.toString()
        }
    }

    /**
     * The previous error passed to handleError, kept only to suppress repeated messages.
     */
    private var lastError: Throwable? = null

    open fun resolveMessage(ex: Throwable): String? {
        val fullMessage = prefs.fullMessage

        val gson = Gson()
        return  when (ex) {
            is HttpException -> {
                when (ex.code()) {
                    401 -> messageProvider.resolveString(Resources2.Strings.error_unsuccessful_login_bad_token)
                    // A 410 yields null, so handleError shows nothing for it.
                    410 -> null
                    422 -> try {
                        // A missing body, bad JSON or an empty errors list throws here and falls
                        // back to the HTTP message; a null errors list falls back through the
                        // elvis instead.
                        val entries = gson.fromJson(ex.response().errorBody()!!.string(),
                                ErrorResponse422Entity::class.java)
                        entries.errors?.get(0)?.schemaErrors?.get(0)?.message ?: ex.message()
                    } catch(exception: Exception) {
                        exception.printStackTrace()
                        ex.message()
                    }
                    else-> try{
                        val entries = gson.fromJson(ex.response().errorBody()!!.string(),
                                ErrorResponseEntity::class.java)
                        entries?.errors?.get(0)?.details ?: ex.message()
                    } catch(exception: Exception) {
                        exception.printStackTrace()
                        ex.message()
                    }
                }
            }
            is UnknownHostException -> messageProvider.resolveString(Resources2.Strings.error_network_not_available_message)
            else->if(fullMessage) StackTraceFormatter.format(ex) else messageProvider.resolveString(Resources2.Strings.application_error)
        }
    }

    abstract fun handleResponse(response: Response<*>): Boolean

    abstract fun handleThrowable(throwable: Throwable): Boolean

    open fun handleError(throwable: Throwable?, presentation: BaseView?, tag: String?, showErrors: Boolean) : Boolean {
        // A null tag falls back to the application-wide tag.
        val logTag = tag ?: "SYVONEX_APPLICATION"
        if (throwable == null)
        {
            Log.e(logTag, "Empty exception")
            return false
        }

        // Errors without a message are logged by class name.
        Log.e(logTag, throwable.message ?: throwable.javaClass.name)

        // The view is switched to its empty state even when the message is suppressed.
        presentation?.showEmpty()

        // Unless forced, a message is not shown again when the previous error had the same or no message
        if (showErrors || lastError == null ||
                (lastError?.message != null &&
                lastError?.message != throwable.message)) {
            // For example, if the last error said "timeout" and this one does too, nothing is
            // shown unless showErrors is set.
            presentation?.run { resolveMessage(throwable)?.let { showError(it) } }
        }

        // Updated even when the message was suppressed, so the comparison is always against the
        // latest error.
        lastError = throwable

        // The subclass's result becomes this method's result.
        return handleThrowable(throwable)
    }

}
