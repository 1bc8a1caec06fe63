/*
 * Extends ErrorProcessor with handling for two HTTP statuses, shared by the response and exception
 * paths. A 401 posts a Tag2 with the bad-token message on the default EventBus, then logs the user
 * out with the same message. A 410 asks the application to show its update dialog. Both methods
 * return true only for these two codes and false for anything else. The class is open, and
 * PlaybackErrorHandler extends it.
 */
package com.syvonex.player.error

import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.error.Tag2
import com.syvonex.player.core.util.Settings
import com.syvonex.player.core.StringResolver
import org.greenrobot.eventbus.EventBus
import syvonex.socialgoal.R
import retrofit2.HttpException
import retrofit2.Response

open class AuthErrorHandler(messageProvider: StringResolver, prefs: Settings) : ErrorProcessor(messageProvider, prefs) {

    override fun handleResponse(response: Response<*>): Boolean {
        if (response == null) {
            return false
        }

        // For example, a 403 response falls to else and returns false.
        when (response.code()) {
            401 -> {
                // The event is posted before logOut is called, and both get the same resolved
                // message.
                EventBus.getDefault().post(Tag2(messageProvider.resolveString(R.string.error_unsuccessful_login_bad_token)))
                SyvonexApplication.getInstance2().logOut(messageProvider.resolveString(R.string.error_unsuccessful_login_bad_token))
                return true
            }

            410 -> {
                SyvonexApplication.getInstance2().showApplicationUpdateDialog(1, null)
                return true
            }

            else -> return false
        }
    }

    override fun handleThrowable(exception: Throwable): Boolean {
        // Only a retrofit HttpException carries a status code; other throwables, such as network
        // errors, return false.
        if (exception is HttpException) {
            val code = exception.code()
            if (code == 401) {
                EventBus.getDefault().post(Tag2(messageProvider.resolveString(R.string.error_unsuccessful_login_bad_token)))
                SyvonexApplication.getInstance2().logOut(messageProvider.resolveString(R.string.error_unsuccessful_login_bad_token))
                return true
            } else if (code == 410) {
                SyvonexApplication.getInstance2().showApplicationUpdateDialog(1, null)
                return true
            }
        }
        return false
    }

    companion object {

        private val TAG = AuthErrorHandler::class.java.simpleName
    }
}
